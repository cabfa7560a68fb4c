/*
 * Media filter that applies only to GIF items. It reads the image bounds through the content
 * resolver and returns a RejectReason when the width or height is under the configured minimum or
 * the byte size is over the limit. It returns null to accept.
 */
package com.lanmenix.easytong;

import entity.MediaItem;
import entity.RejectReason;

import android.content.Context;
import android.graphics.Point;

import com.lanmenix.qinghailigong.R;

import java.util.HashSet;
import java.util.Set;

import filter.MediaFilter;
import mime.MimeType;
import util.MediaUtils;

/**
 * Rejects GIFs whose bounds are below the given width and height or whose size exceeds the limit.
 */
class GifSizeLimit extends MediaFilter {

    private int maxWidth;
    private int maxHeight;
    private int maxSize;

    GifSizeLimit(int maxWidth, int maxHeight, int maxSize) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxSize = maxSize;
    }

    @Override
    public Set<MimeType> getConstraintTypes() {
        // Returns a new one-element set holding only GIF on each call.
        return new HashSet<MimeType>() {{
            add(MimeType.GIF);
        }};
    }

    @Override
    public RejectReason filter(Context context, MediaItem item) {
        // A false needsFiltering result accepts the item with null, without reading its bounds.
        if (!needsFiltering(context, item)) {
            return null;
        }
        Point size = MediaUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
        // Any single failed check rejects. With limits 100, 100 and 1048576, a small 120x80 GIF is
        // rejected for its height alone.
        if (size.x < maxWidth || size.y < maxHeight || item.size > maxSize) {
            // Code 1, with a message that formats maxWidth and the size limit converted to MB.
            return new RejectReason(1, context.getString(R.string.error_gif, maxWidth, String.valueOf(MediaUtils.getSizeInMB(maxSize))));
        }
        return null;
    }
}
