/*
 * Keeps one shared SoundPool and a map from a caller-chosen index to the sound ID it loaded, so
 * addSound must register an index before playSound can use it. A global flag mutes all playback,
 * and each play follows the current music stream volume.
 */
package org.ixnono.helpers.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundPoolManager {
    private static SoundPool mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    private static SparseIntArray mSouHashMap = new SparseIntArray();

    private static boolean isPlay = true;

    private static AudioManager mAudioManager;

    public static void addSound(Context ctx, int index, int SoundID) {
        // SoundPool loads in the background, so playing an index right after adding it may produce
        // no sound yet.
        mSouHashMap.put(index, mSoundPool.load(ctx, SoundID, 1));
    }

    public static void playSound(Context ctx, int index, int number) {
        // number is the loop count passed to SoundPool.play
        if (isPlay) {
            mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

            float streamVolumeCurrent = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = mAudioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Scales to the music stream level, e.g. current 5 of max 15 gives 0.33 for both
            // channels.
            float volume = streamVolumeCurrent / streamVolumeMax;

            // An index never added yields 0 from the map, which names no loaded sound.
            mSoundPool.play(mSouHashMap.get(index), volume, volume, 1, number, 1f);
        }
    }

    public static void setPlay(boolean isPlay) {
        SoundPoolManager.isPlay = isPlay;
    }
}
