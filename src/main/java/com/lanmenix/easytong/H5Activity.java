package com.lanmenix.easytong;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.lanmenix.feedback.AdviceActivity;
import com.lanmenix.qinghailigong.R;
import com.lzy.imagepicker.ui.ImageGridActivity;

import app.common.listener.BackListener;
import callback.ConfirmCallback;
import app.callback.DownloadCallback;
import callback.ImageSourceListener;

import app.logging.Logger;

import callback.OnCheckListener;
import callback.OnImageSelectedListener;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.AppPrefs;
import app.common.Constants;
import app.common.DeviceInfo;
import app.common.DownloadThread;
import app.common.FileHelper;
import app.common.JsonResponse;
import app.common.JsonUtil;
import app.common.LocationClient;
import app.common.LoginHelper;
import app.common.MenuItemType;
import app.common.PickerImageLoader;
import app.common.SoftKeyboardResizer;
import app.common.TextUtil;
import app.common.ToastUtil;
import app.common.UserSession;

import app.res.ImageLoaderEngine;

import app.feedback.dialog.ImageChooser;
import app.feedback.dialog.ConfirmDialog;

import nfc.NfcCardReader;

import launcher.ExternalAppLauncher;

import bridge.JsCallback;
import bridge.JsHandler;

import picker.ImagePickerConfig;

import gallery.ImagePicker;
import gallery.MimeTypes;

import capture.CameraConfig;

/**
 * BackListener delivers the title-bar back press to onBackClick, ImageSourceListener receives the
 * ImageChooser's camera-or-album choice, DownloadCallback receives DownloadThread's onComplete,
 * and PermissionCallbacks lets EasyPermissions report grant and denial by request code.
 */
