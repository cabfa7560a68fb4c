/*
 * Implements the lzy picker's ImageLoader by loading local files with Glide at the requested size.
 * Grid thumbnails are cropped to fill their cell, previews are not, and cache clearing uses the
 * app-wide Glide instance.
 */
package app.common;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * Draws the lzy picker's pictures from their file paths with Glide.
 */
public class PickerImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // centerCrop fills the whole cell and cuts the edges, while the preview below keeps the
        // whole picture.
        Glide.with(activity).load(new File(path)).override(width, height).centerCrop().into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path)).override(width, height).into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // The application context lets the cache be cleared without an activity.
        Glide.get(AppContext.getContext()).clearMemory();
    }
}
