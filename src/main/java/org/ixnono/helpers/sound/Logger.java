package org.ixnono.helpers.sound;

import android.util.Log;

/**
 * Error log of the sound helpers.
 */
public class Logger {
    private static final String TAG = "SoundHelper";

    public static void e(String message) {
        // Every message goes out at error level under the one tag.
        Log.e(TAG, message);
    }
}
