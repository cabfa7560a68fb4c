package filter;

import android.content.Context;

import java.util.Set;

import entity.MediaItem;
import entity.RejectReason;
import mime.MimeType;

/**
 * Stand-in for Matisse's Filter (the Matisse picker is not served): refuses picked files of its
 * types that break its rule.
 */
public abstract class MediaFilter {
    /** The types this filter looks at. */
    public abstract Set<MimeType> getConstraintTypes();

    /** Why item is refused, or null when it passes. */
    public abstract RejectReason filter(Context context, MediaItem item);

    /** Whether item is of one of this filter's types. */
    protected boolean needsFiltering(Context context, MediaItem item) {
        for (MimeType type : getConstraintTypes()) {
            if (type.checkType(context.getContentResolver(), item.getContentUri())) {
                return true;
            }
        }
        return false;
    }
}
