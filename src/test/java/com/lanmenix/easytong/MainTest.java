/*
 * Drives the Main activity under Robolectric against the rule's server, logging in before each
 * test builds Main. Tests cover tab switching and the message dot, the update dialog's download,
 * install and failure paths, calendar-fed schedule reminders, logout after the server drops the
 * session, and the home tab's content. Dialogs are found by a view id they contain, and
 * asynchronous results are awaited with Ui.waitFor conditions. Static Calendar.start is set by
 * each reminder test before the provider is registered.
 */
package com.lanmenix.easytong;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jude.rollviewpager.RollPagerView;
import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.AutoRollNews;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import app.common.AppPrefs;
import common.ScheduleManager;

import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void setUp() {
        // Runs before the activity is built, so Main's setup already sees this login.
        ServerRule.login("20230001", "Abc12345");
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
    }

    /**
     * Finds the showing dialog that contains viewId among Robolectric's shown dialogs; the
     * one-element array lets the lambda hand its result out, since captured locals must be
     * effectively final, and if several match, the last one listed is returned.
     */
    private Dialog waitForDialog(int viewId) {
        Dialog[] found = new Dialog[1];
        Ui.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void tabsSwitchAndTheMessageDotFollowsTheServer() {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The dot belongs to the tab at index 1; the test waits for it to turn visible before
        // switching tabs.
        View dot = tabs.getTabWidget().getChildAt(1).findViewById(R.id.tab_item_dot1);
        Ui.waitFor(() -> dot.getVisibility() == View.VISIBLE);

        tabs.getTabWidget().getChildAt(2).performClick();
        assertEquals(2, tabs.getCurrentTab());
        tabs.getTabWidget().getChildAt(0).performClick();
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Dialog update = waitForDialog(R.id.update_alert_dialog_version);
        assertEquals("1.3.0", ((TextView) update.findViewById(R.id.update_alert_dialog_version)).getText().toString());

        update.findViewById(R.id.update_alert_dialog_confirm_bt).performClick();
        // Confirming must finish Main and start an activity with the package-archive MIME type,
        // and the saved file must hold exactly the bytes the server served.
        Ui.waitFor(main::isFinishing);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("APK 1.3.0", new String(Files.readAllBytes(new File(main.getExternalCacheDir(), "lzu.apk").toPath())));
    }

    @Test
    public void aDownloadThatFailsIsNotInstalled() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the route set to null the confirmed download fails; the test then looks for the
        // failure toast and checks that Main does not finish.
        rule.server.route("/download/qhlg-1.3.0.apk", null); // the package is no longer on the server
        waitForDialog(R.id.update_alert_dialog_version).findViewById(R.id.update_alert_dialog_confirm_bt).performClick();
        Ui.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());
    }

    /** The phone's calendar with one event (id 7) and its 10-minute reminder. */
    public static class Calendar extends ContentProvider {
        /**
         * Event start in epoch milliseconds; the event lasts 7,200,000 ms, two hours.
         */
        static long start;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any path mentioning reminders gets one row whose first column is 10, the reminder in
            // minutes, whatever projection was asked for.
            if (uri.getPath().contains("reminders")) {
                MatrixCursor reminders = new MatrixCursor(projection);
                reminders.addRow(new Object[]{10});
                return reminders;
            }
            MatrixCursor events = new MatrixCursor(projection);
            // One branch serves both lookups: a selection starting with _id matches only id 7, any
            // other is taken as a time range whose first argument must be earlier than start; with
            // start at now plus 20 minutes and args[0] at now, the event row is returned.
            if (selection.startsWith("_id") ? "7".equals(args[0]) : start > Long.parseLong(args[0])) {
                events.addRow(new Object[]{"7", "高等数学期中考试", "教学楼A101", start, start + 7200000});
            }
            return events;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aScheduleAddedByBroadcastIsRemindedAndConfirmed() {
        // A start 20 minutes out with a 10-minute reminder puts the reminder at about 10 minutes,
        // so idling the main looper 11 minutes passes it.
        Calendar.start = System.currentTimeMillis() + 20 * 60000;
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        // The broadcast's ScheduleId of 7 matches the only event the provider returns.
        main.sendBroadcast(new Intent("com.lanmenix.data.scheduleAdd").putExtra("ScheduleId", "7").putExtra("Type", "1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));

        Dialog remind = waitForDialog(R.id.schedule_remind_tv_title);
        assertEquals("高等数学期中考试", ((TextView) remind.findViewById(R.id.schedule_remind_tv_title)).getText().toString());
        remind.findViewById(R.id.schedule_remind_btn_check).performClick();
        assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        ArrayList<HashMap<String, String>> upcoming = new ArrayList<>();
        // loadSchedules fills the list it is given; it must stay empty after the reminder has been
        // confirmed.
        ScheduleManager.getInstance().loadSchedules(main, upcoming);
        assertTrue("a confirmed schedule is not reminded again", upcoming.isEmpty());
    }

    @Test
    public void aClosedMainShowsNoLaterReminder() {
        Calendar.start = System.currentTimeMillis() + 20 * 60000;
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        main.sendBroadcast(new Intent("com.lanmenix.data.scheduleAdd").putExtra("ScheduleId", "7").putExtra("Type", "1"));
        // A single idle lets the broadcast be handled while Main is alive, so a reminder is
        // pending when Main is then destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.schedule_remind_tv_title));
        }
    }

    @Test
    public void aLoginEndedOnTheServerLogsOut() {
        // Clearing the server's sessions ends this login there; idling past a minute gives Main
        // time to notice.
        rule.server.accounts.sessions.clear();
        Intent[] started = new Intent[1];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The assignment keeps each started intent; every getNextStartedActivity call consumes
        // one, so other activities are skipped until AccountLogin appears.
        Ui.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && started[0].getComponent() != null && AccountLogin.class.getName().equals(started[0].getComponent().getClassName()));
        assertEquals("", AppPrefs.getInstance().getToken());
    }

    @Test
    public void homeTabShowsTheServersBannersNewsAndServices() {
        RollPagerView banners = main.findViewById(R.id.roll_view_pager);
        AutoRollNews news = main.findViewById(R.id.main_fg_rolling_news);
        GridView grid = main.findViewById(R.id.main_fragment_grid);
        // Waits for three news children, more than one grid cell, and a banner ViewPager, the
        // RollPagerView's first child, with a two-page adapter.
        Ui.waitFor(() -> news.getChildCount() == 3 && grid.getAdapter().getCount() > 1
                && ((ViewPager) banners.getChildAt(0)).getAdapter() != null
                && ((ViewPager) banners.getChildAt(0)).getAdapter().getCount() == 2);
        assertEquals("我校在全省大学生创新大赛中获佳绩", ((TextView) news.getChildAt(0).findViewById(R.id.tv1)).getText().toString());
        // The last grid cell must be the more-entry, and the grid holds at most 12 cells counting
        // it.
        assertEquals("更多", ((TextView) grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid)
                .findViewById(R.id.home_item_name)).getText().toString());
        assertTrue(grid.getAdapter().getCount() <= 12);

        int more = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(more, null, grid), more, more);
        assertEquals(AllItem.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
