package picker;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Stand-in for the lzy picker's ImagePicker settings (the lzy picker is not served): read by
 * ImageGridActivity when it opens.
 */
public class ImagePickerConfig {
    private static ImagePickerConfig instance;

    private boolean multiMode = true;
    private boolean showCamera = true;

    public static synchronized ImagePickerConfig getInstance() {
        if (instance == null) {
            instance = new ImagePickerConfig();
        }
        return instance;
    }

    public void setImageLoader(ImageLoader imageLoader) {
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setCrop(boolean crop) {
    }
}
