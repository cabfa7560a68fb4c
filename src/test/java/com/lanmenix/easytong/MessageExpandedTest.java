/*
 * Exercises the MessageExpanded list against the rule's server after logging in. Each test opens
 * the list with a title, message type and app id, waits until rows load, then scrolls, clicks or
 * injects JPush broadcasts and checks row titles, the server's read flag, the badge count and
 * started activities. Positions passed to the list are offset by its header views, and rows()
 * leaves out headers and footers. The badge is read from the latest badge-update broadcast the
 * application sent.
 */
package com.lanmenix.easytong;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.lanmenix.qinghailigong.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.common.AppPrefs;
import app.push.BadgeManager;
import cn.jpush.android.api.JPushInterface;
import com.lanmenix.easytong.jpush.MyJPushReceiver;
import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageExpandedTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private Application app;
    private MessageExpanded activity;
    private ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ServerRule.login("20230001", "Abc12345");
    }

    /** Opens a category's list as the message tab does. */
    private void open(String title, String appId) {
        open(title, "1", appId);
    }

    private void open(String title, String messageType, String appId) {
        Intent intent = new Intent(app, MessageExpanded.class)
                .putExtra("Title", title).putExtra("messageType", messageType).putExtra("appId", appId);
        activity = Robolectric.buildActivity(MessageExpanded.class, intent).setup().get();
        list = activity.findViewById(R.id.message_expanded_list);
    }

    /**
     * Counts data rows only: for example, getCount 12 with one header and one footer gives 10.
     */
    private int rows() {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The title shown in row i. */
    private String title(int i) {
        // Shifts i past the header views, and a null convertView makes the adapter build a fresh
        // row.
        View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(R.id.message_expanded_item_title)).getText().toString();
    }

    /**
     * Finds a server message by its collet_id and fails the test with that id if none matches.
     */
    private JsonObject serverMessage(String id) {
        for (int i = 0; i < rule.server.messages.messages.size(); i++) {
            JsonObject message = rule.server.messages.messages.get(i).getAsJsonObject();
            if (id.equals(message.get("collet_id").getAsString())) {
                return message;
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Scans newest-first so the latest badge update wins; -1 means none was sent or it carried no
     * count.
     */
    private int badge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BadgeManager.ACTION_BADGE_COUNT_UPDATE.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    private void scrollToEnd() {
        list.setSelection(list.getCount() - 1);
        // The listener is called by hand with the last three of getCount items visible, the
        // position expected to request the next page.
        shadowOf(list).getOnScrollListener().onScroll(list, list.getCount() - 3, 3, list.getCount());
    }

    @Test
    public void listPagesThroughMessagesAndOpeningAnUnreadOneMarksItRead() {
        // Starting the badge at 9 lets opening one unread message show as a drop to 8.
        BadgeManager.getInstance(app).updateCount(9);
        open("通知公告", "101");
        // The first page holds 10 messages newest first; one scroll brings the last 2 for 12.
        Ui.waitFor(() -> rows() == 10);
        assertEquals("第12期校园通知", title(0));
        assertEquals("第3期校园通知", title(9));

        scrollToEnd();
        Ui.waitFor(() -> rows() == 12);
        assertEquals("第1期校园通知", title(11));

        // Header count as position is the first data row; the click must mark m012 read on the
        // server, lower the badge and open H5Activity with the message url.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Ui.waitFor(() -> "1".equals(serverMessage("m012").get("is_read").getAsString()));
        assertEquals(8, badge());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://news.campus.example/notice/12.html", started.getStringExtra("url"));

        // A message already read changes nothing on the server or the badge when opened again.
        list.performItemClick(null, list.getHeaderViewsCount() + 11, 0);
        assertEquals(8, badge());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() {
        open("通知公告", "101");
        Ui.waitFor(() -> rows() == 10);
        // Port 1 on localhost makes the next page request fail; the footer, the last adapter view,
        // must then leave the loading text.
        AppPrefs.getInstance().setServerAddress("http://127.0.0.1:1");
        scrollToEnd();
        TextView footer = (TextView) list.getAdapter().getView(list.getCount() - 1, null, list);
        Ui.waitFor(() -> !activity.getString(R.string.loading).equals(footer.getText().toString()));

        // Scrolling again after restoring the address must fetch that same page, so the failed
        // page was not counted as loaded.
        AppPrefs.getInstance().setServerAddress(rule.server.address());
        scrollToEnd();
        Ui.waitFor(() -> rows() == 12);
        assertEquals("第1期校园通知", title(11));
    }

    @Test
    public void messageNeedingATicketAsksForItFirst() {
        // Opening this category's first message must issue exactly one ticket on the server and
        // pass need_cas_st as 1 along with the url.
        open("一卡通", "102");
        Ui.waitFor(() -> rows() == 2);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Ui.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://ecard.campus.example/h5/recharge", started.getStringExtra("url"));
        assertEquals("1", started.getStringExtra("need_cas_st"));
        assertEquals(1, rule.server.accounts.tickets.size());
    }

    private void push(String appId, String title) {
        // appId picks the category the push belongs to; every push here reuses collect id m900.
        String extra = "{\"appId\":\"" + appId + "\",\"messageCollectId\":\"m900\",\"messageTitle\":\"" + title
                + "\",\"message\":\"正文\",\"deptName\":\"教务处\",\"pushTime\":\"2024-06-01 10:00:00\"}";
        // setClass sends the broadcast straight to MyJPushReceiver, and idling the main looper
        // lets it finish before the caller asserts.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setClass(app, MyJPushReceiver.class)
                .putExtra(JPushInterface.EXTRA_MESSAGE, title).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pushedMessageAppearsAtTheTopOfTheOpenList() {
        open("通知公告", "101");
        Ui.waitFor(() -> rows() == 10);
        push("101", "期末考试安排");
        assertEquals(11, rows());
        assertEquals("期末考试安排", title(0));
    }

    @Test
    public void anAppealInTheRowOfAReadMessageShowsItsStatus() {
        open("我的诉求", "2", "201");
        Ui.waitFor(() -> rows() == 2);
        push("201", "诉求已回复");
        // Clicking the pushed message at the top marks it read before its view is recycled for the
        // row below.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);

        // The list hands the row of the pushed message, now read, to the appeal below it.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_expanded_read_status).getVisibility());
    }

    @Test
    public void pushedMessageOfAnotherCategoryStaysOut() {
        open("通知公告", "101");
        Ui.waitFor(() -> rows() == 10);
        // A push for category 102 while 101 is open must leave the rows untouched.
        push("102", "一卡通消费提醒");
        assertEquals(10, rows());
        assertEquals("第12期校园通知", title(0));
    }
}
