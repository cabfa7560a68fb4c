package app.common;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Files for the web screen: downloads through the system's DownloadManager, and the paths and
 * contents of picked pictures.
 */
public class FileHelper {
    private final Context context;

    public FileHelper(Context context) {
        this.context = context;
    }

    /**
     * Hands url to the DownloadManager, to be saved as fileName in the public directory; the
     * system announces the end with ACTION_DOWNLOAD_COMPLETE. The request goes to the server
     * setting's address and carries the gateway token when logged in. An empty title shows the
     * file name. Returns the download's id, or -1 when there is nothing to download.
     */
    public long download(String fileName, String directory, String url, String title, String description) {
        if (TextUtil.isEmpty(url) || TextUtil.isEmpty(fileName)) {
            return -1;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(AppPrefs.getInstance().route(url)));
        String token = AppPrefs.getInstance().getToken();
        if (!TextUtil.isEmpty(token)) {
            request.addRequestHeader("Authorization", token);
        }
        request.setTitle(TextUtil.isEmpty(title) ? fileName : title);
        if (!TextUtil.isEmpty(description)) {
            request.setDescription(description);
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(directory, fileName);
        return manager.enqueue(request);
    }

    /** The pictures' file paths, joined with ","; a picture with no file is copied into the cache first. */
    public String getFilePaths(List<Uri> uris) {
        StringBuilder paths = new StringBuilder();
        for (Uri uri : uris) {
            File file = fileOf(uri);
            if (file == null) {
                continue;
            }
            if (paths.length() > 0) {
                paths.append(',');
            }
            paths.append(file.getPath());
        }
        return paths.toString();
    }

    /** The pictures' contents in Base64, joined with ","; unreadable pictures are left out. */
    public String getFilesBase64(List<Uri> uris) {
        StringBuilder contents = new StringBuilder();
        for (Uri uri : uris) {
            File file = fileOf(uri);
            String content = file == null ? null : JsonResponse.base64Of(file);
            if (content == null) {
                continue;
            }
            if (contents.length() > 0) {
                contents.append(',');
            }
            contents.append(content);
        }
        return contents.toString();
    }

    private File fileOf(Uri uri) {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return new File(path);
                }
                name = cursor.getString(1);
            }
        } catch (RuntimeException e) {
            // neither path nor name known
        }
        if (name == null) {
            name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
        }
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        File copy = new File(dir, System.currentTimeMillis() + "_" + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        return copy;
    }
}
