/*
 * Measures a sound's length in milliseconds by preparing a throwaway MediaPlayer on it, taking a
 * raw resource ID, a path string or a File.
 */
package org.ixnono.helpers.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;

public class SoundUtility {

    public static long getDurationOfSound(Context context, Object sound) {
        MediaPlayer mp = new MediaPlayer();
        int duration = 0;
        try {
            // Classes are compared exactly, so any other type leaves no data source, prepare
            // throws and the result stays 0.
            if (sound.getClass() == Integer.class) {
                AssetFileDescriptor afd = context.getResources().openRawResourceFd((Integer) sound);
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else if (sound.getClass() == String.class) {
                mp.setDataSource((String) sound);
            } else if (sound.getClass() == File.class) {
                mp.setDataSource(((File) sound).getAbsolutePath());
            }
            mp.prepare();
            duration = mp.getDuration();
        } catch (Exception ex) {
            // Any failure, including a null sound, is logged and gives 0.
            Logger.e(ex.toString());
        } finally {
            // Releases the player on every path, success or failure.
            mp.release();
        }
        return duration;
    }
}
