/*
 * Drives RunningCalculate through whole runs under Robolectric: a login through RunningLogin,
 * location permission and provider set up, the start button, then simulated GPS fixes. Robolectric
 * records started services without running them, so startRun waits for the LocationService intent
 * and then creates and starts that service by hand. walkTo advances the main looper three seconds
 * before it feeds each fix, so the clock on screen and the distance both move. The tests check the
 * screen, the services started and stopped, the wake lock, and the trace that the ServerRule
 * server received.
 */
package com.lanmenix.easytong;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanmenix.keep.LocationService;
import com.lanmenix.qinghailigong.R;
import com.lanmenix.services.KeepAliveService;
import com.lanmenix.services.PlayerMusicService;
import com.lanmenix.utility.SinglePixelActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.LoginHelper;
import app.common.SinglePixelManager;
import common.TraceStore;
import standin.Json;
import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunningCalculateTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private Application application;
    private LocationManager locationManager;
    /**
     * Every started-service intent seen so far. getNextStartedService removes each intent it
     * returns, so they are kept here in order to be found again.
     */
    private final List<Intent> startedServices = new ArrayList<>();

    @Before
    public void setUp() {
        // SinglePixelManager keeps the first screen it is given, here the screen of this test.
        ReflectionHelpers.setStaticField(SinglePixelManager.class, "instance", null);
        application = RuntimeEnvironment.getApplication();
        // Location permissions are granted before any test, so the location requests of the run
        // are allowed.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
    }

    private Intent startedService(Class<?> service) {
        // Drains the queue into startedServices and then searches the whole list. Because of that,
        // asking twice for the same service returns the same intent, which startRun relies on.
        for (Intent next; (next = shadowOf(application).getNextStartedService()) != null; ) {
            startedServices.add(next);
        }
        for (Intent intent : startedServices) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    private boolean keepAliveAndMusicStopped() {
        List<String> stopped = new ArrayList<>();
        // Drains the stopped-service queue, and returns true when both KeepAliveService and
        // PlayerMusicService are among the stops since the last drain.
        for (Intent next; (next = shadowOf(application).getNextStoppedService()) != null; ) {
            stopped.add(next.getComponent().getClassName());
        }
        return stopped.containsAll(Arrays.asList(KeepAliveService.class.getName(), PlayerMusicService.class.getName()));
    }

    private static String text(RunningCalculate activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the run screen and taps start; the system then runs the LocationService it starts. */
    private RunningCalculate startRun() {
        RunningCalculate activity = Robolectric.buildActivity(RunningCalculate.class).setup().get();
        activity.findViewById(R.id.running_calculate_action).performClick();
        Ui.waitFor(() -> startedService(LocationService.class) != null);
        // create and startCommand(0, 1) run onCreate and onStartCommand with the recorded intent,
        // as the system would.
        Robolectric.buildService(LocationService.class, startedService(LocationService.class)).create().startCommand(0, 1);
        return activity;
    }

    /** Three seconds later the device is at the given place. */
    private void walkTo(double[] place) {
        // Running the main looper's tasks for three seconds lets the run clock tick before the fix
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(place[0]);
        fix.setLongitude(place[1]);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Both the wall time and the elapsed-realtime stamp are set to now, so the fix carries the
        // current time.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        // idle runs the callbacks that delivering the fix queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float metres(double[] from, double[] to) {
        float[] result = new float[1];
        Location.distanceBetween(from[0], from[1], to[0], to[1], result);
        return result[0];
    }

    @Test
    public void aRunShowsDistanceAndPaceOfItsFixesAndStoppingUploadsThem() {
        RunningLogin.logIn();
        RunningCalculate activity = startRun();
        // The service is built from its recorded intent so that the foreground notification it
        // posts can be read.
        Notification keepAlive = shadowOf(Robolectric.buildService(KeepAliveService.class,
                startedService(KeepAliveService.class)).create().get()).getLastForegroundNotification();
        assertEquals("跑步进行中...", shadowOf(keepAlive).getContentText().toString());
        assertNotNull(startedService(PlayerMusicService.class));

        // Each step is 0.00015 degrees of latitude, about 16.7 m, so the four steps make about
        // 66.7 m, which is "0.07" km.
        double[][] route = {{36.6400, 101.7500}, {36.64015, 101.7500}, {36.6403, 101.7500},
                {36.64045, 101.7500}, {36.6406, 101.7500}};
        float walked = 0;
        for (int i = 0; i < route.length; i++) {
            walkTo(route[i]);
            // The first fix adds nothing, and each later fix adds its distance from the one before
            // it.
            walked += i == 0 ? 0 : metres(route[i - 1], route[i]);
        }
        String distance = LoginHelper.formatTwoDecimals(walked / 1000);
        assertEquals("0.07", distance);
        assertEquals(distance, text(activity, R.id.running_calculate_kms));
        long seconds = Long.parseLong(text(activity, R.id.mint)) * 60 + Long.parseLong(text(activity, R.id.sec));
        // Pace is minutes per km: if the clock shows 0 min 15 s, then 0.25 min / 0.07 km = 3.571,
        // which is shown as 3'34''.
        float pace = seconds / 60.0f / Float.parseFloat(distance);
        assertEquals(String.format("%d'%02d''", (int) pace, (int) ((pace - Math.floor(pace)) * 60)), text(activity, R.id.running_calculate_velocity));

        // The screen-off broadcast makes SinglePixelManager start SinglePixelActivity; the test
        // expects it to be the next started activity.
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SinglePixelActivity.class.getName(),
                shadowOf(application).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.running_calculate_action).performClick();
        // The trace id is read before the stop, because once the upload finishes the stored id is
        // empty.
        String trid = TraceStore.getInstance().loadTraceId(activity);
        JsonObject trace = rule.server.running.traces.get(trid);
        // An empty stored trace id marks the end of the upload, and only after that are the
        // trace's points read.
        Ui.waitFor(() -> TraceStore.getInstance().loadTraceId(activity).isEmpty());
        JsonArray points = trace.getAsJsonArray("points");
        assertEquals(route.length, points.size());
        // Each point is sent as "longitude,latitude": the last fix, 36.6406 / 101.75, becomes
        // "101.75,36.6406".
        assertEquals("101.75,36.6406", Json.str(points.get(4).getAsJsonObject(), "location"));
        assertEquals(distance, Json.str(trace, "lc"));
        assertEquals("0.00", text(activity, R.id.running_calculate_kms));
    }

    @Test
    public void aJumpOfMoreThanFiftyMetresIsNotCounted() {
        RunningLogin.logIn();
        RunningCalculate activity = startRun();
        // route[2] is 0.00185 degrees north of route[1], about 206 m, so that jump is left out.
        // The two 16.7 m steps still count, which makes about 33.4 m, shown as "0.03".
        double[][] route = {{36.6400, 101.7500}, {36.64015, 101.7500}, {36.6420, 101.7500}, {36.64215, 101.7500}};
        for (double[] place : route) {
            walkTo(place);
        }
        float counted = metres(route[0], route[1]) + metres(route[2], route[3]);
        assertEquals(LoginHelper.formatTwoDecimals(counted / 1000), text(activity, R.id.running_calculate_kms));
    }

    @Test
    public void withoutACardTheServerRefusesTheRunAndNothingIsLeftRunning() {
        // There is no login here, so there is no card, and the server refuses to start the run.
        RunningCalculate activity = Robolectric.buildActivity(RunningCalculate.class).setup().get();
        activity.findViewById(R.id.running_calculate_action).performClick();
        // The start button being enabled again marks that the refusal has been handled.
        Ui.waitFor(() -> activity.findViewById(R.id.running_calculate_action).isEnabled());
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
        assertNull(startedService(LocationService.class));
        // After the refusal the wake lock is released and the keep-alive and music services are
        // stopped.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(keepAliveAndMusicStopped());
    }

    @Test
    public void closingTheScreenDuringARunStopsItsServicesAndClock() {
        RunningLogin.logIn();
        ActivityController<RunningCalculate> controller = Robolectric.buildActivity(RunningCalculate.class).setup();
        controller.get().findViewById(R.id.running_calculate_action).performClick();
        Ui.waitFor(() -> startedService(LocationService.class) != null);
        // Once the activity is destroyed mid-run, idling three more seconds must leave the seconds
        // field as it was.
        controller.pause().stop().destroy();
        String shown = text(controller.get(), R.id.sec);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, text(controller.get(), R.id.sec));
        assertTrue(keepAliveAndMusicStopped());
    }

    @Test
    public void aRunLeftOnTheDeviceIsUploadedWhenTheScreenOpensAgain() {
        RunningLogin.logIn();
        // Trace 500 is put on the server and one point is saved on the device, as if a run had
        // ended before it was uploaded.
        rule.server.running.traces.put("500", Json.obj("trid", "500", "cardId", RunningLogin.CARD));
        TraceStore.getInstance().savePoint(application, "500", "36.64", "101.75", "1700000000000",
                "2026-03-01", "07:00", "07:05", "5.00", "6.15", "0.80", "0", "0");
        RunningCalculate activity = Robolectric.buildActivity(RunningCalculate.class).setup().get();
        // Opening the screen uploads the leftover point; the stored trace id becoming empty marks
        // that the upload is done.
        Ui.waitFor(() -> TraceStore.getInstance().loadTraceId(activity).isEmpty());
        JsonObject trace = rule.server.running.traces.get("500");
        // The saved latitude "36.64" and longitude "101.75" reach the server as "101.75,36.64",
        // and the saved "0.80" as lc.
        assertEquals("101.75,36.64", Json.str(trace.getAsJsonArray("points").get(0).getAsJsonObject(), "location"));
        assertEquals("0.80", Json.str(trace, "lc"));
    }
}
