/*
 * Keeps the feedback settings that updatePrefs reads; the constructor calls updatePrefs, and
 * callers may call it again. Also holds a lazily made ToneGenerator that playBeepSoundAndVibrate
 * uses and close releases. All three methods synchronize on the instance, so a beep cannot use the
 * generator while close frees it.
 */
package com.lanmenix.qr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/**
 * Beeps (a system tone, so no sound file) and vibrates when a code is read. The beep is left out
 * while the phone is silent or vibrating, and either can be switched off in the default
 * preferences ("preferences_play_beep", "preferences_vibrate").
 */
public class BeepManager {
    private static final int BEEP_MS = 150;
    private static final long VIBRATE_MS = 200L;

    private final Activity activity;
    /**
     * Null until a beep is wanted and the generator could be built, and again after close.
     */
    private ToneGenerator toneGenerator;
    private boolean playBeep;
    private boolean vibrate;

    public BeepManager(Activity activity) {
        this.activity = activity;
        updatePrefs();
    }

    public synchronized void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        vibrate = prefs.getBoolean("preferences_vibrate", true);
        playBeep = prefs.getBoolean("preferences_play_beep", true);
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate ringer modes both turn the beep off for this read of the settings,
        // even when the preference is on.
        if (audioService != null && audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Built once; a later updatePrefs that turns the beep off keeps the existing generator
        // until close.
        if (playBeep && toneGenerator == null) {
            // Lets the volume keys on this screen change the music stream that the beep plays on.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            try {
                // Volume 80 on ToneGenerator's 0 to 100 scale.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            } catch (RuntimeException e) {
                // no audio output available
                toneGenerator = null;
            }
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        // A generator that failed to build leaves the scan silent, but vibration still runs.
        if (playBeep && toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(VIBRATE_MS);
            }
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            // Cleared so a later updatePrefs can build a new one.
            toneGenerator = null;
        }
    }
}
