/*
 * Builds the JSON strings the web page receives for location, scans, device info, picked pictures
 * and the last NFC card. Most answers go through toJson's key/value pairing. filesResponse reads
 * each picture file into base64 through base64Of, and getAccountInfo reads the card from
 * NfcCardReader's last result.
 */
package app.common;

import android.content.Context;
import android.util.Base64;

import com.lzy.imagepicker.bean.ImageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import nfc.NfcCardReader;

/**
 * The JSON answers the web screen sends to its page.
 */
public class JsonResponse {

    /**
     * Arguments are read as key, value pairs: toJson("a", null, "b") gives {"a":""}, because a
     * trailing key without a value is ignored. A non-String key throws ClassCastException, which
     * the JSONException catch does not handle.
     */
    private static String toJson(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                // JSONObject.put with a null value removes the key, so null becomes "" to keep
                // every key present.
                object.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /** {longitude, latitude, name} */
    public static String locationResponse(String longitude, String latitude, String name) {
        return toJson("longitude", longitude, "latitude", latitude, "name", name);
    }

    /** {longitude, latitude, name, adcode, citycode} */
    public static String locationResponseWithAdcode(String longitude, String latitude, String name,
                                                    String adCode, String cityCode) {
        return toJson("longitude", longitude, "latitude", latitude, "name", name,
                "adcode", adCode, "citycode", cityCode);
    }

    /** {resultStr}: the text of a scanned code. */
    public static String qrResponse(String result) {
        return toJson("resultStr", result);
    }

    public static String deviceInfoResponse(String systemEdition, String systemVersion, String mobileBrand,
                                            String mobileModel, String screenResolution, String networkType,
                                            String sdkVersion) {
        return toJson("systemEdition", systemEdition, "systemVersion", systemVersion, "mobileBrand", mobileBrand,
                "mobileModel", mobileModel, "screenResolution", screenResolution, "networkType", networkType,
                "sdkVersion", sdkVersion);
    }

    /**
     * {images: [{name, path, size, width, height, mimeType, base64}]}: the picked pictures with
     * their contents; a picture that cannot be read is left out.
     */
    public static String filesResponse(Context context, ArrayList items) {
        JSONArray images = new JSONArray();
        // A null list gives {"images":[]}.
        if (items != null) {
            for (Object entry : items) {
                // The list is raw, so any entry that is not an ImageItem is skipped rather than
                // cast.
                if (!(entry instanceof ImageItem)) {
                    continue;
                }
                ImageItem item = (ImageItem) entry;
                // The whole file is read into memory, and the base64 text is about 4/3 of the
                // file's size.
                String content = base64Of(new File(item.path));
                if (content == null) {
                    continue;
                }
                JSONObject image = new JSONObject();
                try {
                    image.put("name", item.name);
                    image.put("path", item.path);
                    image.put("size", item.size);
                    image.put("width", item.width);
                    image.put("height", item.height);
                    image.put("mimeType", item.mimeType == null ? "" : item.mimeType);
                    image.put("base64", content);
                } catch (JSONException e) {
                    // An image whose fields cannot be put is dropped, not half-written.
                    continue;
                }
                images.put(image);
            }
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("images", images);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer.toString();
    }

    /** {cardId, techs}: the card the last NFC read found, or {} when none was read. */
    public static String getAccountInfo() {
        // Null means no card has been read yet.
        String cardId = NfcCardReader.getLastCardId();
        if (cardId == null) {
            return "{}";
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("cardId", cardId);
            // Techs comes from the same NfcCardReader read as cardId.
            answer.put("techs", new JSONArray(NfcCardReader.getLastTechs()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer.toString();
    }

    /**
     * The buffer is sized from file.length(), so a file read as it changes yields only the bytes
     * actually read. Any IOException, such as a missing file, returns null, and filesResponse
     * skips that picture.
     */
    static String base64Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // A stream that ends early stops the loop, and only the bytes read so far are
                // encoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // NO_WRAP keeps the text on one line with no inserted line breaks.
            return Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
