/*
 * Scans QR codes with the camera and acts on the decoded text. onResume creates a camera manager
 * and opens the camera once a preview surface exists, either at once or from surfaceCreated, and
 * onPause tears it down again. A decode either returns the text to the caller or is routed onward:
 * a login QR opens ScanLogin, and a web address opens H5Activity, first running a ticket request
 * when the user is logged in. An Observer registration lets another screen close this one.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.webkit.URLUtil;

import camera.CameraManager;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.lanmenix.qinghailigong.R;
import com.lanmenix.qr.BeepManager;
import com.lanmenix.qr.CaptureHandler;
import com.lanmenix.qr.ViewfinderView;

import callback.CameraLightListener;
import callback.DecodeListener;
import app.common.listener.RequestCallback;

import app.logging.Logger;

import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ResultNotifier;
import app.common.TextUtil;
import app.common.ToastUtil;
import dialog.MessageDialog;

import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

public class Scan extends BaseActivity implements SurfaceHolder.Callback, CameraLightListener, RequestCallback,
        Observer, DecodeListener {
    private CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * Tracks whether the preview surface currently exists; surfaceCreated sets it and
     * surfaceDestroyed clears it.
     */
    private boolean hasSurface;
    private BeepManager beepManager;
    private CameraManager cameraManager;
    private LoginHelper apiHelper;
    private String loginToken, qrcodeToken, scanUrl;

    /**
     * Does nothing if the camera is already open. The decode handler is built once after the
     * driver opens and is cleared in onPause, so the next resume builds a new one. Any failure to
     * open shows a message dialog.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (cameraManager.isOpen())
            return;
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null)
                captureHandler = new CaptureHandler("UTF-8", cameraManager, this);
        } catch (Exception e) {
            new MessageDialog(this, getString(R.string.open_camera_failed)).show();
        }
    }

    /**
     * Passes the address to the web screen, optionally flagged to use a service ticket, and closes
     * the scanner.
     */
    private void openUrl(String url, boolean needCasSt) {
        Intent intent = new Intent(Scan.this, H5Activity.class);
        intent.putExtra("ScanURL", url);
        if (needCasSt)
            intent.putExtra("need_cas_st", "1");
        startActivity(intent);
        finish();
    }

    /**
     * A "qrcodeToken" query parameter takes priority: it is URL-encoded and handed to ScanLogin.
     * Otherwise everything up to the last "?code=" is removed, so "a?code=b" becomes "b", and text
     * without that marker stays unchanged. Text that is not a web address causes no action, and
     * the scanner stays open.
     */
    private void handleScanUrl(String result) {
        loginToken = apiHelper.getDataValue("/eusp-unify-terminal/app-user/login", "login_token");
        Uri uri = Uri.parse(result);
        qrcodeToken = uri.getQueryParameter("qrcodeToken");
        if (!TextUtil.isEmpty(qrcodeToken)) {
            try {
                qrcodeToken = URLEncoder.encode(qrcodeToken, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(Scan.this, ScanLogin.class);
            intent.putExtra("qrcode_token", qrcodeToken);
            startActivity(intent);
            finish();
            return;
        }
        scanUrl = result.replaceAll(".+\\?code=", "");
        if (Patterns.WEB_URL.matcher(scanUrl).matches() || URLUtil.isValidUrl(scanUrl)) {
            if (apiHelper.isLoggedIn()) {
                Logger.log("isLogin");
                apiHelper.startRequestThread(this, 1);
            } else {
                Logger.log("notLogin");
                openUrl(scanUrl, false);
            }
        }
    }

    @Override
    public void onRequestSuccess(int id) {
        apiHelper.dismissProgressDialog();
        switch (id) {
            case 1:
                openUrl(scanUrl, true);
        }
    }

    @Override
    public boolean doRequest(int id) {
        boolean result = false;
        switch (id) {
            case 1:
                String token = apiHelper.getDataValue("/eusp-unify-terminal/app-user/login", "login_token");
                String request = RequestBuilder.buildGetStParams(token, "", "");
                result = apiHelper.getEncrypted("https://portal.example/tpi/", "/eusp-unify-terminal/app-user/getSt", request);
        }
        return result;
    }

    @Override
    public void onRequestFailure(int id) {
        switch (id) {
            case 1:
                String code = apiHelper.getCode("/eusp-unify-terminal/app-user/getSt");
                if ("100041".equals(code)) {
                    Intent login = new Intent(Scan.this, AccountLogin.class);
                    login.putExtra("LoginFrom", 1);
                    startActivityForResult(login, 1);
                } else {
                    ToastUtil.showToast(apiHelper.getMessage("/eusp-unify-terminal/app-user/getSt"));
                }
        }
    }

    @Override
    public void onCameraLightClicked() {
        cameraManager.toggleTorch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.scan);
            apiHelper = new LoginHelper(this);
            apiHelper.setTitle(getString(R.string.scan));
            hasSurface = false;
            beepManager = new BeepManager(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewfinderView != null)
            viewfinderView.close();
        // Removes every observer of the shared notifier, not only this activity.
        ResultNotifier.getInstance().deleteObservers();
    }

    /**
     * Stops the decode handler and nulls it, then releases the beep and the camera. The surface
     * callback is removed only when no surface was created, since an existing surface is reused on
     * resume.
     */
    @Override
    protected void onPause() {
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        beepManager.close();
        cameraManager.closeDriver();
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        viewfinderView = findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        viewfinderView.setOnCameraLightClickedListener(this);
        beepManager.updatePrefs();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
        restartPreviewDelayed();
    }

    @Override
    public void onDecodeResult(Result rawResult) {
        beepManager.playBeepSoundAndVibrate();
        String result = ResultParser.parseResult(rawResult).getDisplayResult().trim();
        String scanType = getIntent().getStringExtra("ScanType");
        if ("1".equals(scanType)) {
            Intent data = new Intent();
            data.putExtra("data", result);
            setResult(RESULT_OK, data);
            finish();
        } else {
            handleScanUrl(result);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation opens the camera; repeated callbacks while a surface exists are
        // ignored.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void update(Observable o, Object arg) {
        finish();
    }

    /**
     * Asks the handler to restart the preview after one second. When the camera has not opened yet
     * there is no handler, and nothing is sent.
     */
    public void restartPreviewDelayed() {
        apiHelper.dismissProgressDialog();
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, 1000);
        }
    }
}
