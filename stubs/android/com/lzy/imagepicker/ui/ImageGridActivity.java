/*
 * The lzy picker's own grid, preview and crop step are not here: the work goes to the system's
 * camera or document picker. The result comes back with RESULT_OK, where the lzy picker answers
 * with its own ImagePicker.RESULT_CODE_ITEMS.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.database.Cursor;

import androidx.core.content.FileProvider;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import picker.ImagePickerConfig;

/**
 * Stand-in for the lzy picker's grid screen (the lzy picker is not served): with the extra
 * "TAKE" it opens the camera (the photo goes to a file shared through the app's
 * packageName.provider FileProvider, as the lzy picker does), else the system's image picker
 * (several at once in multi mode, with the camera beside it when showCamera is on). The pictures
 * come back as ImageItems under "extra_result_items", each a file in the app's cache (a picked
 * picture is copied there), with RESULT_OK; nothing picked gives RESULT_CANCELED.
 */
public class ImageGridActivity extends Activity {
    public static final String EXTRA_TAKE_PICKERS = "TAKE";
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int REQUEST_PICK = 1001;
    private static final int REQUEST_CAMERA = 1002;

    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String saved = savedInstanceState.getString("photoFile");
            photoFile = saved == null ? null : new File(saved);
            return;
        }
        ImagePickerConfig config = ImagePickerConfig.getInstance();
        if (getIntent().getBooleanExtra(EXTRA_TAKE_PICKERS, false)) {
            Intent camera = cameraIntent();
            if (camera == null) {
                finishWith(new ArrayList<ImageItem>());
                return;
            }
            startActivityForResult(camera, REQUEST_CAMERA);
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.isMultiMode());
        Intent start = pick;
        Intent camera = config.isShowCamera() ? cameraIntent() : null;
        if (camera != null) {
            start = Intent.createChooser(pick, null);
            start.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        startActivityForResult(start, REQUEST_PICK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getPath());
        }
    }

    private Intent cameraIntent() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        photoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri output;
        try {
            output = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
        } catch (IllegalArgumentException e) {
            photoFile = null;
            return null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> items = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            List<Uri> uris = new ArrayList<>();
            if (data != null && data.getClipData() != null) {
                ClipData clip = data.getClipData();
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            // In multi mode any number of pictures passes, where the lzy picker stops at its
            // selection limit. In single mode the pictures beyond the first are dropped.
            if (!ImagePickerConfig.getInstance().isMultiMode() && uris.size() > 1) {
                uris = uris.subList(0, 1);
            }
            for (Uri uri : uris) {
                ImageItem item = copyToCache(uri);
                if (item != null) {
                    items.add(item);
                }
            }
            if (uris.isEmpty() && photoFile != null && photoFile.length() > 0) {
                items.add(describe(photoFile, "image/jpeg"));
            }
        }
        finishWith(items);
    }

    private void finishWith(ArrayList<ImageItem> items) {
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(EXTRA_RESULT_ITEMS, items);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private ImageItem copyToCache(Uri uri) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no name known
        }
        if (name == null) {
            name = uri.getLastPathSegment() == null ? "image" : new File(uri.getLastPathSegment()).getName();
        }
        File dir = new File(getCacheDir(), "picked");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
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
        return describe(file, getContentResolver().getType(uri));
    }

    private ImageItem describe(File file, String mimeType) {
        ImageItem item = new ImageItem();
        item.name = file.getName();
        item.path = file.getPath();
        item.size = file.length();
        item.mimeType = mimeType;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        item.width = Math.max(0, options.outWidth);
        item.height = Math.max(0, options.outHeight);
        return item;
    }
}
