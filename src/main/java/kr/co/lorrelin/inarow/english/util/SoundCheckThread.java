/*
 * Worker thread that reports, for each requested level in the order given, whether the personal
 * MP3 directory holds at least the expected number of files named with that level and an
 * underscore. Results reach the listener on this thread; an empty directory setting reports a
 * single false and stops.
 */
package kr.co.lorrelin.inarow.english.util;

import java.io.File;
import java.io.FilenameFilter;

import kr.co.lorrelin.inarow.english.data.Config;

public class SoundCheckThread extends Thread {

    // number of sound files expected for levels 1 to 3
    private static final int[] SOUND_COUNT = {5356, 2980, 1784};

    private OnResultListener listener;

    private int[] levelId;

    public SoundCheckThread(int... levelId) {
        this.levelId = levelId;
    }

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        if (Config.personalMP3FileDir.equals("")) {
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }

        for (final int level : levelId) {
            File file = new File(Config.personalMP3FileDir);
            String[] files = file.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.startsWith(level + "_");
                }
            });

            if (listener != null) {
                // list() returns null when the directory is missing or unreadable, which counts as
                // 0 files, so the level fails.
                int count = files == null ? 0 : files.length;
                // For example, level 2 succeeds once 2980 or more file names begin with "2_".
                listener.onResult(count >= SOUND_COUNT[level - 1]);
            }
        }

    }

    public interface OnResultListener {
        void onResult(boolean success);
    }
}
