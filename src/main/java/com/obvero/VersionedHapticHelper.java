package com.obvero;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public abstract class VersionedHapticHelper {
    private static final String LOG_TAG = "[Unity][TDSSDK][Haptic]";
    protected final Vibrator vibrator;

    /**
     * Factory method that returns the appropriate haptic helper implementation
     * based on the Android version of the device.
     *
     * @return OldHapticHelper for devices below API 26 (O),
     *         HapticHelper for devices API 26 (O) or above
     */
    public static VersionedHapticHelper newInstance() {
        // VibrationEffect arrived in API 26 (O). Older devices need the long[] vibrate overloads,
        // which only OldHapticHelper uses.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new OldHapticHelper();
        } else {
            return new HapticHelper();
        }
    }

    /**
     * Protected constructor to initialize the vibrator service.
     */
    protected VersionedHapticHelper() {
        // The result may be null, which hasVibrator reports as no vibrator.
        // UnityPlayer.currentActivity must be set before construction.
        vibrator = UnityPlayer.currentActivity.getSystemService(Vibrator.class);
    }

    /**
     * Get the Android API level of the current device.
     *
     * @return The API level (e.g., 26 for Android 8.0)
     */
    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Get the manufacturer of the current Android device.
     *
     * @return The manufacturer string (e.g., "Google", "Samsung")
     */
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Check if the device has a vibrator available.
     *
     * @return true if vibrator is available, false otherwise
     */
    public boolean hasVibrator() {
        if (vibrator == null) {
            Log.d(LOG_TAG, "Vibrator is null.");
            return false;
        }

        // Runs before every trigger call, so it logs each time a haptic is played.
        if (!vibrator.hasVibrator()) {
            Log.d(LOG_TAG, "Hardware does not have a vibrator.");
            return false;
        }

        Log.d(LOG_TAG, "Device has Vibrator");
        return true;
    }

    /**
     * Check if the device supports amplitude control for vibrations.
     * Amplitude control allows for variable vibration strength.
     *
     * @return true if amplitude control is supported, false otherwise
     */
    public boolean hasAmplitudeControl() {
        if (!hasVibrator()) {
            return false;
        }

        // Even with a vibrator present, many devices only vibrate at one fixed strength. On those,
        // amplitude arrays cannot change the output. Vibrator.hasAmplitudeControl arrived in API 26 (O).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !vibrator.hasAmplitudeControl()) {
            Log.d(LOG_TAG, "Vibrator does not have amplitude control.");
            return false;
        }

        // The logged value is the constant -1 and is not read from the device.
        Log.d(LOG_TAG, "Vibrator has amplitude control, default amplitude: " + VibrationEffect.DEFAULT_AMPLITUDE);
        return true;
    }

    /**
     * Stop all vibration immediately.
     */
    public void stopVibrating() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Trigger a predefined haptic type.
     * Implementation varies between API levels.
     *
     * @param id The haptic type ID
     */
    public abstract void trigger(int id);

    /**
     * Trigger a registered vibration shape by its ID.
     * Implementation varies between API levels.
     *
     * @param id The ID of the previously registered shape
     */
    public abstract void triggerShape(int id);

    /**
     * Trigger a raw vibration pattern with timing and amplitude data.
     * Implementation varies between API levels.
     *
     * @param durations Array of vibration durations in milliseconds
     * @param amplitudes Array of amplitude values (0-255) for each duration
     */
    public abstract void triggerRaw(long[] durations, int[] amplitudes);

    /**
     * Register a vibration shape for later playback.
     * Implementation varies between API levels.
     *
     * @param durations Array of vibration durations in milliseconds
     * @param amplitudes Array of amplitude values (0-255) for each duration
     * @return The ID of the registered shape for future reference
     */
    public abstract int registerShape(long[] durations, int[] amplitudes);
}
