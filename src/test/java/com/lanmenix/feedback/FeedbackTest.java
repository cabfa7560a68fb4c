/*
 * Drives the feedback screens with Robolectric against ServerRule's server. AdviceActivity writes
 * a suggestion or complaint with a category, text, pictures or a voice note. AdviceListActivity
 * lists one's own messages, or pending ones to handle, with search, paging and pull to refresh.
 * The detail, handle and comment screens show a message, reply to it and rate the reply, while
 * ServicesListActivity and its comment and detail screens complete and rate orders. The Type extra
 * picks the kind of form or list, as the checked titles show; helpers open screens with extras,
 * follow started activities, return their results and read rows straight from list adapters.
 */
package com.lanmenix.feedback;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.lanmenix.easytong.AccountLogin;
import com.lanmenix.qinghailigong.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.common.AppPrefs;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import in.srain.cube.views.ptr.PtrFrameLayout;
import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Complaints and suggestions, their handling and rating, and bus orders. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * The gateway base and paths that logIn uses to sign in and fetch the user info.
     */
    private static final String GATEWAY = "https://ecard.campus.example/tpi/";
    private static final String LOGIN = "/eusp-unify-terminal/app-user/login";
    private static final String USER_INFO = "/eusp-unify-terminal/app-user/userInfo";

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * ShadowMediaPlayer.MediaInfo(1000, 0) gives every source a 1000 ms duration and no
     * preparation delay.
     */
    @Before
    public void setUp() {
        // the device's media codecs: any recorded or received voice file can be played
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Logs 20230001 (account 100001) in as AccountLogin does: login, token, user info. */
    private void logIn() {
        LoginHelper helper = new LoginHelper(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(helper.postJson(GATEWAY, LOGIN, RequestBuilder.buildLogin(2, "20230001", "Abc12345")));
        // The gateway token is kept in AppPrefs, while the login token serves only the user-info
        // request below.
        AppPrefs.getInstance().setToken(helper.getDataValue(LOGIN, "gateway_token"));
        String loginToken = helper.getDataValue(LOGIN, "login_token");
        assertTrue(helper.getEncrypted(GATEWAY, USER_INFO, RequestBuilder.buildLoginTokenUnsigned(loginToken)));
        // Marks the cached session as logged in once all three steps have succeeded.
        helper.setLoggedIn(true);
    }

    /**
     * Creates, starts and resumes the activity with the given intent, then returns it.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Extras come as key, value pairs, so intent(X, "Type", "2") puts Type=2; an odd count throws
     * when it reads the missing value.
     */
    private static Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * Idles the main looper for 100 ms so that posted work and layout run.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds a fresh view from the adapter with no convertView, so it reflects the adapter's
     * current data even for rows that are not laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Whether the list has a first row and it shows the text. */
    private static boolean firstRowShows(ListView list, int id, String text) {
        // The count must be above 1 because each adapter counts one row more than its messages, as
        // the rows + 1 in scrollToEnd shows.
        return list.getAdapter().getCount() > 1 && text.equals(rowText(list, 0, id));
    }

    private static void clickRow(ListView list, int position) {
        // The position also serves as the item id.
        list.performItemClick(row(list, position), position, position);
    }

    /** Waits for the screen's list to hold rows. */
    private static ListView listOf(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        // Waits until the adapter holds at least one message row beyond its extra one.
        Ui.waitFor(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    /** The screen the activity started, run with the extras it passed; its result goes back. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Peeking leaves the intent queued, and the new screen is built from that very intent, so
        // it gets the same extras.
        Intent started = shadowOf(from).peekNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return start(screen, started);
    }

    /** Scrolls the list to its last row until it holds the given number of rows. */
    private static void scrollToEnd(ListView list, int rows) {
        Ui.waitFor(() -> {
            // Selecting count - 2, the last message row, scrolls to the end; the loop repeats
            // until the adapter holds rows messages plus its extra row, so 22 messages need a
            // count of 23.
            list.setSelection(list.getAdapter().getCount() - 2);
            settle();
            return list.getAdapter().getCount() == rows + 1;
        });
    }

    private static void search(Activity screen, String text) {
        // The search bar is shown only after bt_search is clicked.
        screen.findViewById(R.id.bt_search).performClick();
        assertTrue(shown(screen, R.id.search_layout));
        EditText search = screen.findViewById(R.id.et_search);
        search.setText(text);
        // The search is sent through the editor action, as the keyboard's search key would send
        // it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Holds the view pressed for the given time, as a finger does. */
    private static void hold(View view, long millis) {
        // Sends down, runs the looper for millis, then sends up, so the press lasts that long on
        // the screen's clock.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void returnResult(Activity from, Activity to) {
        // Takes the intent from the started-for-result queue and delivers the finished screen's
        // result code and data to the caller.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    private static void rate(Activity screen, int faceId, String comment) {
        screen.findViewById(faceId).performClick();
        ((EditText) screen.findViewById(R.id.et_multi_input)).setText(comment);
        screen.findViewById(R.id.submit_btn).performClick();
    }

    private static Uri pictureFile() throws Exception {
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 40 by 30 bitmap as a PNG at quality 100 to a temp file; the file's Uri is
            // returned as the result of an album pick.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** A complaint with a category, text and an album picture is sent and listed as mine. */
    @Test
    public void complaintWithTextAndPictureIsListedAsMine() throws Exception {
        logIn();
        // Type 2 opens the complaint form, whose title the next line checks.
        AdviceActivity advice = start(AdviceActivity.class, intent(AdviceActivity.class, "Type", "2"));
        assertEquals("我要吐槽", text(advice, R.id.title_second_text));
        RecyclerView types = advice.findViewById(R.id.type);
        // The six categories load from the server, and settle() lays them out so that the holder
        // at position 1 exists.
        Ui.waitFor(() -> types.getAdapter().getItemCount() == 6);
        settle();
        // The category at position 1 is the one the detail screen later shows as 食堂.
        types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.my_deal_filter_item_cb).performClick();
        ((EditText) advice.findViewById(R.id.et_sendmessage)).setText("澡堂热水不稳定");

        GridView pictures = advice.findViewById(R.id.sgv_pics);
        // Tapping cell 0 opens a chooser dialog, and its item 1 starts ACTION_PICK for the album.
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(advice).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(advice).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureFile()));
        // One picked picture brings the grid's count to 2.
        assertEquals(2, pictures.getAdapter().getCount());

        advice.findViewById(R.id.btn_submit).performClick();
        Ui.waitFor(advice::isFinishing);
        assertEquals("吐槽提交成功", ShadowToast.getTextOfLatestToast());

        AdviceListActivity mine = start(AdviceListActivity.class, intent(AdviceListActivity.class, "Type", "2"));
        ListView list = listOf(mine, R.id.lv_advice);
        assertEquals("澡堂热水不稳定", rowText(list, 0, R.id.advice_item_content));
        assertEquals("未处理", rowText(list, 0, R.id.has_handle));
        clickRow(list, 0);
        AdviceDetailActivity detail = follow(mine, AdviceDetailActivity.class);
        Ui.waitFor(() -> "食堂".equals(text(detail, R.id.tv_type)));
        assertTrue(shown(detail, R.id.advice_img_layout));
        // The detail holds the one picture that was sent.
        assertEquals(1, ((GridView) detail.findViewById(R.id.advice_pics)).getAdapter().getCount());
        // A complaint leaves anonymity unchecked, whereas the Type 1 form below forces it checked
        // and disabled.
        assertFalse(((CheckBox) detail.findViewById(R.id.cb_anonymous)).isChecked());
    }

    /** With no category chosen the app refuses to send. */
    @Test
    public void complaintWithoutCategoryIsRefused() {
        // No logIn happens here: the category check refuses the send before any request.
        AdviceActivity advice = start(AdviceActivity.class, intent(AdviceActivity.class, "Type", "1"));
        CheckBox anonymous = advice.findViewById(R.id.cb_anonymous);
        assertTrue(anonymous.isChecked() && !anonymous.isEnabled());
        ((EditText) advice.findViewById(R.id.et_sendmessage)).setText("建议延长图书馆开放时间");
        advice.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
        assertFalse(advice.isFinishing());
        // The submit button stays enabled, so the user can retry after choosing a category.
        assertTrue(advice.findViewById(R.id.btn_submit).isEnabled());
    }

    /** A voice note too short, recorded over a kept one, leaves no voice note to play or send. */
    @Test
    public void shortVoiceNoteOverAKeptOneLeavesNone() {
        // Granting RECORD_AUDIO up front keeps a permission prompt from interrupting the press.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AdviceActivity advice = start(AdviceActivity.class, intent(AdviceActivity.class, "Type", "1"));
        View talk = advice.findViewById(R.id.btn_press_to_speak);
        // A 1500 ms press keeps a note and shows its play bar; the 300 ms press after it is too
        // short and also removes the kept note.
        hold(talk, 1500);
        assertTrue(shown(advice, R.id.ll_record_play));
        hold(talk, 300);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(advice, R.id.ll_record_play));
    }

    /** An interrupted permission request gives no results; each screen stays open. */
    @Test
    public void interruptedPermissionRequestLeavesTheScreensOpen() {
        Activity[] screens = {start(AdviceActivity.class, intent(AdviceActivity.class, "Type", "1")),
                start(AdviceDetailActivity.class, intent(AdviceDetailActivity.class, "Type", "2", "MessageNum", "FK0001")),
                start(HandleDetailActivity.class, intent(HandleDetailActivity.class, "MessageNum", "FK0003"))};
        for (Activity screen : screens) {
            // Request code 4 with empty arrays is what Android delivers when a permission request
            // is interrupted.
            screen.onRequestPermissionsResult(4, new String[0], new int[0]);
            assertFalse(screen.isFinishing());
        }
    }

    /** My suggestions, then a search over my messages. */
    @Test
    public void searchFindsMyMessagesByText() {
        logIn();
        AdviceListActivity mine = start(AdviceListActivity.class, intent(AdviceListActivity.class, "Type", "1"));
        assertEquals("我的建议", text(mine, R.id.title_second_text));
        ListView list = listOf(mine, R.id.lv_advice);
        assertEquals("建议图书馆增加无线网络热点", rowText(list, 0, R.id.advice_item_content));

        search(mine, "食堂");
        // A count of 2 means one matching message plus the extra row.
        Ui.waitFor(() -> list.getAdapter().getCount() == 2
                && firstRowShows(list, R.id.advice_item_content, "二食堂的饭菜太咸了"));
        assertEquals("已通知食堂调整口味", rowText(list, 0, R.id.handled_result));
    }

    /** A teacher with no suggestions pulls the empty list to refresh; the refresh ends. */
    @Test
    public void refreshOfAnEmptyListEnds() {
        // The result of the first login is not asserted; its reset_pwd_token lets resetPwd set
        // New12345, after which ServerRule.login signs in.
        LoginHelper helper = new LoginHelper(Robolectric.buildActivity(Activity.class).setup().get());
        helper.postJson(GATEWAY, LOGIN, RequestBuilder.buildLogin(2, "20230002", "Old12345"));
        assertTrue(helper.postJson(GATEWAY, "/eusp-unify-terminal/app-user/resetPwd", RequestBuilder.resetPasswordJson(
                "New12345", "New12345", helper.getDataValue(LOGIN, "reset_pwd_token"))));
        ServerRule.login("20230002", "New12345");
        AdviceListActivity mine = start(AdviceListActivity.class, intent(AdviceListActivity.class, "Type", "1"));
        // An empty list is reported by a toast, not by a row.
        Ui.waitFor(() -> "暂无记录".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast makes the next wait see only the toast from the refresh.
        ShadowToast.reset();
        PtrFrameLayout refresh = mine.findViewById(R.id.advice_list_refresh_layout);
        // animations off: on the paused test looper the header's scroll would never end
        refresh.setDurationToCloseHeader(0);
        refresh.autoRefresh();
        Ui.waitFor(() -> "暂无记录".equals(ShadowToast.getTextOfLatestToast()));
        // One more second lets the header close before isRefreshing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(refresh.isRefreshing());
    }

    /** After a second page of complaints a search starts at its own first page and goes on with its own. */
    @Test
    public void searchAfterMorePagesShowsOnlyItsOwnPages() {
        logIn();
        LoginHelper helper = new LoginHelper(Robolectric.buildActivity(Activity.class).setup().get());
        // Even i posts type 1 with the 操场灯 text and odd i posts type 2 with 宿舍门; each text ends in
        // i, so no two are equal.
        for (int i = 0; i < 42; i++) {
            // 21 suggestions on the sports ground, 21 complaints on the dormitory doors
            assertTrue(helper.postLegacyTo("https://tc.campus.example/tcxt_web_app/", "InsertSpitMessage",
                    RequestBuilder.buildInsertSpitMessage(i % 2 == 0 ? "1" : "2", "6", "[]", "0",
                            (i % 2 == 0 ? "操场灯" : "宿舍门") + i, "1", "100001")));
        }
        AdviceListActivity mine = start(AdviceListActivity.class, intent(AdviceListActivity.class, "Type", "2"));
        ListView list = listOf(mine, R.id.lv_advice);
        // Scrolls until the list holds 22 rows, the state the search then starts from.
        scrollToEnd(list, 22);
        search(mine, "操场");
        Ui.waitFor(() -> list.getAdapter().getCount() > 1 && rowText(list, 0, R.id.advice_item_content).startsWith("操场灯"));
        // The 21 matches need paging too, and every row must start with 操场灯, so no row from the
        // earlier list survives the search.
        scrollToEnd(list, 21);
        for (int i = 0; i < 21; i++) {
            assertTrue(rowText(list, i, R.id.advice_item_content).startsWith("操场灯"));
        }
    }

    /** A handled message shows the reply and is rated; the rating then shows. */
    @Test
    public void handledMessageIsRatedOnce() {
        logIn();
        Intent open = intent(AdviceDetailActivity.class, "Type", "2", "MessageNum", "FK0001");
        AdviceDetailActivity detail = start(AdviceDetailActivity.class, open);
        Ui.waitFor(() -> "已通知食堂调整口味".equals(text(detail, R.id.handled_msg)));
        // This message has no voice note, so the play bar is hidden; it is not rated yet, so the
        // rate button shows.
        assertFalse(shown(detail, R.id.play_layout));
        assertTrue(shown(detail, R.id.comment_tv));
        detail.findViewById(R.id.comment_tv).performClick();
        CommentActivity comment = follow(detail, CommentActivity.class);

        rate(comment, R.id.rb_satisfaction, "处理及时");
        Ui.waitFor(comment::isFinishing);
        // The finished comment screen's result goes back to the detail, which then shows the
        // rating and hides the button.
        returnResult(detail, comment);
        settle();
        assertTrue(shown(detail, R.id.com_Layout));
        assertEquals("处理及时", text(detail, R.id.content_tv));
        assertFalse(shown(detail, R.id.comment_tv));

        // A new detail opened with the same intent must show the rating without any local result.
        AdviceDetailActivity again = start(AdviceDetailActivity.class, open);
        Ui.waitFor(() -> shown(again, R.id.com_Layout));
        assertEquals("处理及时", text(again, R.id.content_tv));
        assertFalse(shown(again, R.id.comment_tv));
    }

    /** A rating with no face chosen is refused before it is sent, and the screen says why. */
    @Test
    public void ratingWithoutFaceIsRefused() {
        logIn();
        // The order extra is a HashMap holding OrderNum BO0002.
        Intent order = intent(ServiceCommentActivity.class).putExtra("serviceComment", new HashMap<>(Map.of("OrderNum", "BO0002")));
        for (Activity screen : new Activity[]{start(CommentActivity.class, intent(CommentActivity.class, "messageNum", "FK0001")),
                start(ServiceCommentActivity.class, order)}) {
            // The reset runs once per screen, so each check sees the toast from its own click.
            ShadowToast.reset();
            ((EditText) screen.findViewById(R.id.et_multi_input)).setText("还行");
            screen.findViewById(R.id.submit_btn).performClick();
            assertEquals("请选择满意度", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
    }

    /** A handler opens a pending message, sees who wrote it, and replies. */
    @Test
    public void handlerRepliesToPendingMessage() {
        logIn();
        AdviceListActivity pending = start(AdviceListActivity.class, intent(AdviceListActivity.class, "Type", "3"));
        assertEquals("我的处理", text(pending, R.id.title_second_text));
        ListView list = pending.findViewById(R.id.lv_advice);
        // A count of 2 means one pending message plus the extra row.
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("三号楼路灯坏了", rowText(list, 0, R.id.advice_item_content));
        assertEquals("未处理", rowText(list, 0, R.id.has_handle));
        clickRow(list, 0);
        HandleDetailActivity handle = follow(pending, HandleDetailActivity.class);
        Ui.waitFor(() -> "李四".equals(text(handle, R.id.acc_name)));
        assertEquals("后勤", text(handle, R.id.tv_type));

        // The first submit carries no text and must be refused; the second carries the reply.
        handle.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入处理意见", ShadowToast.getTextOfLatestToast());
        ((EditText) handle.findViewById(R.id.et_sendmessage)).setText("已安排维修");
        handle.findViewById(R.id.btn_submit).performClick();
        Ui.waitFor(handle::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        returnResult(pending, handle);
        // Once the result is returned the list reloads, and its first row turns handled and shows
        // the reply.
        Ui.waitFor(() -> firstRowShows(list, R.id.has_handle, "已处理"));
        assertEquals("已安排维修", rowText(list, 0, R.id.handled_result));
    }

    /** An order in progress is completed, then rated; a second rating is refused. */
    @Test
    public void orderIsCompletedThenRatedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // logged in on the login screen, which fetches the card holder's info
        AccountLogin login = start(AccountLogin.class, intent(AccountLogin.class));
        ((CheckBox) login.findViewById(R.id.account_login_cb_privacy)).setChecked(true);
        ((EditText) login.findViewById(R.id.account_login_usr_name)).setText("20230001");
        ((EditText) login.findViewById(R.id.account_login_password)).setText("Abc12345");
        // Logging in through AccountLogin also caches the card holder's info; the wait ends once
        // the GetAccInfoByPercode pref names account 100001.
        login.findViewById(R.id.account_login_bt).performClick();
        Ui.waitFor(() -> new LoginHelper(login).getDefaultPref("GetAccInfoByPercode").contains("100001"));
        ServicesListActivity orders = start(ServicesListActivity.class, new Intent(app, ServicesListActivity.class));
        ListView list = listOf(orders, R.id.lv_services);
        // The first order is in progress, so its row button offers completion.
        assertEquals("进行中", rowText(list, 0, R.id.tv_service_state));
        TextView button = row(list, 0).findViewById(R.id.btn_item);
        assertEquals("完成", button.getText().toString());
        button.performClick();
        Ui.waitFor(() -> firstRowShows(list, R.id.tv_service_state, "已完成"));

        // The row is rebuilt from the adapter after completion, so its button now reads 评价.
        button = row(list, 0).findViewById(R.id.btn_item);
        assertEquals("评价", button.getText().toString());
        button.performClick();
        // Kept before follow so that the same rating intent can open a second rating screen at the
        // end.
        Intent rating = shadowOf(orders).peekNextStartedActivity();
        ServiceCommentActivity comment = follow(orders, ServiceCommentActivity.class);
        rate(comment, R.id.rb_fabulous, "司机很准时");
        Ui.waitFor(comment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        returnResult(orders, comment);
        Ui.waitFor(() -> firstRowShows(list, R.id.tv_service_state, "已评价"));
        // A rated order shows no action button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_item).getVisibility());

        clickRow(list, 0);
        ServiceDetailActivity detail = follow(orders, ServiceDetailActivity.class);
        assertEquals("超赞", text(detail, R.id.tv_satisfaction));
        assertEquals("司机很准时", text(detail, R.id.tv_comment));

        // A second rating of the same order is refused with a toast, and the screen stays open.
        ServiceCommentActivity twice = start(ServiceCommentActivity.class, rating);
        rate(twice, R.id.rb_general, "再评一次");
        Ui.waitFor(() -> "该订单已评价".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(twice.isFinishing());
    }
}
