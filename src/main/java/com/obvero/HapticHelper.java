/*
 * Plays vibrations on the API 26+ branch of the helper hierarchy. Numbered haptic types are played
 * from one of three effect tables, chosen by SDK level, and waveforms are built from
 * caller-supplied duration and amplitude arrays. Shapes from registerShape go into an in-memory
 * list, and the list size returned becomes the 1-based ID that triggerShape later resolves. Every
 * play path first calls hasVibrator and returns quietly when it is false.
 */
package com.obvero;

import android.os.Build;
import android.os.VibrationEffect;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class HapticHelper extends VersionedHapticHelper {

    /**
     * Read once when the helper is constructed, so UnityPlayer.currentActivity must already be
     * set; the view is used only for CONFIRM and REJECT feedback on API 30+.
     */
    private final View view = UnityPlayer.currentActivity
        .findViewById(android.R.id.content)
        .getRootView();

    /**
     * Index i holds the shape whose ID is i + 1; entries are only appended, so earlier IDs stay
     * valid.
     */
    private final ArrayList<VibrationEffect> registeredShapes = new ArrayList<>();

    @Override
    public void trigger(int id) {
        if (!hasVibrator()) {
            Log.d("[TDSSDK][Haptic]", "No vibrator available for haptic type: " + id);
            return;
        }

        try {
            // When view is null on API 30+, control falls to the next branch because SDK_INT is
            // also at least Q, so the API 29 table plays instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && view != null) {
                // Use advanced haptic feedback when available
                triggerAdvancedHaptic(id);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Use modern haptic feedback for Android 10+
                triggerModernHaptic(id);
            } else {
                // Fallback for older versions
                triggerFallbackHaptic(id);
            }

            Log.d("[TDSSDK][Haptic]", "Triggered haptic type: " + id);
        } catch (Exception e) {
            Log.e("[TDSSDK][Haptic]", "Failed to trigger haptic type " + id + ": " + e.getMessage());
        }
    }

    /**
     * Types 1–2 and 4–6 go through view feedback rather than the vibrator, so each group shares
     * one CONFIRM or REJECT feel; 0 and 3 use predefined effects and any other id plays a 100 ms
     * one-shot.
     */
    private void triggerAdvancedHaptic(int id) {
        // Use new haptic feedback constants for API 30+
        switch (id) {
            case 0:
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
                break;

            case 1:
            case 2:
                view.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
                break;

            case 3:
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
                break;

            case 4:
            case 5:
            case 6:
                view.performHapticFeedback(HapticFeedbackConstants.REJECT);
                break;

            default:
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                break;
        }
    }

    private void triggerModernHaptic(int id) {
        // Use modern haptic feedback for Android 10+
        switch (id) {
            case 0:
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
                break;

            case 1:
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
                break;

            case 2:
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK));
                break;

            case 3:
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
                break;

            case 4:
                // Timings alternate off and on starting with off: 0 ms wait, 100 ms on, 100 ms
                // off, 100 ms on, 300 ms in total; repeat index -1 plays it once.
                long[] successPattern = {0, 100, 100, 100};
                vibrator.vibrate(VibrationEffect.createWaveform(successPattern, -1));
                break;

            case 5:
                long[] warningPattern = {0, 150, 75, 150};
                vibrator.vibrate(VibrationEffect.createWaveform(warningPattern, -1));
                break;

            case 6:
                long[] errorPattern = {0, 200, 100, 200, 100, 200};
                vibrator.vibrate(VibrationEffect.createWaveform(errorPattern, -1));
                break;

            default:
                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                break;
        }
    }

    /**
     * Same ids as the API 29 table, but types 0–3 become one-shots of rising length (50, 75, 100,
     * 150 ms); the effect is chosen first and played by the single call at the end.
     */
    private void triggerFallbackHaptic(int id) {
        // Fallback for older devices
        VibrationEffect effect;

        switch (id) {
            case 0:
                effect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
                break;

            case 1:
                effect = VibrationEffect.createOneShot(75, VibrationEffect.DEFAULT_AMPLITUDE);
                break;

            case 2:
                effect = VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE);
                break;

            case 3:
                effect = VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE);
                break;

            case 4:
                long[] successPattern = {0, 100, 100, 100};
                effect = VibrationEffect.createWaveform(successPattern, -1);
                break;

            case 5:
                long[] warningPattern = {0, 150, 75, 150};
                effect = VibrationEffect.createWaveform(warningPattern, -1);
                break;

            case 6:
                long[] errorPattern = {0, 200, 100, 200, 100, 200};
                effect = VibrationEffect.createWaveform(errorPattern, -1);
                break;

            default:
                effect = VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE);
                break;
        }

        vibrator.vibrate(effect);
    }

    @Override
    public void triggerShape(int id) {
        if (!hasVibrator()) {
            Log.d("[TDSSDK][Haptic]", "No vibrator available for shape ID: " + id);
            return;
        }

        // Valid IDs run from 1 to the list size, matching what registerShape returned; 0,
        // negatives and unregistered values are logged and ignored. With two shapes registered, id
        // 2 reads index 1.
        if (id <= 0 || id > registeredShapes.size()) {
            Log.w("[TDSSDK][Haptic]", "Invalid shape ID: " + id + " (available: 1-" + registeredShapes.size() + ")");
            return;
        }

        VibrationEffect effect = registeredShapes.get(id - 1); // IDs are 1-based
        vibrator.vibrate(effect);
    }

    @Override
    public void triggerRaw(long[] durations, int[] amplitudes) {
        if (!hasVibrator()) {
            Log.d("[TDSSDK][Haptic]", "No vibrator available for raw pattern");
            return;
        }

        VibrationEffect effect = CreateShape(durations, amplitudes);
        vibrator.vibrate(effect);
    }

    @Override
    public int registerShape(long[] durations, int[] amplitudes) {
        // The returned list size is the new shape's 1-based ID, so the first registration returns
        // 1.
        VibrationEffect effect = CreateShape(durations, amplitudes);
        registeredShapes.add(effect);
        return registeredShapes.size();
    }

    public VibrationEffect CreateShape(long[] durations, int[] amplitudes) {
        // Amplitudes apply only when present with exactly one per duration; each duration then
        // plays at its own amplitude. Otherwise they are dropped and durations alternate off/on,
        // so {0, 100} with three amplitudes becomes one 100 ms pulse.
        if (amplitudes != null && amplitudes.length == durations.length) {
            return VibrationEffect.createWaveform(durations, amplitudes, -1);
        } else {
            return VibrationEffect.createWaveform(durations, -1);
        }
    }
}
