/*
 * Owns at most one MediaRecorder at a time, writing to a path fixed in the constructor. start
 * releases any earlier recorder, prepares a new one and schedules a main-thread runnable that
 * reads the peak amplitude and reposts itself every 100 ms. stopRecording cancels that runnable,
 * stops and releases the recorder, and then either hands the file to the listener or deletes it.
 * release is where the recorder and the polling are torn down, and a null recorder field marks the
 * idle state.
 */
package app.common;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into one AAC file (path/fileName) with MediaRecorder, reporting the
 * loudness every 100 ms while recording.
 */
public class AudioRecorder {

    public interface RecordListener {
        /** Loudness in dB and the time recorded so far in ms. */
        void onAmplitude(double amplitude, long duration);

        void onRecordFinished(String filePath);
    }

    private static final int UPDATE_INTERVAL = 100;

    private final String filePath;
    private MediaRecorder recorder;
    private RecordListener listener;
    private long startTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int amplitude = recorder.getMaxAmplitude();
            // The peak since the last read becomes dB relative to 1, so 1000 gives 60. An
            // amplitude of 0, whose log would be infinite, reports 0.
            double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
            if (listener != null) {
                listener.onAmplitude(db, SystemClock.elapsedRealtime() - startTime);
            }
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public AudioRecorder(String path, String fileName) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        this.filePath = new File(folder, fileName).getAbsolutePath();
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    /** Starts a new recording, replacing the file. */
    public void start() {
        release();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            // The clock starts only after start succeeds, so reported durations exclude setup
            // time.
            startTime = SystemClock.elapsedRealtime();
            handler.postDelayed(updater, UPDATE_INTERVAL);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // After a failure the recorder is null again, so a later stopRecording returns 0.
            release();
        }
    }

    /** Stops recording and returns the recorded time in ms (0 when nothing was recorded). */
    public long stopRecording() {
        if (recorder == null) {
            return 0;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        handler.removeCallbacks(updater);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when the recording was too short to hold any data
            duration = 0;
        }
        release();
        if (duration == 0) {
            new File(filePath).delete();
        } else if (listener != null) {
            listener.onRecordFinished(filePath);
        }
        return duration;
    }

    private void release() {
        handler.removeCallbacks(updater);
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }
}