public class H5Activity extends BaseActivity implements BackListener,ImageSourceListener, DownloadCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Found in onCreate through initWebView; bridge and interface code touches it from other
     * threads through webView.post so that loadUrl runs on the WebView's own thread.
     */
    private BridgeWebView webView;
    private LoginHelper appHelper;
    /**
     * Holds the callback of the most recent bridge handler that stored one; later results (QR
     * scan, map pick, image grid, geocoding) go to whatever callback is here at that moment, and
     * initGeo clears it so geocoding falls back to onAddressResult.
     */
    private JsCallback jsCallback;
    private ImageChooser imageChooser;
    private String tokenFileUrl;// 需要通过token下载的文件URL
    private String tokenFileName;//下载的文件名称
    private FileHelper fileHelper;//文件操作工具类
    /**
     * Also used as the request code passed to the gallery's forResult, so onActivityResult case 7
     * or 8 decides whether paths or Base64 strings go back to the page; it must be set before the
     * permission check, because a deferred openLocalAlbum reads it later.
     */
    private int chooseType;//7 9宫格从本地获取  ，8 九宫格从本地获取base64
    private LocationClient locationService;//定位相关
    private Intent callIntent;//打电话所需的隐式意图
    /**
     * Rebuilt on every call to getIntentForTakePhoto, carrying the output URI that is also stored
     * in cameraImageUri.
     */
    private Intent cameraIntent;//拍照所需的隐式意图
    private Intent chooserIntent;//文件选择器意图
    /**
     * Single-Uri variant of the file-chooser callback; onActivityResult answers it with null on a
     * non-OK result and with a Uri otherwise, then clears it.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Set by onShowFileChooser and answered by handleFileChooserResult, by the non-OK branch of
     * onActivityResult, or by onPermissionsDenied; each of these clears it after calling
     * onReceiveValue.
     */
    private ValueCallback<Uri[]> filePathsCallback;//5.0以上版本

    //NFC读卡用到的参数
    private IntentFilter[] nfcFilters;
    /**
     * Foreground-dispatch configuration built by initNfc; onResume reapplies it while nfcAdapter
     * is non-null, and closeNFC sets nfcAdapter to null so that reapplication stops until openNFC
     * runs again.
     */
    private PendingIntent nfcPendingIntent;
    private NfcAdapter nfcAdapter;
    private String[][] nfcTechLists;

    /**
     * Where the camera writes its photo; returned to the page when the camera activity hands back
     * no data Intent.
     */
    private Uri cameraImageUri;
    /**
     * Updated by locationListener and read when the geocoding result is sent, so the coordinates
     * reported are those of the latest fix.
     */
    private double latitude;//纬度
    private double longitude;//经度

    // 需要动态申请的权限
    // 6.0以上需要动态获取权限
    private String[] albumPermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    private String[] cameraPermissions = {Manifest.permission.CAMERA};
    private String[] readStoragePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private String[] writeStoragePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] callPermissions = {Manifest.permission.CALL_PHONE};
    private String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Filled by resolveStartUrl and loaded in onCreate; it stays "" when resolveStartUrl returns
     * early, and initWebView compares it against one fixed address to decide whether to sync login
     * cookies.
     */
    private String pageUrl = "";//当前加载h5
    /**
     * Last URL seen by shouldOverrideUrlLoading; callPhone uses it as the dial URI, so it must
     * still be the "tel:" URL when a deferred permission grant for code 1005 arrives.
     */
    private String currentUrl;//当前本地加载的地址
    /**
     * Set together with fileName by upDataPDF or fileDownload, consumed by startFileDownload, and
     * also shown in the download-complete toast.
     */
    private String fileUrl;
    private String fileName;
    private DownloadReceiver downloadReceiver;
    /**
     * Name of the public Downloads directory, passed to fileHelper.download and repeated in the
     * completion toast.
     */
    private String downloadDirectory = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Kept as a field because resolveStartUrl reads the "ScanURL" extra into it and branches on
     * it.
     */
    private String scanUrl;


    /**
     * Set only by onBackClick and backByTouch; while it is false, finish() first steps back
     * through WebView history.
     */
    private boolean finishAllowed = false;// 是否允许执行finish()方法

    // 授权认证
    private void syncCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Both cookies are built from the same lookup, so they always carry identical values.
        String castgc = "CASTGC=" + appHelper.getDataValue("/eusp-unify-terminal/app-user/getTgt", "tgt");
        cookieManager.setCookie(url, castgc);
        String  iPlanetDirectoryPro="iPlanetDirectoryPro="+appHelper.getDataValue("/eusp-unify-terminal/app-user/getTgt", "tgt");
        cookieManager.setCookie(url, iPlanetDirectoryPro);
        cookieManager.flush();
    }

    private void callPhone() {
        // Uses ACTION_CALL, which dials at once and needs CALL_PHONE; callers either checked that
        // permission or reach here from onPermissionsGranted with code 1005.
        callIntent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse(currentUrl);
        callIntent.setData(data);
        startActivity(callIntent);
    }

    private void getIntentForTakePhoto() {
        // Assigned before the try block, so cameraIntent is non-null after this method even if
        // creating the file or URI fails.
        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The file name comes from SystemClock.currentThreadTimeMillis, which is the calling
            // thread's CPU time in milliseconds, under a subfolder of the app-specific Pictures
            // directory.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/landaTemp/" + SystemClock.currentThreadTimeMillis() + ".jpg");
            // A missing file gets its parent folders created so the camera can write there; an
            // existing file with the same name is deleted so the camera writes a fresh one.
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                parentFile.mkdirs();
            } else if (file.exists()) {
                file.delete();
            }
            // A file: URI is kept as the fallback; FileProvider.getUriForFile throws
            // IllegalArgumentException when the path is not under a configured root, and in that
            // case the fallback stays in cameraImageUri.
            cameraImageUri = Uri.fromFile(file);
            // 用 FileProvider 获取 Uri
            try {
                cameraImageUri = FileProvider.getUriForFile(this, "com.lanmenix.qinghailigong.provider", file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // EXTRA_OUTPUT makes the camera save the full-size image at this URI and usually
            // return no data Intent, which is why the result handlers fall back to cameraImageUri.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EasyPermissions calls this again on its own once request 1011 is granted. It builds a new
     * LocationClient and starts it at once; a fix goes to locationListener, then to
     * reverseGeocode, and the answer goes to jsCallback set by the getLocationInfo handler.
     */
    @AfterPermissionGranted(1011)
    private void getLocationInfo() {
        locationService = new LocationClient(this, this);
        locationService.init(true, 0, AMapLocationClientOption.AMapLocationPurpose.SignIn);//初始化并配置定位参数
        locationService.setLocationListener(locationListener);
        locationService.start();
    }

    /**
     * 初始化定位
     */
    @AfterPermissionGranted(1007)
    private void initGeo() {
        // Clearing jsCallback sends the geocoded address to onAddressResult, which calls the
        // page's updataLocation function, instead of to a bridge callback; the client is
        // configured but not started, and signInWithLocation starts it later.
        jsCallback = null;
        locationService = new LocationClient(this, this);
        locationService.init(true, 0, AMapLocationClientOption.AMapLocationPurpose.SignIn);//初始化并配置定位参数
        locationService.setLocationListener(locationListener);
    }

    private void openImageChooser() {
        //------------------------START 文件选择 ---------------------------
        // 初始化一个文件系统浏览的选择
        Intent chooseAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooseAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooseAlbumIntent.setType("*/*");
        // 配置拍摄图片的系统相机
        getIntentForTakePhoto();
        Intent[] intentArray;
        // getIntentForTakePhoto assigns cameraIntent on its first line, so here it holds the
        // camera intent just built and is offered next to the document picker.
        if (cameraIntent != null) {
            intentArray = new Intent[]{
                    cameraIntent
            };
        } else {
            intentArray = new Intent[2];
        }
        // 选择多个不同的Intent
        chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, chooseAlbumIntent);
        // EXTRA_INITIAL_INTENTS adds the camera as an extra entry in the system chooser whose main
        // choice is the document picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        // Request code 1 comes back to onActivityResult; if the user picked the camera entry, the
        // data Intent is usually null and handleFileChooserResult answers with cameraImageUri.
        startActivityForResult(chooserIntent, 1);
        //------------------------END选择文件---------------------------
    }

    // 打开本地相册
    private void openLocalAlbum() {
        // Opens the gallery picker for images only, up to 9 at a time, with in-picker capture
        // through the same FileProvider authority; forResult(chooseType) uses 7 or 8 as the
        // request code, and onActivityResult then sends back either paths or Base64.
        ImagePicker
                .from(this)
                .choose(MimeTypes.ofImage(), false)
                .countable(true)
                .capture(true)
                .captureStrategy(new CameraConfig(true, "com.lanmenix.qinghailigong.provider", "test"))
                .maxSelectable(9)                         // 选择数量
                .addFilter(new GifSizeLimit(320, 320, 5242880))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new ImageLoaderEngine())
                .setOnSelectedListener(new OnImageSelectedListener() {
                    @Override
                    public void onSelected(List<Uri> uriList, List<String> pathList) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("onSelected: pathList=").append(pathList);
                    }
                })
                .originalEnable(true)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(new OnCheckListener() {
                    @Override
                    public void onCheck(boolean isChecked) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("onCheck: isChecked=").append(isChecked);
                    }
                })
                .forResult(chooseType);
    }

    // 跳转至地址上传
    @AfterPermissionGranted(1008)
    private void openLocationGetPage() {
        // Request code 13: onActivityResult reads the "Longitude", "Latitude" and "name" extras
        // and sends them to jsCallback, which the getLocation handler set before asking for
        // permission.
        Intent locationGetIntent = new Intent(this, LocationMap.class);
        startActivityForResult(locationGetIntent, 13);
    }

    // 获取外围信息
    @AfterPermissionGranted(1006)
    private void openLocationSharePage() {
        // Request code 10: onActivityResult passes the returned "address" extra to the page's
        // getinfowzxx function.
        Intent locationShareIntent = new Intent(this, ShareLocation.class);
        startActivityForResult(locationShareIntent, 10);
    }

    /**
     * 从URL中提取参数
     *
     * @param url url字符串
     * @return orderId参数值
     */
    private String extractOrderId(String url) {
        String[] params = url.split("&");
        for (String param : params) {
            if (param.startsWith("orderId=")) {
                return param.substring("orderId=".length());
            }
        }
        return "";
    }

    private String extractHost(String url) {
        String host = url.replace("http://", "");
        host = host.replace("https://", "");
        // 去除路径部分
        if (host.contains("/")) {
            host = host.substring(0, host.indexOf('/'));
        }
        // 去除端口部分
        if (host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        return host;
    }

    // 监听系统下载完成广播
    private class DownloadReceiver extends BroadcastReceiver {
        /**
         * Registered in onCreate for ACTION_DOWNLOAD_COMPLETE and unregistered in onDestroy. It
         * does not check which download finished; any completion hides the progress dialog opened
         * by startFileDownload and shows downloadDirectory and fileUrl in a toast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    Logger.debug("下载完成。。。");
                    // runOnUiThread runs the block at once when it is already on the main thread,
                    // which is where a context-registered receiver is called by default.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("current thread:" + Thread.currentThread().getName());
                            appHelper.dismissProgressDialog();
                            appHelper.showToast("下载成功，文件保存于" + downloadDirectory + "/" + fileUrl);
                        }
                    });
                }

            }
        }
    }

    // 从查询字符串中提取指定名称的参数值
    private String getQueryParam(String queryString, String paramName) {
        // Each pair is split at its first "=" only, so a value that itself holds "=" stays whole;
        // names are trimmed and compared case-insensitively, pairs without "=" are skipped, and
        // null means the name is missing. For "STT=000&M=a=b", "STT" gives "000" and "M" gives
        // "a=b".
        String[] pairs = queryString.split("&");
        for (String pair : pairs) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].trim().equalsIgnoreCase(paramName)) {
                return parts[1].trim();
            }
        }
        return null;
    }
    // 通过网络下载文件
    private void startFileDownload() {
        // Callers include JavascriptInterface methods, which run on a WebView background thread,
        // so the dialog is shown through runOnUiThread; DownloadReceiver dismisses it when a
        // DownloadManager completion broadcast arrives.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appHelper.showProgressDialog();
            }
        });
        // 开始下载文件
        fileHelper.download(fileName, downloadDirectory, fileUrl, "", "");
    }

    // 扫描二维码
    private void startQrScan() {
        // Request code 6: the Scan activity returns its text in the "data" extra, which
        // onActivityResult sends to jsCallback and to the page's setOpenCameraQRcode function.
        Intent scanQrIntent = new Intent(this, Scan.class);
        scanQrIntent.putExtra("ScanType", "1");
        startActivityForResult(scanQrIntent, 6);
    }

    private void resolveStartUrl() {
        String xykh = appHelper.getDataValue("/eusp-unify-terminal/app-user/userInfo", "xykh");
        scanUrl = getIntent().getStringExtra("ScanURL");
        String embedUrl = getIntent().getStringExtra("url");
        String adURL = getIntent().getStringExtra("AdURL");
        String appURL = getIntent().getStringExtra("AppURL");
        String needCasSt = getIntent().getStringExtra("need_cas_st");
        // The scan URL always gets PersonID and gets a ticket only when need_cas_st is "1";
        // appendQueryParameter picks "?" or "&" itself and encodes the values.
        if (scanUrl != null && !"".equals(scanUrl)) {
            Uri uri = Uri.parse(scanUrl);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("PersonID", xykh);
            if ("1".equals(needCasSt)) {
                String stData = appHelper.getData("/eusp-unify-terminal/app-user/getSt");
                builder.appendQueryParameter("ticket", stData);
            }
            pageUrl = builder.toString();
        } else if (embedUrl != null && !"".equals(embedUrl)) {
            pageUrl = embedUrl;
            if ("1".equals(needCasSt)) {
                if (pageUrl.contains("?")) {
                    pageUrl += "&";
                } else {
                    pageUrl += "?";
                }
                String stData = appHelper.getData("/eusp-unify-terminal/app-user/getSt");
                pageUrl += "ticket=" + stData;
            }
        } else if (adURL != null && !"".equals(adURL)) {
            // An ad page only recolors the title bar and is loaded without any ticket.
            appHelper.setTitleBarColor("", this.getResources().getColor(R.color.title_celebrate));
            pageUrl = adURL;
        } else if (appURL != null && !"".equals(appURL)) {
            // The app URL gets a ticket and PersonID every time, with no need_cas_st check.
            pageUrl = appURL;
            if (appURL.contains("?")) {
                pageUrl += "&";
            } else {
                pageUrl += "?";
            }
            String stData = appHelper.getData("/eusp-unify-terminal/app-user/getSt");
            pageUrl += "ticket=" + stData + "&PersonID=" + xykh;
        } else {
            // PathJump的URL加载
            Intent intent = this.getIntent();
            // With no URL extras, three menu codes map to fixed pages and any other code loads the
            // "PathJump" remote value; when that value is empty, a toast is shown and pageUrl
            // stays "", which onCreate still loads.
            String id = intent.getStringExtra("service_info_id");
            String name = intent.getStringExtra("service_name");
            if (MenuItemType.NIGHT_CHECK_IN.getCode().equals(id)) {
                pageUrl = "http://dorm.campus.example/app/night/checkin.html";
            } else if (MenuItemType.ACTIVITY_CHECK_IN.getCode().equals(id)) {
                pageUrl = "http://dorm.campus.example/app/activity/checkin.html";
            } else if (MenuItemType.LESSONS_INFO.getCode().equals(id)) {
                pageUrl = "http://portal.campus.example/lessons";
            } else {
                pageUrl = appHelper.getRemoteValue("PathJump", "Url");
                if (pageUrl == null || pageUrl.equals("")) {
                    appHelper.showToast("数据获取失败，请重试！");
                    return;
                }
                // A ticket is added only when the "service_name" extra is present and the id is
                // not the repair-report code; id.equals is called on the id, so this branch
                // expects "service_info_id" whenever "service_name" is set.
                if (name != null && !id.equals(MenuItemType.REPAIR_REPORT.getCode())) {
                    if (pageUrl.contains("?")) {
                        pageUrl += "&";
                    } else {
                        pageUrl += "?";
                    }
                    String stData = appHelper.getData("/eusp-unify-terminal/app-user/getSt");
                    pageUrl += "ticket=" + stData;
                }
            }
        }
    }

    // 初始化NFC标签读卡器
    private boolean initNfc() {
        // Returns false with a toast when the device has no NFC adapter; otherwise it enables
        // foreground dispatch so that matching tags go to this activity while it is in front.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);// 获取nfcAdapter
        if (nfcAdapter == null) {
            // Stop here, we definitely need NFC
            appHelper.showToast("设备不支持NFC");
            return false;
        }
        //配置nfc通道，表明是用哪里来进行读写操作的。然后就是设置读写的动作。（之所以设置读写动作，是因为读写动作可以设置多种设置。）
        nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        try {
            tech.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        nfcFilters = new IntentFilter[]{
                tech,
        };
        // Each inner array is one accepted combination, so a tag matches if it supports
        // MifareClassic, or if it supports IsoDep.
        nfcTechLists = new String[][]{new String[]{
                MifareClassic.class.getName()}, new String[]{IsoDep.class.getName()}};
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent,
                    nfcFilters, nfcTechLists);
        return true;
    }

    // 初始化WebView组件
    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebView() {
        // Must run after resolveStartUrl, because the cookie check at the end reads pageUrl, and
        // before registerJsHandlers, which needs this view.
        webView = findViewById(R.id.wv_bus_appointment);
        webView.setWebChromeClient(new H5ChromeClient());
        webView.setWebViewClient(new H5WebViewClient(webView));
        // Cache, form data and history are cleared, and LOAD_NO_CACHE is set below, so each visit
        // starts without stored page state.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the jsbridge handlers, the jsBridge interface and the
        // javascript: URLs this class loads.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);//隐藏原生缩放控件
        webSettings.setUseWideViewPort(true);// 可任意比例缩放
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setDomStorageEnabled(true);
        webSettings.setTextZoom(100);
        // File access is allowed for loading file: URLs, while scripts from file: pages can
        // neither read other files nor reach any origin.
        webSettings.setAllowFileAccess(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 修改UserAgent，使H5区分终端类型
        String ua = webSettings.getUserAgentString();
        // The appended token lets the page tell that it runs inside this app.
        ua += " com.lanmenix.zytk35";
        webSettings.setUserAgentString(ua);
        // Exposes the @JavascriptInterface methods of JsBridge to page scripts as window.jsBridge.
        webView.addJavascriptInterface(new JsBridge(), "jsBridge");
        //免登
        if ("http://account.campus.example/settings".equals(pageUrl)) {
        String host = extractHost(pageUrl);
        syncCookies(host);
        }
    }

    // 打开原生浏览器
    private void openExternalUrl(String url) {
        try {
            // A new-task, browsable VIEW intent; for URLs ending in ".apk", setDataAndType
            // replaces the data and adds the package-archive MIME type so an installer can take
            // it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (url.endsWith(".apk")) {
                intent.setDataAndType(Uri.parse(url), "application/vnd.android.package-archive");
            }
            // When nothing resolves the intent directly, a system chooser is tried, and a toast is
            // shown only if even that does not resolve; any exception is shown in a toast and
            // logged.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                // 尝试使用系统默认选择器作为备选方案
                Intent chooser = Intent.createChooser(intent, "选择浏览器");
                if (chooser.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                } else {
                    // 使用Toast显示自定义消息
                    ToastUtil.showToast("未安装浏览器，请安装后重试");
                }
            }
        } catch (Exception e) {
            // 捕获并记录异常
            ToastUtil.showToast("打开链接失败：" + e.getMessage());
            Logger.error("跳转浏览器异常：" + e.getMessage());
        }
    }

    /**
     * EasyPermissions calls this again once write permission for request 1004 is granted. It uses
     * tokenFileUrl and tokenFileName from the downloadFileByToken handler, sends the stored login
     * token with the request, and saves into the app-specific Downloads folder; onComplete later
     * closes the dialog.
     */
    @AfterPermissionGranted(1004)
    private void writeFile() {
        //在子线程中开启新的线程去下载
        if (!TextUtil.isEmpty(tokenFileUrl)) {
            String token = AppPrefs.getInstance().getToken();
            DownloadThread downloadThread = new DownloadThread();
            try {
                downloadThread.configure(tokenFileUrl, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), tokenFileName, token, H5Activity.this);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ToastUtil.showToast("文件下载错误:" + e.getMessage());
            }
            appHelper.showProgressDialog();
            downloadThread.start();
        }
    }

    // WebView的onActivityResult调用
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // 检查filePathsCallback是否已被使用
        if (filePathsCallback == null) {
            // Returns when the WebView callback has already been answered, since it may be given
            // only one answer.
            return;
        }

        // results stays null unless the result is OK, and null tells the WebView the choice was
        // cancelled. Multi-select fills the array from ClipData; a single data string then
        // overrides it, so picking two files with only ClipData gives a two-element array; a null
        // Intent means the camera wrote to cameraImageUri.
        Uri[] results = null;
        // 检查请求码是否为相应的系统相机或文件选择请求
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // 多选情况
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // 单选情况
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                } else {
                    // 相机拍摄情况
                    results = new Uri[]{cameraImageUri};
                }
            }

            // Only request codes 1 and 2 answer and clear the callback; any other code leaves it
            // waiting.
            filePathsCallback.onReceiveValue(results);
            filePathsCallback = null;
        }
    }


    // 通过经纬度逆地理编码获取poi名称
    private void reverseGeocode(double lat, double lng) {
        // Asks the geocoder asynchronously for the address within a 200 radius of the point. On
        // success, the formatted address, adcode and city code go to jsCallback as JSON when one
        // is set, otherwise to onAddressResult; on a failure code or missing address the page gets
        // nothing.
        LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
        // 创建GeocodeSearch对象
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);

        // 创建逆地理编码查询对象
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);

        // 设置查询监听器
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
                    RegeocodeAddress address = result.getRegeocodeAddress();
                    if (address != null) {
                        String poiName = address.getFormatAddress();
                        String adCode = address.getAdCode();
                        String cityCode = address.getCityCode();
                        Logger.debug("位置名称: " + poiName);
                        if (jsCallback != null) {
                            // The JSON takes the latitude and longitude fields rather than the lat
                            // and lng arguments; they are the same when called from
                            // locationListener, which sets the fields first.
                            jsCallback.onCallBack(JsonResponse.locationResponseWithAdcode(longitude + "", latitude + "", poiName, adCode, cityCode));
                        } else {
                            onAddressResult(poiName);
                        }
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                // 正向地理编码结果，暂时不需要实现
            }
        });

        // 执行逆地理编码查询
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // For an intent whose scheme equals this payment return scheme, finish() runs through the
        // override below, which with no WebView yet calls super.finish; onCreate still runs to its
        // end.
        if ("pay.xiaofubao.com".equals(intent.getScheme())) {
            finish();
        }
        setContentView(R.layout.h5_activity);
        // Adjusts the layout when the soft keyboard opens so that focused page fields stay
        // visible.
        SoftKeyboardResizer.assistActivity(this);//调整软键盘弹出时的布局
        appHelper = new LoginHelper(this);
        appHelper.setTitle("");
        //初始化用到的工具类
        fileHelper = new FileHelper(this);
        // Dismissed by onPageFinished, by onProgressChanged at 100, or by either onReceivedError.
        appHelper.showProgressDialog();
        // The order matters: the URL must exist before initWebView checks it for cookies, and the
        // WebView must exist before handlers are registered on it and before anything loads.
        resolveStartUrl();
        initWebView();
        registerJsHandlers();
        boolean ishtml = intent.getBooleanExtra("IsRtf", false);
        if (ishtml) {
            // Rich-text content is loaded as an HTML string with a null base URL, which the
            // WebView treats as about:blank, so relative links in it have no base.
            String html = appHelper.fetchData(Constants.linkPath);
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            // This Referer header is sent only with the first request for the start page.
            map.put("Referer", "http://app.campus.example");
            webView.loadUrl(pageUrl, map);
        }
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // 注册广播接收器
        downloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Paired with unregisterReceiver in onDestroy; registering twice or not unregistering
        // would leak the receiver.
        H5Activity.this.registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * An AMap error code of 0 means a valid fix; the fields are updated first so the geocoding
     * callback can report them, and any other code is dropped with no answer to the page.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                if (location.getErrorCode() == 0) {
                    latitude = location.getLatitude();// 获取纬度
                    longitude = location.getLongitude();// 获取经度
                    Logger.debug("获取纬度:" + latitude + ", 获取经度:" + longitude);
                    // 进行逆地理编码，获取位置名称
                    reverseGeocode(latitude, longitude);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver from onCreate is released, and any LocationClient created by
        // getLocationInfo or initGeo is stopped and destroyed.
        super.onDestroy();
        // 在Activity销毁时注销广播接收器
        H5Activity.this.unregisterReceiver(downloadReceiver);
        if (locationService != null) {
            locationService.stop();
            locationService.destroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {//当已启动的Activity接收到新的Intent请求时调用
        // NFC tags arrive here through the SINGLE_TOP PendingIntent from initNfc. After a
        // successful read, the account JSON from JsonResponse is passed to the page's global
        // jsCallback function via a javascript: URL; setIntent is not called, so getIntent() in
        // onResume still returns the original launch intent.
        NfcCardReader nfcCardReader = new NfcCardReader(this, intent);
        //读取成功
        if (nfcCardReader.readCard()) {
            String accountInfo = JsonResponse.getAccountInfo();
            String loadUrl = "javascript:jsCallback(" + accountInfo + ")";
            webView.loadUrl(loadUrl);
        }
    }

    /**
     * @param requestCode  请求码
     * @param permissions  存放权限的字符串数组
     * @param grantResults 返回权限获取的结果 PERMISSION_GRANTED（0:允许） or PERMISSION_DENIED(-1：拒绝)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied
        // and runs the @AfterPermissionGranted method for the code, which covers codes 1004, 1006,
        // 1007, 1008 and 1011.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch only works while the activity is in front, so it is enabled again on
        // each resume while NFC is open.
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent,
                    nfcFilters, nfcTechLists);
        //支付跳转
        Intent intentFrom = getIntent();
        // A payment return puts a query string in this extra; getQueryParam pulls out "STT", and
        // "000" shows a success dialog. For "STT=000&ID=9" the dialog appears, and confirming it
        // calls finish(), which with WebView history goes back instead of closing.
        String result = intentFrom.getStringExtra("from_bankabc_param");
        if (result != null) {
            String stt = getQueryParam(result, "STT");
            if (stt.equals("000")) {
                //订单支付成功，关闭
                ConfirmDialog dialog = new ConfirmDialog(this, true, "温馨提示", "您已支付成功！",
                        new ConfirmCallback() {
                            @Override
                            public void onConfirm(boolean isConfirmed) {
                                if (isConfirmed) {
                                    finish();
                                }
                            }
                        });
            }
        }
    }

    //--------------------------START 处理WebView返回键覆盖事件--------------------------
    @Override
    public void finish() {

        // finishAllowed is set by onBackClick and backByTouch. Without it, any finish() call,
        // including those from the goBack handler and the payment dialog, steps back through
        // WebView history and closes the activity only when there is none left.
        if (finishAllowed) {
            super.finish();
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.finish();
        }
    }

    // 图片来源选择结果，1为拍照，其他为相册
    @Override
    public void onImageSourceChosen(int type) {
        // Called by the ImageChooser that the chooseImage handler creates. Type 1 opens the image
        // grid in photo mode, while a denied camera permission leads through code 1001 to the
        // system camera instead; other types open the multi-select grid without camera or crop.
        // Both use request code 14, which sends the items to jsCallback.
        if (type == 1) {
            if (EasyPermissions.hasPermissions(this, cameraPermissions)) {
                Intent intent = new Intent(this, ImageGridActivity.class);
                intent.putExtra("TAKE", true);
                startActivityForResult(intent, 14);
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.perms_camera), 1001, cameraPermissions);
            }
        } else {
            ImagePickerConfig imagePicker = ImagePickerConfig.getInstance();
            imagePicker.setImageLoader(new PickerImageLoader());
            imagePicker.setMultiMode(true);
            imagePicker.setShowCamera(false);
            imagePicker.setCrop(false);
            startActivityForResult(new Intent(this, ImageGridActivity.class), 14);
        }
    }

    @Override
    public void onBackClick() {
        // Setting finishAllowed makes the title-bar back button close the activity rather than
        // step back through WebView history.
        finishAllowed = true;
        finish();
    }

    // 定位结束后将经纬度及地址回传给H5
    public void onAddressResult(String address) {
        // Stops updates after one address so the sign-in flow reports a single fix, then calls the
        // page's updataLocation with longitude, latitude and address; doubles format through %s,
        // e.g. "103.8" and "36.06".
        if (locationService != null) {
            locationService.stop();
        }
        String loadUrl = String.format("javascript:updataLocation('%s','%s','%s')", longitude, latitude, address);
        webView.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(loadUrl);
                webView.loadUrl(loadUrl);
            }
        });
    }

    @Override
    public void onComplete(String path) {
        // DownloadThread reports failure as a null path, which chooses the failure toast.
        appHelper.dismissProgressDialog();
        ToastUtil.showToast(path == null ? "文件下载失败" : "文件下载成功，已保存至 " + path);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Resumes the action whose permission request was granted: 1001 launches the system camera
        // with request code 2, 1002 the file chooser, 1003 the gallery, 1009 the download, 1010
        // the QR scan and 1005 the call. The remaining codes are resumed by their
        // @AfterPermissionGranted methods.
        switch (requestCode) {
            case 1001:
                getIntentForTakePhoto();
                // 初始化一个系统相机的路径
                startActivityForResult(cameraIntent, 2);
                break;
            case 1002:
                openImageChooser();
                break;
            case 1003:
                openLocalAlbum();
                break;
            case 1009:
                startFileDownload();
                break;
            case 1010:
                startQrScan();
                break;
            case 1005:
                // This case has no break, but only default follows and it just breaks, so nothing
                // else runs.
                callPhone();
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 文件选择器等待的回调必须应答，否则网页无法再次选择文件
        if ((requestCode == 1001 || requestCode == 1002) && filePathsCallback != null) {
            filePathsCallback.onReceiveValue(null);
            filePathsCallback = null;
        }
    }

    /**
     * @param resultCode  状态码
     * @param data        从本地相册，相机或者文件选择器获得的Intent
     * @param requestCode 1、系统文件选择 2、系统相机，6适用二维码扫描
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result of any request code ends here: pending file callbacks get
        // null so the page can pick again, and bridge callbacks such as scans or map picks get no
        // answer.
        if (resultCode != RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            if (filePathsCallback != null) {
                filePathsCallback.onReceiveValue(null);
                filePathsCallback = null;
            }
            return;
        }
        switch (requestCode) {
            // 系统文件选择
            case 1:
                // Request code 1 comes from openImageChooser; the array callback is preferred and
                // is answered through handleFileChooserResult, while the single-Uri callback gets
                // the data URI directly.
                if (filePathCallback == null && filePathsCallback == null) {
                    return;
                }
                Uri theUri = null;
                if (data != null && resultCode == RESULT_OK) {
                    theUri = data.getData();
                }
                if (filePathsCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(theUri);
                    filePathCallback = null;
                }
                break;

            // 系统照相机
            case 2:
                // Request code 2 comes from a direct camera launch; the single-Uri callback gets
                // cameraImageUri because the camera returns no data URI when EXTRA_OUTPUT is set.
                if (filePathsCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(cameraImageUri);
                    filePathCallback = null;
                } else {
                    Logger.debug("未获取到数据");
                }
                break;
            // QR scan
            case 6:
                // The scan text goes both to jsCallback as JSON and to the page's
                // setOpenCameraQRcode function.
                if (data != null) {
                    String result = data.getStringExtra("data");
                    if (jsCallback != null) {
                        jsCallback.onCallBack(JsonResponse.qrResponse(result));
                    }
                    // 转义扫码内容，避免注入脚本
                    String escapedResult = result == null ? null : result.replace("\\", "\\\\")
                            .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                    String loadUrl = String.format("javascript:setOpenCameraQRcode('%s')", escapedResult);
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(loadUrl);
                            webView.loadUrl(loadUrl);
                        }
                    });
                }
                break;
            // Request code 7 is chooseType from openPhotoAlbum or chooseImage; FileHelper turns
            // the picked URIs into a path string for the page's getPhotoAlbum function.
            case 7:
                List<Uri> albumUris = ImagePicker.obtainResult(data);
                String files = fileHelper.getFilePaths(albumUris);
                final String photoAlbumUrl = String.format("javascript:getPhotoAlbum('%s')", files);
                Logger.debug(photoAlbumUrl);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(photoAlbumUrl);
                        webView.loadUrl(photoAlbumUrl);
                    }
                });
                break;
            // Request code 8 is chooseType from openBase64Album; the Base64 string can be very
            // long, so it is logged through printLongString and passed to getPhotoAlbumBase64.
            case 8:
                List<Uri> base64AlbumUris = ImagePicker.obtainResult(data);
                String fileBase64 = fileHelper.getFilesBase64(base64AlbumUris);
                final String photoAlbumBase64Url = String.format("javascript:getPhotoAlbumBase64('%s')", fileBase64);
                LoginHelper.printLongString(photoAlbumBase64Url);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(photoAlbumBase64Url);
                    }
                });
                break;
            // Request code 10 comes from openLocationSharePage and reads the "address" extra from
            // the returned Intent.
            case 10:
                final String locationInfoUrl = String.format("javascript:getinfowzxx('%s')", data.getStringExtra("address"));
                Logger.debug(locationInfoUrl);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(locationInfoUrl);
                    }
                });
                break;

            // Like request codes 13 and 14, this sends to jsCallback directly and expects a bridge
            // handler to have set it beforehand.
            case 11:
                List<Uri> imagePathList = ImagePicker.obtainResult(data);
                String allFiles = fileHelper.getFilePaths(imagePathList);
                jsCallback.onCallBack(allFiles);
                break;
            // Request code 13 comes from openLocationGetPage; the three extras become the JSON
            // from JsonResponse.locationResponse.
            case 13:
                String lng = data.getStringExtra("Longitude");
                String lat = data.getStringExtra("Latitude");
                String name = data.getStringExtra("name");
                jsCallback.onCallBack(JsonResponse.locationResponse(lng, lat, name));
                break;
            // Request code 14 comes from onImageSourceChosen; the picker returns its selection as
            // a serializable list, which JsonResponse.filesResponse converts for the page.
            case 14:
                ArrayList images = (ArrayList) data.getSerializableExtra("extra_result_items");
                String response = JsonResponse.filesResponse(this, images);
                jsCallback.onCallBack(response);
                break;
            case 1002:
                data.getData();
                break;
            default:
                break;
        }
    }

    /**
     * WebView页面加载处理
     */
    private class H5WebViewClient extends BridgeWebViewClient {

        /**
         * Extends BridgeWebViewClient so that URLs not handled here fall through to the jsbridge's
         * own message handling; page start and finish drive the title bar and the progress dialog.
         */
        public H5WebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The title bar shows the loaded page's document title.
            super.onPageFinished(view, url);
            String title = view.getTitle();
            appHelper.initTitleBar(title, true, H5Activity.this);
            appHelper.dismissProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap icon) {
            // Each navigation blanks the title and shows the dialog until onPageFinished,
            // onProgressChanged at 100, or an error hides it.
            super.onPageStarted(view, url, icon);
            appHelper.initTitleBar("", true, H5Activity.this);
            appHelper.showProgressDialog();
        }

        /**
         * Older callback used before API 23; both overloads only hide the dialog and leave the
         * WebView's error page on screen.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            appHelper.dismissProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view,
                                    WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            appHelper.dismissProgressDialog();
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error)
        {
            // Any certificate error cancels the load; the page never proceeds over that
            // connection.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            currentUrl = url;
            Logger.debug("urlH5本地加载的地址:" + currentUrl);
            try {
                if (currentUrl.startsWith("weixin://")
                        || currentUrl.startsWith("alipays://")
                        || currentUrl.startsWith("pay.xiaofubao.com://")
                ) {
                    // Hands these schemes to an installed app; when none exists, startActivity
                    // throws and the catch below runs.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                    //处理小付宝二次跳转
                } else if (currentUrl.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Referer", "https://pay.xiaofubao.com");
                    map.put("Referer", "https://paygray.xiaofubao.com");
                    // Reloads the payment check page in this WebView with an explicit Referer
                    // header and returns true so the WebView does not also load it.
                    view.loadUrl(currentUrl, map);
                    return true;
                }
            } catch (Exception e) {
                // When the app for the first scheme is missing, an install page from resources is
                // loaded; returning false then lets the WebView handle the original URL.
                if (currentUrl.contains("weixin://")) {
                    view.loadUrl(getResources().getString(R.string.uninstall_weixin_url));
                }
                //安装微信或支付包后可先执行了 return false 后面的代码
                return false;
            }
            if (currentUrl.startsWith("native://")) {
                if (ExternalAppLauncher.isAppInstalled(H5Activity.this)) {
                    // With the bank app installed, the orderId taken from the URL is passed to
                    // ExternalAppLauncher.launch; otherwise a dialog offers to open its download
                    // page in a browser.
                    String orderId = extractOrderId(currentUrl);
                    ExternalAppLauncher.launch(H5Activity.this, "com.lanmenix.qinghailigong", "com.lanmenix.easytong.H5Activity", "pay", orderId);
                } else {
                    ConfirmDialog tipDialog = new ConfirmDialog(H5Activity.this, true,
                            "温馨提示", "您没安装农行掌银,确定去安装？", new ConfirmCallback() {
                        @Override
                        public void onConfirm(boolean isConfirm) {
                            if (isConfirm) {
                                openExternalUrl("https://download.abchina.com.cn/#/");
                            }
                        }
                    });
                }
                return true;
            } else if (currentUrl.startsWith("bankabc://") || currentUrl.endsWith(".pdf")) {
                //跳转农行的适配浏览器或用系统打开PDF
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                startActivity(intent);
                return true;
            } else if (currentUrl.startsWith("tel:")) {
                // currentUrl already holds this tel: URL, so callPhone dials it now or after a
                // grant of code 1005.
                if (EasyPermissions.hasPermissions(H5Activity.this, callPermissions)) {
                    callPhone();
                } else {
                    EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_phone), 1005, callPermissions);
                }
                return true;
            }
            if (currentUrl.startsWith("com.lzu.h5call")) {
                // The "paramjson" query parameter lists actions and only the first is used; its
                // "callBack" value names the page function to call. If that entry has action
                // "getAccInfo" and callBack "f", the page runs f('<name>','<personId>'); the list
                // must be non-empty and the action non-null.
                Uri uri = Uri.parse(currentUrl);
                String json = uri.getQueryParameter("paramjson");
                ArrayList<HashMap<String, String>> actions = LoginHelper.parseCallbackActions(json);
                String action = actions.get(0).get("action");
                switch (action) {
                    case "getAccInfo":
                        String personId = appHelper.getRemoteValue("GetAccInfoByPercode", "PersonID");
                        String name = appHelper.getRemoteValue("GetAccInfoByPercode", "AccName");
                        final String callUrl = String.format("javascript:" + actions.get(0).get("callBack") + "('%s','%s')", name, personId);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(callUrl);
                            }
                        });
                        break;
                    default:
                        break;
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * 对应js的onShowFileChooser方法
     */
    private class H5ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A second way to hide the dialog, covering loads where onPageFinished is late or
            // skipped.
            if (newProgress == 100) {
                appHelper.dismissProgressDialog();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathsCallback, final FileChooserParams fileChooserParams) {
            Logger.debug("onShowFileChooser 1");
            H5Activity.this.filePathsCallback = filePathsCallback;
            // Intent.EXTRA_CAPTURE_ENABLED控制是否使用自带相机拍摄照片
            if (fileChooserParams.isCaptureEnabled()) {
                if (EasyPermissions.hasPermissions(H5Activity.this, cameraPermissions)) {
                    getIntentForTakePhoto();
                    startActivityForResult(cameraIntent, 2);
                } else {
                    EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_camera), 1001, cameraPermissions);
                }
            } else {
                if (EasyPermissions.hasPermissions(H5Activity.this, albumPermissions)) {
                    openImageChooser();
                } else {
                    EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_image_with_camera), 1002, albumPermissions);
                }
            }
            return true;
        }
    }

    private void registerJsHandlers() {
        // 注册函数，name 用于JS调用时使用，handler将应答Js发来的消息并回调处理结果
        webView.registerHandler("chooseImage", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                // The ImageChooser is given this activity as its listener, so the user's choice
                // comes back in onImageSourceChosen.
                jsCallback = function;
                imageChooser = new ImageChooser(H5Activity.this, H5Activity.this);
            }
        });

        webView.registerHandler("previewImage", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });

        webView.registerHandler("uploadImage", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });

        webView.registerHandler("downloadImage", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("downloadImage", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("startRecord", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("stopRecord", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("onVoiceRecordEnd", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("playVoice", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("pauseVoice", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("stopVoice", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("onVoicePlayEnd", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("uploadVoice", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("downloadVoice", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("downloadFileByToken", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
                // fileUrl and fileName are read from the JSON message; writeFile runs now or, once
                // code 1004 is granted, through its @AfterPermissionGranted annotation.
                tokenFileUrl = JsonUtil.getJsonValue(data, "fileUrl");
                tokenFileName = JsonUtil.getJsonValue(data, "fileName");
                // requestCode 1004 -- SDCard写入权限
                if (EasyPermissions.hasPermissions(H5Activity.this, writeStoragePermissions)) {
                    writeFile();
                } else {
                    EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_write), 1004, writeStoragePermissions);
                }
            }
        });
        webView.registerHandler("translateVoice", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("getNetworkType", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                // Answers through the handler's own callback, leaving jsCallback untouched.
                String networkType = DeviceInfo.getNetworkType();
                function.onCallBack(networkType);
            }
        });
        webView.registerHandler("getPhoneInfo", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                String systemEdition = DeviceInfo.getSystemEdition() + "";
                String systemVersion = DeviceInfo.getSystemVersion() + "";
                String mobileBrand = DeviceInfo.getMobileBrand();
                String mobileModel = DeviceInfo.getMobileModel();
                String screenResolution = DeviceInfo.getScreenResolution();
                String networkType = DeviceInfo.getNetworkType();
                String sdkVersion = DeviceInfo.getSdkVersion();
                // Gathers the system edition and version, brand, model, screen resolution, network
                // type and SDK version into one JSON reply.
                String response = JsonResponse.deviceInfoResponse(systemEdition, systemVersion, mobileBrand, mobileModel, screenResolution, networkType, sdkVersion);
                function.onCallBack(response);
            }
        });
        webView.registerHandler("nfcRead", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("nfcWrite", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
            }
        });
        webView.registerHandler("openLzuDeviceLib", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("closeLzuDeviceLib", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
            }
        });
        webView.registerHandler("getLzuDeviceInfos", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
            }
        });
        webView.registerHandler("startScanLzuDevice", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
            }
        });
        webView.registerHandler("stopScanLzuDevice", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
            }
        });
        webView.registerHandler("connectLzuDevice", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
            }
        });
        webView.registerHandler("sendDataToLzuDevice", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
            }
        });
        webView.registerHandler("onReceiveDataFromLzuDevice", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
            }
        });
        webView.registerHandler("openLocation", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
            }
        });
        webView.registerHandler("getLocation", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
                // A granted permission opens the map picker (request code 13); otherwise code 1008
                // opens it later through its @AfterPermissionGranted method.
                if (EasyPermissions.hasPermissions(H5Activity.this, locationPermissions)) {
                    openLocationGetPage();
                } else {
                    EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_location), 1008, locationPermissions);
                }
            }
        });

        webView.registerHandler("setTitle", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                // An empty title is ignored, so the title from onPageFinished stays.
                String title = JsonUtil.getJsonValue(data, "title");
                if (!TextUtil.isEmpty(title)) {
                    appHelper.initTitleBar(title, true, H5Activity.this);
                }
            }
        });
        webView.registerHandler("goBack", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                // Steps back through page history first; with none, finish() closes the activity.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        webView.registerHandler("scanQRCode", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
                // Scanning only starts when the message carries a non-empty "needResult"; the
                // result then comes back through onActivityResult with request code 6.
                String needResult = JsonUtil.getJsonValue(data, "needResult");
                if (!TextUtil.isEmpty(needResult)) {
                    //requestCode 1010 -- 相机权限
                    if (EasyPermissions.hasPermissions(H5Activity.this, cameraPermissions)) {
                        startQrScan();
                    } else {
                        EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_camera), 1010, cameraPermissions);
                    }
                }
            }
        });
        webView.registerHandler("datepicker", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("timepicker", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("datetimepicker", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("chooseOneDay", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("chooseDateTime", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("chooseHalfDay", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("chooseInterval", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("complexPicker", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("departmentsPicker", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("chooseMobileContacts", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("phonecallPhone", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("chosen", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("setData", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });

        webView.registerHandler("openApp", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("prompt", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("alert", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("confirm", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("vibrate", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("showPreloader", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("hidePreloader", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("toast", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("actionSheet", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("modal", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("extendModal", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("multiSelect", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("chooseYMPay", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {

            }
        });
        webView.registerHandler("getLocationInfo", new JsHandler() {
            // A granted permission starts a single location request now; otherwise code 1011 runs
            // getLocationInfo after the grant, and the geocoded JSON goes to the callback stored
            // here.
            @Override
            public void handle(String data, JsCallback function) {
                jsCallback = function;
                if (EasyPermissions.hasPermissions(H5Activity.this, locationPermissions)) {
                    getLocationInfo();
                } else {
                    EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_location), 1011, locationPermissions);
                }
            }
        });
    }

    /**
     * Page scripts call these methods as window.jsBridge.*. They run on a WebView background
     * thread, so work that touches views or the Activity goes through runOnUiThread or
     * webView.post, and replies come back as javascript: URLs that call fixed page function names.
     */
    public class JsBridge {
        @JavascriptInterface
        public void callPhone(String number) {
            // ACTION_DIAL only opens the dialer with the number filled in and needs no CALL_PHONE
            // permission, unlike the activity's own callPhone, which dials at once.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        }

        @JavascriptInterface
        public void initGeoLocation() {
            // 获取地理定位
            if (EasyPermissions.hasPermissions(H5Activity.this, locationPermissions)) {
                initGeo();
            } else {
                EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_location), 1007, locationPermissions);
            }
        }

        @JavascriptInterface
        public void getPeripheralInformation() {
            // 获取外围信息
            if (EasyPermissions.hasPermissions(H5Activity.this, locationPermissions)) {
                openLocationSharePage();
            } else {
                EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_location), 1006, locationPermissions);
            }
        }

        @JavascriptInterface
        public void jumpVomitSlotController() {//跳转到本地反馈录入
            Intent intent = new Intent(H5Activity.this, AdviceActivity.class);
            intent.putExtra("Type", "2");
            startActivity(intent);
        }

        @JavascriptInterface
        public void closeNFC() {//关闭读卡接口
            // Turning dispatch off and setting the adapter to null also stops onResume from
            // turning it on again; openNFC fetches the adapter afresh.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (nfcAdapter != null) {
                        nfcAdapter.disableForegroundDispatch(H5Activity.this);
                        nfcAdapter = null;
                    }
                }
            });
        }

        @JavascriptInterface
        public void openNFC() {//调用NFC
            // enableForegroundDispatch needs the main thread while the activity is resumed, so
            // initNfc is posted there; on a device without NFC its toast is the only result.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initNfc();
                }
            });
        }

        @JavascriptInterface
        public void saveData(String key, String value) {//把数据保存到本地
            // Stored through UserSession, which getData reads back by the same key.
            UserSession shared = new UserSession(H5Activity.this);
            shared.putValue(key, value);
        }


        @JavascriptInterface
        public void getData(final String key) {//从本地取出数据
            UserSession shared = new UserSession(H5Activity.this);
            String value = shared.getValue(key);
            // The key and value are placed inside single-quoted arguments of the page's setData
            // function.
            String loadUrl = String.format("javascript:setData('%s','%s')", key, value);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(loadUrl);
                }
            });
        }

        @JavascriptInterface
        public void backByTouch() {///h5点击返回时主页面finish
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set and finish run on the UI thread so that finish() closes the activity
                    // instead of stepping back through WebView history.
                    finishAllowed = true;
                    finish();
                }
            });
        }

        @JavascriptInterface//界面元素点击后调用
        public void signInWithLocation() {
            // Starts only a client already built by initGeo or getLocationInfo; if neither has
            // run, the call does nothing.
            if (locationService != null) {
                locationService.start();
            }
        }

        @JavascriptInterface
        public void upDataPDF(String url, String fileName) {//下载pdf文件
            // This download needs WiFi; after that it shares fileDownload's path, with code 1009
            // resuming startFileDownload.
            if (!appHelper.isWifiConnected()) {
                appHelper.showToast("请先打开WIFI");
                return;
            }
            fileUrl = url;
            H5Activity.this.fileName = fileName;
            if (EasyPermissions.hasPermissions(H5Activity.this, writeStoragePermissions)) {
                startFileDownload();
            } else {
                EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_write), 1009, writeStoragePermissions);
            }
        }

        @JavascriptInterface
        public void openPhotoAlbum() {//选择照片
            // chooseType 7 makes the gallery result come back as file paths to getPhotoAlbum.
            chooseType = 7;
            if (EasyPermissions.hasPermissions(H5Activity.this, readStoragePermissions)) {
                openLocalAlbum();
            } else {
                EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_images), 1003, readStoragePermissions);
            }
        }

        @JavascriptInterface
        public void chooseImage(String count, String sizeType, String sourceType) {//选择照片
            // Takes the same path as openPhotoAlbum, so the result goes to getPhotoAlbum.
            chooseType = 7;
            if (EasyPermissions.hasPermissions(H5Activity.this, readStoragePermissions)) {
                openLocalAlbum();
            } else {
                EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_images), 1003, readStoragePermissions);
            }
        }

        @JavascriptInterface
        public void openBase64Album() {//获取Base的照片
            // chooseType 8 makes the result come back as Base64; this asks for camera and storage
            // together under code 1003, which also resumes openLocalAlbum.
            chooseType = 8;
            if (EasyPermissions.hasPermissions(H5Activity.this, albumPermissions)) {
                openLocalAlbum();
            } else {
                EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_images), 1003, albumPermissions);
            }
        }

        @JavascriptInterface
        public void fileDownload(String url, String filename) {//文件下载
            // The URL and name are stored in fields first, because the download may start only
            // later, after a grant of code 1009.
            fileUrl = url;
            fileName = filename;
            if (EasyPermissions.hasPermissions(H5Activity.this, writeStoragePermissions)) {
                startFileDownload();
            } else {
                EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_write), 1009, writeStoragePermissions);
            }
        }

        @JavascriptInterface
        public void openCameraQRcode() {//扫一扫 二维码
            // The scan result arrives with request code 6 and also goes to whatever jsCallback is
            // stored at that time.
            if (EasyPermissions.hasPermissions(H5Activity.this, cameraPermissions)) {
                startQrScan();
            } else {
                EasyPermissions.requestPermissions(H5Activity.this, getString(R.string.perms_camera), 1010, cameraPermissions);
            }
        }

        @JavascriptInterface
        public void validationEncryption() {//验证加密
            // Reads the "encrypt" value from appHelper's stored data and returns it to the page's
            // getEncryption function.
            String encrypt = appHelper.getDataValue("getClassification", "encrypt");
            String loadUrl = String.format("javascript:getEncryption('%s')", encrypt);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(loadUrl);
                }
            });
        }

        @JavascriptInterface
        public void getAccInfo() {//获取账户信息
            // Same lookup as the "getAccInfo" action in shouldOverrideUrlLoading, but the reply
            // always goes to the page's updataNameCard function.
            String personId = appHelper.getRemoteValue("GetAccInfoByPercode", "PersonID");
            String name = appHelper.getRemoteValue("GetAccInfoByPercode", "AccName");
            String loadUrl = String.format("javascript:updataNameCard('%s','%s')", name, personId);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(loadUrl);
                }
            });
        }
    }


}
