/*
 * Drives the scanner activity end to end under Robolectric. open builds Scan with an optional
 * ScanType and fires surfaceCreated on the fake preview holder. show draws a QR code into an NV21
 * frame and delivers it through the shadow camera's preview callback. The tests check where the
 * decoded text leads. With ScanType 1 the text is returned as the result. A portal login link
 * opens ScanLogin with its token. A service link while logged in gets a ticket and opens
 * H5Activity, and after the server's sessions are cleared it starts AccountLogin instead. The
 * first test also checks the torch toggle on a touch near the bottom of the scan frame.
 */
package com.lanmenix.easytong;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmenix.qinghailigong.R;
import com.lanmenix.qr.ViewfinderView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import app.common.UserSession;
import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void setUp() {
        // The cookie is static, so it is cleared to keep an earlier test's login from reaching
        // these scans.
        UserSession.cookie = null;
    }

    /** Opens Scan as its callers do and lets the platform create the preview surface. */
    private Scan open(String scanType) {
        Intent intent = new Intent();
        if (scanType != null) {
            intent.putExtra("ScanType", scanType);
        }
        Scan scan = Robolectric.buildActivity(Scan.class, intent).setup().get();
        SurfaceView surfaceView = scan.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // Copies the callbacks into an array, so the loop does not walk the live list while the
        // callbacks run. Calling surfaceCreated by hand does what the platform does when the
        // surface appears.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        return scan;
    }

    /** The device camera Scan opened (the host's part: it is the one that delivers frames). */
    private static Camera camera(Scan scan) throws Exception {
        // Reflection reaches Scan's private cameraManager field and then the camera field inside
        // it; renaming either field makes this helper throw NoSuchFieldException.
        Field manager = Scan.class.getDeclaredField("cameraManager");
        manager.setAccessible(true);
        Field camera = CameraManager.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(manager.get(scan));
    }

    /** The camera shows a QR code of the text in the middle of its next preview frame (NV21). */
    private static void show(Scan scan, String text) throws Exception {
        Camera camera = camera(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's side is three fifths of the shorter preview edge; a 640x480 preview gives
        // 480*3/5 = 288 pixels.
        int side = Math.min(size.width, size.height) * 3 / 5;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // An NV21 frame holds width*height luma bytes followed by half as many interleaved chroma
        // bytes, hence the factor 3/2; for 640x480 that is 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling with 0xff makes every byte white; dark modules are then written as 0 in the luma
        // plane only.
        Arrays.fill(frame, (byte) 0xff);
        // Centres the code; a 288-pixel matrix on a 640x480 frame starts at left (640-288)/2 = 176
        // and top (480-288)/2 = 96.
        int left = (size.width - matrix.getWidth()) / 2;
        int top = (size.height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // The luma plane is row-major, so a pixel sits at row times width plus column.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // The shadow camera passes this one frame to the preview callback that Scan registered.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void webPageScanReturnsTheTextAndTheTorchSwitches() throws Exception {
        Scan scan = open("1");
        ViewfinderView viewfinder = scan.findViewById(R.id.viewfinder_view);
        assertEquals("轻触照亮", viewfinder.getContentDescription());
        // Rebuilds the centred square that the scanner uses from the viewfinder's size. The touch
        // lands at its horizontal centre, 14 dp above its bottom edge, converted to pixels by
        // density; at density 2 that is 28 px.
        android.graphics.Rect frame = CameraManager.centredSquare(viewfinder.getWidth(), viewfinder.getHeight());
        float x = frame.centerX();
        float y = frame.bottom - 14 * scan.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // A down event followed by an up event 50 ms later at the same point makes a tap.
        viewfinder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        viewfinder.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The description must change and the camera's flash mode must be on, which shows the tap
        // reached the torch switch.
        assertEquals("轻触关闭", viewfinder.getContentDescription());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(scan).getParameters().getFlashMode());

        // With ScanType 1 the decoded text must come back unchanged in the data extra, with
        // RESULT_OK.
        show(scan, "学号 20230001");
        Ui.waitFor(scan::isFinishing);
        ShadowActivity shadow = shadowOf(scan);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("学号 20230001", shadow.getResultIntent().getStringExtra("data"));
    }

    @Test
    public void portalLoginCodeOpensTheConfirmScreen() throws Exception {
        Scan scan = open(null);
        // The qrcodeToken query value must be passed on unchanged as the qrcode_token extra.
        show(scan, "https://portal.example/cas/login?qrcodeToken=a41c9e02-5b7d-4f0e-9d3a-qrlogin0001");
        Ui.waitFor(scan::isFinishing);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanLogin.class.getName(), next.getComponent().getClassName());
        assertEquals("a41c9e02-5b7d-4f0e-9d3a-qrlogin0001", next.getStringExtra("qrcode_token"));
    }

    @Test
    public void serviceCodeWhenLoggedInGetsATicketAndOpensThePage() throws Exception {
        Scan scan = open(null);
        // The login happens after the screen is open, so the logged-in state has to be checked
        // when the code is handled.
        ServerRule.login("20230001", "Abc12345");
        // The code parameter of this link gives the target page. It must open in H5Activity with
        // need_cas_st set to 1, and the server must issue exactly one ticket.
        show(scan, "https://ecard.campus.example/app/scan?code=https://service.campus.example/bus/pay");
        Ui.waitFor(scan::isFinishing);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://service.campus.example/bus/pay", next.getStringExtra("ScanURL"));
        assertEquals("1", next.getStringExtra("need_cas_st"));
        assertEquals(1, rule.server.accounts.tickets.size());
    }

    @Test
    public void serviceCodeWithAnExpiredLoginAsksToLogInAgain() throws Exception {
        Scan scan = open(null);
        ServerRule.login("20230001", "Abc12345");
        // Clearing the server's sessions leaves the local login stale. Scan must then start
        // AccountLogin for a result with LoginFrom 1, and no ticket may be issued.
        rule.server.accounts.sessions.clear();
        show(scan, "https://service.campus.example/library");
        Ui.waitFor(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(AccountLogin.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.intent.getIntExtra("LoginFrom", 0));
        assertTrue(rule.server.accounts.tickets.isEmpty());
    }
}
