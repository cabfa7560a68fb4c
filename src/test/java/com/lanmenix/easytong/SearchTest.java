/*
 * Drives the Search screen through Robolectric against the server that ServerRule holds. Before
 * each test, ServicesTestSupport.signIn caches the login and the service lists the screen reads.
 * Typing into search_et fills search_lv with the services that match and that this user may see. A
 * tapped result opens H5Activity and is written to the searchHis table, which the next Search
 * shows in search_rv_his until the clear button empties both. Tapping a recommended chip fills the
 * same result list.
 */
package com.lanmenix.easytong;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.qinghailigong.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.DatabaseHelper;
import standin.ServerRule;
import standin.StandInServer;
import standin.Ui;

import static com.lanmenix.easytong.ServicesTestSupport.click;
import static com.lanmenix.easytong.ServicesTestSupport.clickItem;
import static com.lanmenix.easytong.ServicesTestSupport.frames;
import static com.lanmenix.easytong.ServicesTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Search services as you type, with the history kept on the phone and the recommended chips. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Supplies rule.server, whose routes, accounts and sessions the tests below read or replace.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Builds the activity through create, start and resume, then idles the main looper for 100 ms
     * so the lists lay out their first rows before any assertion.
     */
    private Search open() {
        Search screen = Robolectric.buildActivity(Search.class).setup().get();
        frames();
        return screen;
    }

    @Test
    public void findsByPartOfTheNameKeepsItInHistoryAndClearsIt() {
        ServicesTestSupport.signIn("20230001", "Abc12345");
        Search screen = open();
        ListView results = screen.findViewById(R.id.search_lv);

        ((EditText) screen.findViewById(R.id.search_et)).setText("查询");
        // The list is checked only once it is visible and holds rows; frames() then lays those
        // rows out so texts() can read them.
        Ui.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getCount() > 0);
        frames();
        // The teachers' salary service is not shown to a student.
        assertEquals(Arrays.asList("课表查询", "成绩查询"), texts(results));

        clickItem(results, "成绩查询");
        // Peeking leaves the started intent queued, so getNextStartedActivity below can still take
        // it.
        Ui.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(H5Activity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A new Search must show the tapped service in its history, so the tap was stored beyond
        // the first screen.
        Search again = open();
        RecyclerView history = again.findViewById(R.id.search_rv_his);
        assertEquals(Collections.singletonList("成绩查询"), texts(history));

        again.findViewById(R.id.search_ll_clear).performClick();
        frames();
        assertEquals(Collections.emptyList(), texts(history));
        // Clearing must empty the searchHis table as well as the visible list, so the query counts
        // the table's rows directly.
        assertEquals(0, new DatabaseHelper(again).getReadableDatabase()
                .query("searchHis", null, null, null, null, null, null).getCount());
    }

    @Test
    public void aKeywordWithoutMatchesHidesTheList() {
        ServicesTestSupport.signIn("20230001", "Abc12345");
        Search screen = open();
        ListView results = screen.findViewById(R.id.search_lv);
        EditText input = screen.findViewById(R.id.search_et);
        input.setText("校园卡");
        // This keyword first matches three services, so the list is known to be shown before the
        // next keyword hides it.
        Ui.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getCount() == 3);

        input.setText("食堂");

        Ui.waitFor(() -> results.getVisibility() == View.GONE);
    }

    @Test
    public void theSearchSendsTheLoginToken() {
        ServicesTestSupport.signIn("20230001", "Abc12345");
        // The current route is kept so that the wrapper can pass each call on to it after
        // recording the call's login_token.
        String path = "/tpi/eusp-terminal-management/api/v2/selectFroAppSearch";
        StandInServer.Route search = rule.server.routeAt(path);
        List<String> tokens = new CopyOnWriteArrayList<>();
        rule.server.route(path, call -> {
            tokens.add(call.param("login_token"));
            return search.handle(call);
        });
        ((EditText) open().findViewById(R.id.search_et)).setText("查询");
        Ui.waitFor(() -> !tokens.isEmpty());
        // The recorded token must map to this student's session on the server, so it is the token
        // that signIn obtained.
        assertEquals("20230001", rule.server.accounts.sessions.get(tokens.get(0)));
    }

    @Test
    public void aRecommendedChipSearchesTheServiceList() {
        ServicesTestSupport.signIn("20230001", "Abc12345");
        Search screen = open();
        RecyclerView recommended = screen.findViewById(R.id.search_rv_common);
        // The chips come in the order of the recommended services that signIn loaded.
        assertEquals(Arrays.asList("校园卡充值", "课表查询", "成绩查询", "失物招领"), texts(recommended));

        // No text is typed here: the chip tap alone must fill search_lv.
        click(recommended, "失物招领");
        frames();

        ListView results = screen.findViewById(R.id.search_lv);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(Collections.singletonList("失物招领"), texts(results));
    }
}
