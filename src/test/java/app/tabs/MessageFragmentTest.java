/*
 * Attaches MessageFragment to a plain FragmentActivity after a login on the rule's server, then
 * reads each ViewPager page's ListView as strings of title and unread count. The tests check the
 * categories shown, the screen a tap opens with its extras, row reuse, and what an expired token
 * does. The lists fill after the server answers, so each check first waits for the expected row
 * count.
 */
package app.tabs;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanmenix.easytong.AccountLogin;
import com.lanmenix.easytong.MessageExpanded;
import com.lanmenix.qinghailigong.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.common.AppPrefs;
import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private FragmentActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        // Logging in before each test gives the fragment a valid token;
        // expiredLoginOpensTheLoginScreen replaces it before opening the tab.
        ServerRule.login("20230001", "Abc12345");
    }

    private void openTab() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its pager can be looked up on the next line.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MessageFragment()).commitNow();
        pager = activity.findViewById(R.id.message_pager);
    }

    private ListView page(int position) {
        // Pages are found by their position tag; a page not yet created gives null.
        View page = pager.findViewWithTag(position);
        return page == null ? null : page.findViewById(R.id.messages_lv);
    }

    /** Each row of a page as "title unread", the unread part empty when the badge is hidden. */
    private List<String> rows(int position) {
        List<String> rows = new ArrayList<>();
        ListView list = page(position);
        // The null check in the loop condition turns a missing page into an empty list, so waitFor
        // can poll before the page exists. Only rows laid out as children are read.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View dot = row.findViewById(R.id.messages_category_unread);
            // A row with a visible badge reads like "title 8"; a hidden badge leaves "title " with
            // a trailing space.
            String unread = dot.getVisibility() == View.VISIBLE
                    ? ((TextView) dot.findViewById(R.id.tv_un_read)).getText().toString() : "";
            rows.add(((TextView) row.findViewById(R.id.messages_category_title)).getText() + " " + unread);
        }
        return rows;
    }

    @Test
    public void tabListsCategoriesWithUnreadCountsAndOpensOne() {
        openTab();
        Ui.waitFor(() -> rows(0).size() == 3);
        // The trailing space after the third title means its unread badge is hidden.
        assertEquals("[通知公告 8, 一卡通 1, 财务处 ]", rows(0).toString());

        // The second page holds the appeal categories.
        activity.findViewById(R.id.message_tab_appeal).performClick();
        Ui.waitFor(() -> rows(1).size() == 1);
        assertEquals("[我的诉求 1]", rows(1).toString());

        activity.findViewById(R.id.message_tab_notice).performClick();
        ListView list = page(0);
        // Tapping row 0 of the first page starts MessageExpanded with the category's title,
        // application id and message type as extras.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageExpanded.class.getName(), started.getComponent().getClassName());
        assertEquals("通知公告", started.getStringExtra("Title"));
        assertEquals("101", started.getStringExtra("appId"));
        assertEquals("1", started.getStringExtra("messageType"));
    }

    @Test
    public void aRowHandedFromAnEmptyCategoryShowsTheLatestTitle() {
        openTab();
        Ui.waitFor(() -> rows(0).size() == 3);
        ListView list = page(0);
        // 财务处 has no message, so its row hides the title line; the list reuses it for 通知公告.
        View row = list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.messages_category_content).getVisibility());
    }

    @Test
    public void expiredLoginOpensTheLoginScreen() {
        AppPrefs.getInstance().setToken("expired");
        openTab();
        Ui.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AccountLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the refusal, the first page lists no rows.
        assertEquals("[]", rows(0).toString());
    }
}
