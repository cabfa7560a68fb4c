package app.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import gallery.ImageEngine;

/**
 * Draws the gallery picker's thumbnails and pictures with Glide.
 */
public class ImageLoaderEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Loading as a bitmap decodes a single frame, cropped to a resize by resize square.
        Glide.with(context).asBitmap().load(uri).placeholder(placeholder).override(resize, resize)
                .centerCrop().into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // GIF thumbnails reuse the bitmap path, so they show a still frame.
        loadThumbnail(context, resize, placeholder, imageView, uri);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // fitCenter keeps the whole picture within resizeX by resizeY without cropping.
        Glide.with(context).load(uri).override(resizeX, resizeY).fitCenter().into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // asGif decodes every frame, so the picture animates; supportAnimatedGif returning true
        // tells the picker it may use this path.
        Glide.with(context).asGif().load(uri).override(resizeX, resizeY).into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        return true;
    }
}
