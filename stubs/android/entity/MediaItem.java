package entity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * Stand-in for Matisse's Item (the Matisse picker is not served): one picked file and its size
 * in bytes as the content resolver reports it.
 */
public class MediaItem {
    public final Uri uri;
    public final long size;

    public MediaItem(Uri uri, String mimeType, long size) {
        this.uri = uri;
        this.size = size;
    }

    public static MediaItem of(ContentResolver resolver, Uri uri) {
        long size = 0;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                size = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            // no size known
        }
        if (size == 0 && "file".equals(uri.getScheme()) && uri.getPath() != null) {
            size = new java.io.File(uri.getPath()).length();
        }
        return new MediaItem(uri, resolver.getType(uri), size);
    }

    public Uri getContentUri() {
        return uri;
    }
}
