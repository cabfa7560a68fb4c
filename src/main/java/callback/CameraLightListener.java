package callback;

/**
 * The torch control of the viewfinder was touched.
 */
public interface CameraLightListener {
    void onCameraLightClicked();
}
