/*
 * The state field ties the two threads together. PREVIEW means one frame is out for decoding,
 * SUCCESS means a result was delivered and no frame is asked for, and DONE means quitSynchronously
 * ran and every message is ignored. Frames go from the camera to decodeHandler on the decode
 * thread, decode answers with a message back to this handler on the main looper, and a failure at
 * once requests the next frame. As a result, at most one frame is in flight.
 */
package com.lanmenix.qr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lanmenix.qinghailigong.R;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import callback.DecodeListener;

/**
 * Runs the scan on the main thread: starts the preview, sends preview frames one by one to a decode
 * thread (zxing), asks for the next frame while nothing is found, and hands a decoded Result to
 * the DecodeListener. Message R.id.restart_preview scans again after a result.
 */
public class CaptureHandler extends Handler {
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CameraManager cameraManager;
    private final DecodeListener listener;
    private final MultiFormatReader reader;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureHandler(String characterSet, CameraManager cameraManager, DecodeListener listener) {
        super(Looper.getMainLooper());
        this.cameraManager = cameraManager;
        this.listener = listener;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only QR codes are looked for; the character set hint is added only when one is given.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader = new MultiFormatReader();
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Expects the frame bytes in obj, with width and height in arg1 and arg2.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // Starting in SUCCESS lets restartPreviewAndDecode, which acts only from SUCCESS, send the
        // first frame request.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    /** On the decode thread: one frame, answered with decode_succeeded or decode_failed. */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        // Either exception counts as an unreadable frame and leads to decode_failed.
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    cameraManager.buildLuminanceSource(data, width, height)));
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException | IllegalArgumentException e) {
            // nothing readable in this frame
        } finally {
            // Clears the reader's state after every frame, found or not.
            reader.reset();
        }
        if (result != null) {
            // Sent to this handler, so the listener is called on the main looper and not on the
            // decode thread.
            obtainMessage(R.id.decode_succeeded, result).sendToTarget();
        } else {
            obtainMessage(R.id.decode_failed).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // After quitSynchronously, answers still in flight are dropped.
        if (state == State.DONE) {
            return;
        }
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // SUCCESS stops the frame loop; the next scan needs restart_preview.
            state = State.SUCCESS;
            listener.onDecodeResult((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    private void restartPreviewAndDecode() {
        // Ignored in PREVIEW, so a restart while a frame is out does not start a second decode
        // loop.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /** Stops the preview and the decode thread; no result is handed on afterwards. */
    public void quitSynchronously() {
        // Set first, so messages handled during the shutdown are already ignored.
        state = State.DONE;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms; a frame still decoding after that may post one more answer,
            // which the removals below or the DONE state drop.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.restart_preview);
    }
}
