package callback;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for Matisse's OnSelectedListener (the Matisse picker is not served): told the files
 * picked, as content addresses and file paths (null where a file has no path).
 */
public interface OnImageSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
