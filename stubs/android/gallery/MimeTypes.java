package gallery;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for Matisse's MimeType sets (the Matisse picker is not served): the types a
 * selection offers.
 */
public class MimeTypes {
    /** Every image type. */
    public static Set<mime.MimeType> ofImage() {
        return EnumSet.allOf(mime.MimeType.class);
    }
}
