/*
 * Plays vibrations through the duration-only Vibrator calls used below API 26, where amplitude
 * data cannot be applied. Haptic types map to fixed timing arrays, and registered shapes are
 * stored as copied duration arrays in a map keyed by a counter-issued ID that triggerShape looks
 * up. Each play path checks hasVibrator first.
 */
package com.obvero;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OldHapticHelper extends VersionedHapticHelper {

    private static final String LOG_TAG = "[Unity][TDSSDK][Haptic]";
    private static final int DEFAULT_VIBRATION_DURATION = 100; // ms

    // Store shape patterns by ID
    private final Map<Integer, long[]> registeredShapes = new HashMap<>();
    private int nextShapeId = 1;

    @Override
    public void trigger(int id) {
        if (!hasVibrator()) {
            Log.d(LOG_TAG, "No vibrator available for haptic type: " + id);
            return;
        }

        try {
            // Map haptic types to vibration patterns for older Android versions
            long[] pattern = getPatternFromType(id);

            // A one-element pattern is a plain on-time, so type 1 buzzes 50 ms; longer arrays
            // alternate off and on starting with off, so {0, 50, 50, 50} is two 50 ms pulses 50 ms
            // apart.
            if (pattern.length == 1) {
                // Single duration
                vibrator.vibrate(pattern[0]);
            } else {
                // Pattern with silences
                vibrator.vibrate(pattern, -1); // -1 = don't repeat
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to trigger haptic type " + id + ": " + e.getMessage());
        }
    }

    @Override
    public void triggerShape(int id) {
        if (!hasVibrator()) {
            Log.d(LOG_TAG, "No vibrator available for shape ID: " + id);
            return;
        }

        long[] pattern = registeredShapes.get(id);
        if (pattern == null) {
            Log.w(LOG_TAG, "Shape ID " + id + " not found");
            return;
        }

        try {
            vibrator.vibrate(pattern, -1); // -1 = don't repeat
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to trigger shape " + id + ": " + e.getMessage());
        }
    }

    @Override
    public void triggerRaw(long[] durations, int[] amplitudes) {
        if (!hasVibrator()) {
            Log.d(LOG_TAG, "No vibrator available for raw pattern");
            return;
        }

        // Old API doesn't support amplitude control, use durations only
        try {
            vibrator.vibrate(durations, -1);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to trigger raw vibration: " + e.getMessage());
        }
    }

    @Override
    public int registerShape(long[] durations, int[] amplitudes) {
        try {
            int id = nextShapeId++;
            // Cloning keeps later edits to the caller's array from changing the stored shape, and
            // amplitudes are ignored. The counter is bumped before the clone, so a null durations
            // array consumes that ID and -1 is returned.
            registeredShapes.put(id, durations.clone());
            return id;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to register shape: " + e.getMessage());
            return -1;
        }
    }

    // Helper method to convert haptic type to vibration pattern
    private long[] getPatternFromType(int hapticType) {
        // Types run 1–8 here, unlike the 0–6 table of the API 26+ helper; 0 and any other value
        // fall to a single 100 ms buzz.
        switch (hapticType) {
            case 1:
                return new long[]{50};

            case 2:
                return new long[]{0, 100};

            case 3:
                return new long[]{0, 200};

            case 4:
                return new long[]{0, 50, 50, 50};

            case 5:
                return new long[]{0, 50, 50, 50, 50, 50};

            case 6:
                return new long[]{0, 100, 100, 100};

            case 7:
                return new long[]{0, 200, 100, 200, 100, 200};

            case 8:
                return new long[]{0, 150, 75, 150};

            default:
                Log.w(LOG_TAG, "Unknown haptic type: " + hapticType + ", using default");
                return new long[]{DEFAULT_VIBRATION_DURATION};
        }
    }
}
