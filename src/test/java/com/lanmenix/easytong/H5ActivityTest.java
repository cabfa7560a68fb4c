/*
 * Opens H5Activity from different intents and plays the page's side of its JavaScript bridge. The
 * tests check the start URL chosen from the extras, the handlers that answer through the bridge,
 * the methods of the object registered as jsBridge, and the screens it starts for scanning,
 * location, photos and calls. call and answer speak the bridge's queue protocol through the
 * WebView shadow, and lastScript reads the javascript: URL the activity loads back. Locations come
 * from simulated GPS fixes and places registered with PlacesGeocoder.
 */
package com.lanmenix.easytong;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lanmenix.qinghailigong.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.common.AppPrefs;
import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesGeocoder.class)
public class H5ActivityTest {
    private static final String PAGE = "http://portal.campus.example/app/index.html";

    @Rule
    public ServerRule rule = new ServerRule();

    private Application app;
    private H5Activity activity;
    private BridgeWebView webView;
    /**
     * Counts the messages sent by call, so each gets a fresh callback id such as cb_3, and answer
     * can match only the reply to the latest one.
     */
    private int callbackIds;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Places are registered statically on PlacesGeocoder, so it is reset before each test.
        PlacesGeocoder.reset();
    }

    @After
    public void tearDown() {
        // The token is held by the AppPrefs instance, so clearing it keeps one test's login from
        // reaching the next.
        AppPrefs.getInstance().setToken("");
    }

    private H5Activity open(Intent intent) {
        // setClass changes the passed intent itself, pointing it at H5Activity, so callers only
        // add extras.
        activity = Robolectric.buildActivity(H5Activity.class, intent.setClass(app, H5Activity.class)).setup().get();
        webView = activity.findViewById(R.id.wv_bus_appointment);
        return activity;
    }

    private void grant(String... permissions) {
        // Permissions are granted on the application before open, so the activity's checks see
        // them.
        shadowOf(app).grantPermissions(permissions);
    }

    /** The page sends a message to a handler, as the bridge script does: it announces its queue and hands it over when asked. */
    private void call(String handler, String data) throws Exception {
        // First step: the URL announcing a queue must be intercepted, and the activity answers by
        // asking the page for it with _fetchQueue.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "yy://__QUEUE_MESSAGE__/"));
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadowOf(webView).getLastEvaluatedJavascript());
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data)
                .put("callbackId", "cb_" + (++callbackIds));
        // The queue is a URL-encoded JSON array, here holding one message with a handler name, a
        // data string and a callback id.
        String queue = URLEncoder.encode(new JSONArray().put(message).toString(), "UTF-8");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "yy://return/_fetchQueue/" + queue));
    }

    /** The answer the page last received for its latest message, or null. */
    private String answer() throws Exception {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._handleMessageFromNative('";
        if (script == null || !script.startsWith(prefix)) {
            return null;
        }
        // Strips the prefix and the closing "');", then undoes the escaped quotes and backslashes
        // that put the JSON inside a quoted script string.
        String json = script.substring(prefix.length(), script.length() - "');".length())
                .replace("\\'", "'").replace("\\\\", "\\");
        JSONObject response = new JSONObject(json);
        // A reply to an older message, or any other last script, gives null, which lets waitFor
        // poll until the latest answer arrives.
        return ("cb_" + callbackIds).equals(response.getString("responseId")) ? response.getString("responseData") : null;
    }

    private String lastScript() {
        // Idling the main looper runs posted work first, so the javascript: URL the activity loads
        // is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void startUrlFollowsTheExtras() {
        // The login comes before open, so need_cas_st can add a service ticket to the start URL.
        WebSession.logIn("20230001", "Abc12345");
        open(new Intent().putExtra("url", PAGE).putExtra("need_cas_st", "1"));
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(PAGE + "?ticket=ST-"));
        assertEquals("http://app.campus.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

        open(new Intent().putExtra("ScanURL", "http://pay.campus.example/order?no=7"));
        // A scanned URL gets the logged-in account appended as PersonID, joined with & because the
        // URL already has a query.
        assertEquals("http://pay.campus.example/order?no=7&PersonID=20230001", shadowOf(webView).getLastLoadedUrl());

        open(new Intent().putExtra("service_info_id", "-2003").putExtra("service_name", "课表"));
        // A service id with no url extra is turned into its page address; -2003 gives the lessons
        // page.
        assertEquals("http://portal.campus.example/lessons", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void setTitleShowsThePagesTitle() throws Exception {
        open(new Intent().putExtra("url", PAGE));
        call("setTitle", "{\"title\":\"宿舍报修\"}");
        assertEquals("宿舍报修", ((TextView) activity.findViewById(R.id.title_second_text)).getText().toString());
        // A message with no title leaves the one already shown.
        call("setTitle", "{}");
        assertEquals("宿舍报修", ((TextView) activity.findViewById(R.id.title_second_text)).getText().toString());
    }

    @Test
    public void deviceQuestionsAreAnsweredWithTheDevicesValues() throws Exception {
        open(new Intent().putExtra("url", PAGE));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is set after the page opened, so the type is read when the message arrives,
        // not at start.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        call("getNetworkType", "");
        String network = answer();
        assertEquals("WIFI", network);
        call("getPhoneInfo", "");
        JSONObject info = new JSONObject(answer());
        assertEquals(android.os.Build.MODEL, info.getString("mobileModel"));
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), info.getString("systemVersion"));
        // getPhoneInfo repeats the same network type alongside the model, SDK level, bridge
        // version and screen size.
        assertEquals(network, info.getString("networkType"));
        assertEquals("1.2.6", info.getString("sdkVersion"));
        android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, info.getString("screenResolution"));
    }

    @Test
    public void savedDataComesBack() {
        open(new Intent().putExtra("url", PAGE));
        // The object the page calls directly is registered under the name jsBridge, and its
        // methods are called here as the page would call them.
        H5Activity.JsBridge page = (H5Activity.JsBridge) shadowOf(webView).getJavascriptInterface("jsBridge");
        page.saveData("dorm", "7-302");
        page.getData("dorm");
        // getData answers by loading setData with the stored value; a key never saved gives an
        // empty string.
        assertEquals("javascript:setData('dorm','7-302')", lastScript());
        page.getData("nothing");
        assertEquals("javascript:setData('nothing','')", lastScript());
    }

    /** Logged in, with storage granted, the page asks for a file by its id through downloadFileByToken. */
    private void downloadByToken(String fileId) throws Exception {
        WebSession.logIn("20230001", "Abc12345");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(new Intent().putExtra("url", PAGE));
        // The data is a JSON string with the file's URL, whose id selects the file, and the name
        // to save it as.
        call("downloadFileByToken", "{\"fileUrl\":\"https://files.campus.example/eusp-file-center/file/download?id=" + fileId + "\","
                + "\"fileName\":\"成绩单.txt\"}");
    }

    @Test
    public void downloadFileByTokenWritesTheServersFile() throws Exception {
        downloadByToken("transcript-20230001");
        // The file is written under the app's external downloads directory, with the name the page
        // gave.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "成绩单.txt");
        // The download runs off the main thread, so the test waits for bytes to appear.
        Ui.waitFor(() -> file.length() > 0);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("张三 2025-2026学年"));
    }

    @Test
    public void aFileNotOnTheServerEndsTheDownloadWithAMessage() throws Exception {
        downloadByToken("transcript-20230002");
        Ui.waitFor(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // Once the failure toast appears, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPdfOnAPhoneWithoutWifiAsksForWifi() {
        open(new Intent().putExtra("url", PAGE));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no Wi-Fi network info, upDataPDF shows a toast asking for Wi-Fi.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        H5Activity.JsBridge page = (H5Activity.JsBridge) shadowOf(webView).getJavascriptInterface("jsBridge");
        page.upDataPDF("https://files.campus.example/eusp-file-center/file/download?id=notice-2026-01", "通知.pdf");
        assertEquals("请先打开WIFI", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileDownloadGoesToTheDownloadManagerWithTheToken() {
        WebSession.logIn("20230001", "Abc12345");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(new Intent().putExtra("url", PAGE));
        H5Activity.JsBridge page = (H5Activity.JsBridge) shadowOf(webView).getJavascriptInterface("jsBridge");
        page.fileDownload("https://files.campus.example/eusp-file-center/file/download?id=notice-2026-01", "通知.txt");
        android.app.DownloadManager manager = (android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request =
                shadowOf(shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1));
        // The request goes to the rule's server address instead of the host in the page's URL,
        // keeping the path and query.
        assertEquals(rule.server.address() + "/eusp-file-center/file/download?id=notice-2026-01", request.getUri().toString());
        // The first request header carries the login token.
        assertEquals(AppPrefs.getInstance().getToken(), request.getRequestHeaders().get(0).second);
        // The destination is a Download directory under the page's file name.
        assertTrue(request.getDestination().toString().endsWith("/Download/通知.txt"));
    }

    @Test
    public void upDataPDFDownloadsOnlyThePagesFile() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(new Intent().putExtra("url", PAGE));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is connected here, so upDataPDF downloads instead of asking for Wi-Fi.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        H5Activity.JsBridge page = (H5Activity.JsBridge) shadowOf(webView).getJavascriptInterface("jsBridge");
        page.upDataPDF("https://files.campus.example/eusp-file-center/file/download?id=notice-2026-01", "通知.pdf");
        android.app.DownloadManager manager = (android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, for the file the page named.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(rule.server.address() + "/eusp-file-center/file/download?id=notice-2026-01",
                shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }

    @Test
    public void nfcAndSignInCalledBeforeTheirSetUpLeaveThePageOpen() {
        open(new Intent().putExtra("url", PAGE));
        H5Activity.JsBridge page = (H5Activity.JsBridge) shadowOf(webView).getJavascriptInterface("jsBridge");
        // Called before anything prepared them, neither call may finish the activity, even once
        // posted work has run.
        page.closeNFC();
        page.signInWithLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDeniedFileChooserPermissionAnswersThePage() {
        open(new Intent().putExtra("url", PAGE));
        int[] answers = {0};
        // The callback counts how often the page's file chooser gets its answer.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> answers[0]++, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Request code 1002 with both permissions denied must still answer the chooser once, so
        // the page is not left waiting.
        activity.onRequestPermissionsResult(1002, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, answers[0]);
    }

    /**
     * The fix gets the current wall-clock and elapsed times and 5 m accuracy, so it reads as fresh
     * and precise.
     */
    private void feedFix(double lat, double lng) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * Grants the location permissions, enables GPS and registers four named places, each with an
     * address, city, postal code and coordinates.
     */
    private void locationReady() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PlacesGeocoder.place("青海理工大学", "青海省西宁市城北区宁大路251号", "西宁市", "810016", 36.7210, 101.7480);
        PlacesGeocoder.place("图书馆", "青海省西宁市城北区宁大路251号图书馆", "西宁市", "810016", 36.7222, 101.7491);
        PlacesGeocoder.place("第二食堂", "青海省西宁市城北区宁大路251号二食堂", "西宁市", "810016", 36.7195, 101.7466);
        // The last place lies about a quarter degree of latitude from the others, and the
        // ShareLocation list below leaves it out.
        PlacesGeocoder.place("塔尔寺", "青海省西宁市湟中区鲁沙尔镇", "西宁市", "811600", 36.4870, 101.5680);
    }

    @Test
    public void getLocationInfoAnswersTheAddressOfTheFix() throws Exception {
        locationReady();
        open(new Intent().putExtra("url", PAGE));
        // The question is sent before any fix exists; the answer comes only once feedFix delivers
        // one, hence the wait.
        call("getLocationInfo", "");
        feedFix(36.7211, 101.7481);
        Ui.waitFor(() -> {
            // answer throws checked exceptions, which the condition lambda can't, so they are
            // rethrown as AssertionError.
            try {
                return answer() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject location = new JSONObject(answer());
        // name is the address of the place matched at the fix and adcode is its postal code.
        // latitude and longitude are the fix's own, sent as strings.
        assertEquals("青海省西宁市城北区宁大路251号", location.getString("name"));
        assertEquals("810016", location.getString("adcode"));
        assertEquals(36.7211, Double.parseDouble(location.getString("latitude")), 1e-9);
        assertEquals(101.7481, Double.parseDouble(location.getString("longitude")), 1e-9);
    }

    @Test
    public void scanQRCodeStartsTheScannerAndHandsBackItsText() throws Exception {
        grant(Manifest.permission.CAMERA);
        open(new Intent().putExtra("url", PAGE));
        call("scanQRCode", "{\"needResult\":\"1\"}");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Scan.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started for a result, with ScanType "1".
        assertEquals("1", scan.intent.getStringExtra("ScanType"));
        // The scanned text reaches the page twice: as the bridge reply's resultStr and as a
        // setOpenCameraQRcode call.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data", "ROOM-302"));
        assertEquals("ROOM-302", new JSONObject(answer()).getString("resultStr"));
        assertEquals("javascript:setOpenCameraQRcode('ROOM-302')", lastScript());
    }

    @Test
    public void telLinkCallsTheNumber() {
        grant(Manifest.permission.CALL_PHONE);
        open(new Intent().putExtra("url", PAGE));
        // A tel: link is intercepted and, with CALL_PHONE granted, dials through ACTION_CALL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:0971-6310000"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0971-6310000"), call.getData());
        // An http URL whose host merely contains "tel" loads normally and starts nothing.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://hotel.campus.example/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void peripheralInformationListsNearbyPlacesAndReturnsTheOneTapped() {
        locationReady();
        open(new Intent().putExtra("url", PAGE));
        ((H5Activity.JsBridge) shadowOf(webView).getJavascriptInterface("jsBridge")).getPeripheralInformation();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The peripheral list is ShareLocation, started for a result.
        assertEquals(ShareLocation.class.getName(), started.intent.getComponent().getClassName());
        ShareLocation share = Robolectric.buildActivity(ShareLocation.class, started.intent).setup().get();
        feedFix(36.7211, 101.7481);
        ListView list = share.findViewById(R.id.listview);
        Ui.waitFor(() -> list.getAdapter().getCount() == 4);
        shadowOf(list).populateItems();
        // Row 0 holds the fix's own address and the later rows hold the nearby places; the distant
        // fourth place is absent.
        assertEquals("青海省西宁市城北区宁大路251号", ((TextView) list.getChildAt(0).findViewById(R.id.address)).getText().toString());
        assertEquals("青海理工大学", ((TextView) list.getChildAt(1).findViewById(R.id.address)).getText().toString());
        assertEquals("第二食堂", ((TextView) list.getChildAt(3).findViewById(R.id.address)).getText().toString());
        // Tapping row 2 returns that place's name as the address extra and finishes the screen.
        shadowOf(list).performItemClick(2);
        assertTrue(share.isFinishing());
        assertEquals("图书馆", shadowOf(share).getResultIntent().getStringExtra("address"));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        // Handed back to H5Activity, the picked name reaches the page through getinfowzxx.
        assertEquals("javascript:getinfowzxx('图书馆')", lastScript());
    }

    @Test
    public void nearbyPlacesAreListedWhenTheFixHasNoAddress() {
        locationReady();
        android.location.Address point = new android.location.Address(java.util.Locale.CHINA);
        point.setLatitude(36.7211);
        point.setLongitude(101.7481);
        // Registers a point at the fix's exact coordinates with no address lines.
        PlacesGeocoder.PLACES.add(point);
        // ShareLocation is opened directly, without an intent from H5Activity.
        ShareLocation share = Robolectric.buildActivity(ShareLocation.class).setup().get();
        feedFix(36.7211, 101.7481);
        ListView list = share.findViewById(R.id.listview);
        Ui.waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        // The list then has three rows, the nearby places alone, with no row for the fix's own
        // address.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("青海理工大学", ((TextView) list.getChildAt(0).findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void getLocationPicksAPointOnTheMap() throws Exception {
        locationReady();
        open(new Intent().putExtra("url", PAGE));
        call("getLocation", "");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocationMap.class.getName(), started.intent.getComponent().getClassName());
        LocationMap map = Robolectric.buildActivity(LocationMap.class, started.intent).setup().get();
        feedFix(36.7211, 101.7481);
        ListView list = map.findViewById(R.id.location_map_list);
        Ui.waitFor(() -> list.getAdapter().getCount() == 4);
        ((TextView) map.findViewById(R.id.location_map_keyword)).setText("食堂");
        // Searching the keyword narrows the four entries to the one matching place.
        map.findViewById(R.id.location_map_search).performClick();
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // The map's result is handed back to H5Activity, which answers the page with the picked
        // place's name and its registered coordinates, not the fix's.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        JSONObject point = new JSONObject(answer());
        assertEquals("第二食堂", point.getString("name"));
        assertEquals("36.7195", point.getString("latitude"));
        assertEquals("101.7466", point.getString("longitude"));
    }

    @Test
    public void photoAlbumHandsThePickedPicturesPathsToThePage() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        open(new Intent().putExtra("url", PAGE));
        ((H5Activity.JsBridge) shadowOf(webView).getJavascriptInterface("jsBridge")).openPhotoAlbum();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The album is opened with request code 7.
        assertEquals(7, picker.requestCode);
        // The picker may come wrapped in a chooser, so the inner intent is taken from EXTRA_INTENT
        // when present.
        Intent pick = picker.intent.hasExtra(Intent.EXTRA_INTENT)
                ? (Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT) : picker.intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        File photo = new File(activity.getCacheDir(), "dorm.png");
        // Three bytes give the picked file real content on disk.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A single picked picture arrives as the result's data URI, and its file path is passed to
        // getPhotoAlbum.
        assertEquals("javascript:getPhotoAlbum('" + photo.getPath() + "')", lastScript());
    }

    @Test
    public void privacyDialogOpensThePolicyPageAndReportsConsent() {
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] agreed = {false};
        // Built on a plain Activity, the dialog shows itself and reports the user's choice to the
        // listener as a boolean.
        new app.feedback.dialog.PrivacyPolicyDialog(start, ok -> agreed[0] = ok);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.read_privacy_confirm).performClick();
        assertTrue(agreed[0]);
        // The read button opens the policy in H5Activity while the dialog stays up for the
        // confirm.
        shown.findViewById(R.id.read_privacy_read).performClick();
        Intent page = shadowOf(start).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://ecard.campus.example/app/privacy-policy-html/", page.getStringExtra("url"));
        assertTrue("still there to confirm after reading", shown.isShowing());
    }
}
