package mime;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Stand-in for Matisse's MimeType (the Matisse picker is not served): the image types a
 * selection may be limited to, each with its MIME type.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    private final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** Whether the content at uri is of this type, as the resolver reports it. */
    public boolean checkType(ContentResolver resolver, Uri uri) {
        String type = resolver.getType(uri);
        if (type == null && uri.getPath() != null) {
            type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        return mimeType.equals(type) || (this == BMP && "image/bmp".equals(type));
    }
}
