/*
 * Here obtainResult does what Matisse does while the user picks: the filters and the selection
 * listener act once, on the files that came back. Matisse.obtainResult only reads a selection that
 * its own grid has already checked and reported.
 */
package gallery;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import callback.OnCheckListener;
import callback.OnImageSelectedListener;
import capture.CameraConfig;
import entity.MediaItem;
import entity.RejectReason;
import filter.MediaFilter;
import mime.MimeType;

/**
 * Stand-in for Matisse and its SelectionCreator (the Matisse picker is not served): forResult
 * opens the system's picker for the chosen image types (several at once when more than one may
 * be picked, with the camera offered beside it when capture is on and the FileProvider of the
 * capture strategy exists); obtainResult reads what came back, keeps at most maxSelectable
 * files, drops those a filter refuses (showing the reason) and tells the selection listener.
 * The options that only shape Matisse's own grid (countable, grid size, orientation, thumbnail
 * scale, original switch, toolbar hiding, image engine) are kept but draw nothing here.
 */
public class ImagePicker {
    /** The selection last started, read back by obtainResult (Matisse's SelectionSpec). */
    private static ImagePicker current;

    private final Activity activity;
    private Set<MimeType> types = gallery.MimeTypes.ofImage();
    private boolean capture;
    private CameraConfig cameraConfig;
    private int maxSelectable = 1;
    private final List<MediaFilter> filters = new ArrayList<>();
    private OnImageSelectedListener selectedListener;
    private Uri captureUri;
    private File captureFile;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker from(Activity activity) {
        return new ImagePicker(activity);
    }

    /**
     * mediaTypeExclusive is ignored here, whereas Matisse uses it to keep images and videos out of
     * the same selection.
     */
    public ImagePicker choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        this.types = mimeTypes;
        return this;
    }

    public ImagePicker countable(boolean countable) {
        return this;
    }

    public ImagePicker capture(boolean enable) {
        this.capture = enable;
        return this;
    }

    public ImagePicker captureStrategy(CameraConfig config) {
        this.cameraConfig = config;
        return this;
    }

    public ImagePicker maxSelectable(int maxSelectable) {
        // A value below one becomes one here, whereas Matisse throws IllegalArgumentException.
        this.maxSelectable = Math.max(1, maxSelectable);
        return this;
    }

    public ImagePicker addFilter(MediaFilter filter) {
        filters.add(filter);
        return this;
    }

    public ImagePicker gridExpectedSize(int size) {
        return this;
    }

    public ImagePicker restrictOrientation(int orientation) {
        return this;
    }

    public ImagePicker thumbnailScale(float scale) {
        return this;
    }

    public ImagePicker imageEngine(ImageEngine engine) {
        return this;
    }

    public ImagePicker setOnSelectedListener(OnImageSelectedListener listener) {
        this.selectedListener = listener;
        return this;
    }

    public ImagePicker originalEnable(boolean enable) {
        return this;
    }

    public ImagePicker maxOriginalSize(int size) {
        return this;
    }

    public ImagePicker autoHideToolbarOnSingleTap(boolean enable) {
        return this;
    }

    public ImagePicker setOnCheckedListener(OnCheckListener listener) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("image/*");
        String[] mimeTypes = new String[types.size()];
        int i = 0;
        for (MimeType type : types) {
            mimeTypes[i++] = type.getMimeType();
        }
        pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        Intent start = pick;
        Intent camera = capture ? cameraIntent() : null;
        if (camera != null) {
            start = Intent.createChooser(pick, null);
            start.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        current = this;
        activity.startActivityForResult(start, requestCode);
    }

    private Intent cameraIntent() {
        if (cameraConfig == null) {
            return null;
        }
        File dir = cameraConfig.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            return null;
        }
        if (cameraConfig.directory != null) {
            dir = new File(dir, cameraConfig.directory);
        }
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            captureUri = FileProvider.getUriForFile(activity, cameraConfig.authority, file);
        } catch (IllegalArgumentException e) {
            return null;
        }
        captureFile = file;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /** The files picked for the selection last started; empty when none. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        ImagePicker spec = current;
        if (spec == null) {
            return uris;
        }
        if (uris.isEmpty() && spec.captureFile != null && spec.captureFile.length() > 0) {
            uris.add(spec.captureUri);
        }
        Context context = spec.activity.getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        List<Uri> kept = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // Files past maxSelectable are dropped only after the system picker has returned them,
            // whereas Matisse refuses the extra picks in its grid.
            if (kept.size() >= spec.maxSelectable) {
                break;
            }
            RejectReason reason = null;
            MediaItem item = MediaItem.of(resolver, uri);
            for (MediaFilter filter : spec.filters) {
                reason = filter.filter(context, item);
                if (reason != null) {
                    break;
                }
            }
            if (reason != null) {
                if (reason.form != RejectReason.NONE) {
                    // A reason meant for a dialog is shown as a toast here too, whereas Matisse
                    // opens a dialog for it.
                    Toast.makeText(context, reason.message, Toast.LENGTH_SHORT).show();
                }
                continue;
            }
            kept.add(uri);
            paths.add(pathOf(resolver, uri));
        }
        if (spec.selectedListener != null) {
            spec.selectedListener.onSelected(kept, paths);
        }
        return kept;
    }

    private static String pathOf(ContentResolver resolver, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no path
        }
        return null;
    }
}
