/*
 * Plays two short beep sounds, either through a SoundPool with volume relative to the music stream
 * or through MediaPlayer at full music volume. One shared instance is made on first request and
 * keeps the context it was first given.
 */
package com.calvirix.driver.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.calvirix.driver.R;

public class Beeper {
    Context context;
    float curVolume;
    float maxVolume;
    MediaPlayer mpBeep;
    MediaPlayer mpBeepBeep;

    static Beeper _beeper;

    SoundPool soundPool;
    /**
     * Sound ids filled in by the constructor, so they are valid for play only after get_beeper has
     * been called.
     */
    public static int BEEP, BEEP_BEEP;
    float leftVolume, rightVolume;
    int priority = 1, streamId = 0;
    float normal_playback_rate = 1f;
    AudioManager audioManager;

    public static Beeper get_beeper(Context context) {
        if (_beeper == null)
            _beeper = new Beeper(context);
        return _beeper;
    }

    private Beeper() {

    }

    private Beeper(Context context) {
        this.context = context;
        mpBeep = MediaPlayer.create(context, R.raw.short_beep);
        mpBeepBeep = MediaPlayer.create(context, R.raw.beep);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume ratio taken once at construction; for example, a current level of 5 out of a
        // maximum of 15 gives about 0.33 for each side.
        leftVolume = curVolume / maxVolume;
        rightVolume = curVolume / maxVolume;

        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        BEEP = soundPool.load(context, R.raw.short_beep, 1);
        BEEP_BEEP = soundPool.load(context, R.raw.beep, 1);
    }

    public int play(int sound, int loop) {
        // Returns the SoundPool stream id to pass to stop; loop follows SoundPool, where 0 plays
        // once and -1 repeats until stopped.
        return soundPool.play(sound, leftVolume, rightVolume, priority, loop, normal_playback_rate);
    }

    public void stop(int streamId) {
        soundPool.stop(streamId);
    }

    public void playBeep() {
        try {
            // Raises the music stream to its maximum before playing, with no volume UI shown, and
            // leaves it there.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            mpBeep.setVolume(1.0f, 1.0f);
            mpBeep.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playBeepBeep() {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            mpBeepBeep.setVolume(1.0f, 1.0f);
            mpBeepBeep.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
