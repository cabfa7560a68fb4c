package picker;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Stand-in for the lzy picker's ImagePicker settings (the lzy picker is not served): read by
 * ImageGridActivity when it opens.
 */
public class ImagePickerConfig {
    private static ImagePickerConfig instance;

    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private boolean showCamera = true;
    private boolean crop = true;

    public static synchronized ImagePickerConfig getInstance() {
        if (instance == null) {
            instance = new ImagePickerConfig();
        }
        return instance;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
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
        this.crop = crop;
    }

    public boolean isCrop() {
        return crop;
    }
}
