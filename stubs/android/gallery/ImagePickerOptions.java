package gallery;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for Matisse's MimeType sets (the Matisse picker is not served): the types a
 * selection offers.
 */
public class ImagePickerOptions {
    /** Every image type. */
    public static Set<mime.ImagePickerOptions> ofImage() {
        return EnumSet.allOf(mime.ImagePickerOptions.class);
    }
}
