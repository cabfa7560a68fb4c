package camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The back camera (android.hardware.Camera) for scanning: opens it on a surface, runs the preview,
 * hands single preview frames to a handler and switches the torch. The decoder reads the centred
 * square of each frame, which is the square the viewfinder shows.
 */
public class CameraManager {
    /** Side of the scan square, as a share of the shorter side. */
    private static final float FRAME_SHARE = 0.75f;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private boolean torchOn;
    private Point previewSize;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera (once) and shows its preview on the surface.
     *
     * @throws IOException when there is no camera or it cannot show on the surface
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("no back camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        Camera.Parameters parameters = theCamera.getParameters();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            // The preview's long side lies along the screen's long side.
            long screenPixels = (long) metrics.widthPixels * metrics.heightPixels;
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs((long) size.width * size.height - screenPixels)
                        < Math.abs((long) best.width * best.height - screenPixels)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        theCamera.setParameters(parameters);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            theCamera.setDisplayOrientation(90);
        }
        Camera.Size size = theCamera.getParameters().getPreviewSize();
        previewSize = new Point(size.width, size.height);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            torchOn = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with the frame's width and
     * height as arg1 and arg2 and its NV21 bytes as obj.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing) {
            return;
        }
        final Point size = previewSize;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
            }
        });
    }

    /**
     * Switches the torch; on cameras that offer no torch mode the flash is held on instead.
     *
     * @return whether the torch is now on
     */
    public synchronized boolean toggleTorch() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null) {
            return false;
        }
        String mode = null;
        if (!torchOn) {
            if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                mode = Camera.Parameters.FLASH_MODE_TORCH;
            } else if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                mode = Camera.Parameters.FLASH_MODE_ON;
            }
        } else if (modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            mode = Camera.Parameters.FLASH_MODE_OFF;
        }
        if (mode != null) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            torchOn = !torchOn;
        }
        return torchOn;
    }

    public synchronized boolean isTorchOn() {
        return torchOn;
    }

    /** The scan square of a preview frame, for the decoder. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = centredSquare(width, height);
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /** The scan square within an area of the given size. */
    public static Rect centredSquare(int width, int height) {
        int side = (int) (Math.min(width, height) * FRAME_SHARE);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
