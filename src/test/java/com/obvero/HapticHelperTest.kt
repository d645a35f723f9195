/*
 * Checks under Robolectric how VersionedHapticHelper picks an implementation by API level and what
 * each call leaves on the shadow vibrator or the decor view. The @Before step builds an activity
 * and puts it in UnityPlayer.currentActivity, where the helpers find their vibrator and view.
 * helperAt fakes Build.VERSION.SDK_INT before newInstance, and the @After step restores the real
 * level so a faked one cannot leak into the next test.
 */
package com.obvero

import android.app.Activity
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVibrator
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HapticHelperTest {
    /**
     * Read when the test instance is built, before any test changes it, so restoreApiLevel puts
     * back the real level.
     */
    private val apiLevel = Build.VERSION.SDK_INT
    private lateinit var vibrator: ShadowVibrator

    @Before
    fun startUnityActivity() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        vibrator = shadowOf(UnityPlayer.currentActivity.getSystemService(Vibrator::class.java))
    }

    @After
    fun restoreApiLevel() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", apiLevel)
    }

    /** What the vibrator last played, as Robolectric records it from API 31 on. */
    private fun played(): List<Any> = ReflectionHelpers.getStaticField(ShadowVibrator::class.java, "vibrationEffectSegments")

    /**
     * Both sides are turned into segment lists, so assertions compare what is played rather than
     * effect object identity.
     */
    private fun segments(effect: VibrationEffect): List<Any> = (effect as VibrationEffect.Composed).segments

    private fun helperAt(api: Int): VersionedHapticHelper {
        // SDK_INT has to be set before newInstance, since newInstance reads it to choose the
        // helper.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", api)
        return VersionedHapticHelper.newInstance()
    }

    @Test
    fun newInstancePicksTheHelperForTheApiLevel() {
        // 26 is the lowest level here that gives HapticHelper; 25 gives OldHapticHelper.
        assertTrue(helperAt(35) is HapticHelper)
        assertTrue(helperAt(26) is HapticHelper)
        assertTrue(helperAt(25) is OldHapticHelper)
    }

    @Test
    fun deviceQueries() {
        val helper = VersionedHapticHelper.newInstance()
        assertEquals(apiLevel, helper.apiLevel)
        assertEquals(Build.MANUFACTURER, helper.manufacturer)
        assertTrue(helper.hasVibrator())
        // The shadow starts without amplitude control, and enabling it shows at once. The helper
        // made at 25 still reports false after it is enabled.
        assertFalse(helper.hasAmplitudeControl())
        vibrator.setHasAmplitudeControl(true)
        assertTrue(helper.hasAmplitudeControl())
        assertFalse(helperAt(25).hasAmplitudeControl())
    }

    @Test
    fun triggerFromApi30UsesTheViewForConfirmAndReject() {
        val helper = VersionedHapticHelper.newInstance()
        val view = shadowOf(UnityPlayer.currentActivity.window.decorView)
        // At the real test level, id 0 plays the predefined tick, 2 and 6 go to the decor view as
        // CONFIRM and REJECT, and 9 vibrates for 100 ms.
        helper.trigger(0)
        assertEquals(segments(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)), played())
        helper.trigger(2)
        assertEquals(HapticFeedbackConstants.CONFIRM, view.lastHapticFeedbackPerformed())
        helper.trigger(6)
        assertEquals(HapticFeedbackConstants.REJECT, view.lastHapticFeedbackPerformed())
        helper.trigger(9)
        assertEquals(100L, vibrator.milliseconds)
    }

    @Test
    fun triggerOnApi29PlaysPredefinedEffectsAndOnApi26To28OneShots() {
        // On 29, id 2 plays the predefined double click; on 27, id 3 is a 150 ms one-shot. Id 6
        // gives the same six-step pattern on both levels.
        helperAt(29).trigger(2)
        assertEquals(segments(VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK)), played())
        helperAt(27).trigger(3)
        assertEquals(150L, vibrator.milliseconds)
        for (api in listOf(29, 27)) {
            helperAt(api).trigger(6)
            assertArrayEquals(longArrayOf(0, 200, 100, 200, 100, 200), vibrator.pattern)
        }
    }

    @Test
    fun oldHelperTypeTable() {
        // The old helper uses fixed timings: id 1 is 50 ms, 7 is the six-step pattern, and 0 is
        // 100 ms.
        val helper = helperAt(25)
        helper.trigger(1)
        assertEquals(50L, vibrator.milliseconds)
        helper.trigger(7)
        assertArrayEquals(longArrayOf(0, 200, 100, 200, 100, 200), vibrator.pattern)
        helper.trigger(0)
        assertEquals(100L, vibrator.milliseconds)
    }

    @Test
    fun registeredShapePlaysByIdAndUnknownIdsAreIgnored() {
        for (helper in listOf(helperAt(35), helperAt(25))) {
            // Clears what the previous helper in the loop recorded, so isVibrating reflects only
            // this pass.
            ShadowVibrator.reset()
            val durations = longArrayOf(0, 30, 20, 60)
            // The first registration returns id 1, so 0 and 2 are out of range: they play nothing
            // and log the message asserted after the loop.
            assertEquals(1, helper.registerShape(durations, intArrayOf(0, 120, 0, 255)))
            helper.triggerShape(0)
            helper.triggerShape(2)
            assertFalse(vibrator.isVibrating)
            helper.triggerShape(1)
            assertArrayEquals(durations, vibrator.pattern)
        }
        assertTrue(ShadowLog.getLogs().any { it.msg == "Invalid shape ID: 2 (available: 1-1)" })
    }

    @Test
    fun triggerRawThenStopVibrating() {
        val helper = VersionedHapticHelper.newInstance()
        val durations = longArrayOf(0, 40, 10, 80)
        val amplitudes = intArrayOf(0, 90, 0, 200)
        // Amplitudes of matching length are kept in the waveform; -1 means no repeat.
        helper.triggerRaw(durations, amplitudes)
        assertEquals(segments(VibrationEffect.createWaveform(durations, amplitudes, -1)), played())
        helper.stopVibrating()
        assertFalse(vibrator.isVibrating)
        assertTrue(vibrator.isCancelled)
    }

    @Test
    fun amplitudesAreIgnoredWhenTheirLengthDiffers() {
        val durations = longArrayOf(0, 40, 10, 80)
        // One amplitude against four durations is dropped, which leaves the durations-only
        // waveform.
        VersionedHapticHelper.newInstance().triggerRaw(durations, intArrayOf(90))
        assertEquals(segments(VibrationEffect.createWaveform(durations, -1)), played())
    }

    @Test
    fun withoutAVibratorNothingPlays() {
        // Switched off before any helper is made; every call on both helpers must leave the
        // vibrator idle.
        vibrator.setHasVibrator(false)
        for (helper in listOf(helperAt(35), helperAt(25))) {
            assertFalse(helper.hasAmplitudeControl())
            helper.trigger(3)
            helper.triggerShape(helper.registerShape(longArrayOf(0, 50), null))
            helper.triggerRaw(longArrayOf(0, 50), null)
            assertFalse(vibrator.isVibrating)
        }
    }
}
