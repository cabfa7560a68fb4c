/*
 * Signs in, opens AllItem and checks its category tabs and the service grid with its headers. It
 * also checks that the recently used grid fills after a service is clicked, and which screens the
 * search and edit buttons start. The qualifiers fix the window at 400 by 900 dp, so the grids have
 * a known size.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.qinghailigong.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.ServerRule;
import standin.Ui;

import static com.lanmenix.easytong.ServicesTestSupport.click;
import static com.lanmenix.easytong.ServicesTestSupport.frames;
import static com.lanmenix.easytong.ServicesTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All services with their category tabs, the recently used ones and the home strip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class AllItemTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void showsTheServersCategoriesAndRecentlyUsed() {
        ServicesTestSupport.signIn("20230001", "Abc12345");
        ActivityController<AllItem> controller = Robolectric.buildActivity(AllItem.class).setup();
        AllItem screen = controller.get();
        RecyclerView mainPage = screen.findViewById(R.id.all_item_main_page_app);
        GridView used = screen.findViewById(R.id.all_item_used);
        // Waiting for five items on the home strip lets the asynchronous loading finish before the
        // tabs and grid are read.
        Ui.waitFor(() -> mainPage.getAdapter().getItemCount() == 5);
        frames();

        assertEquals(Arrays.asList("校园卡", "教学服务", "生活服务", "办事大厅"),
                texts(screen.findViewById(R.id.all_item_rg_tab)));
        RecyclerView grid = screen.findViewById(R.id.all_item_grid);
        // A student sees 15 of the 16 services (one is for teachers) under 4 headers.
        assertEquals(19, grid.getAdapter().getItemCount());
        assertTrue(texts(grid).containsAll(Arrays.asList("教学服务", "课表查询", "成绩查询")));
        // No service has been used yet, so the recently used grid starts empty.
        assertEquals(0, used.getCount());

        click(grid, "成绩查询");
        // The click must be logged on the server before the list is read again.
        Ui.waitFor(() -> rule.server.services.serviceLog.size() == 1);
        // Pausing and resuming the screen makes it read the recently used list again, which then
        // holds the clicked service.
        controller.pause().resume();
        Ui.waitFor(() -> used.getCount() == 1);
        frames();

        assertEquals(Arrays.asList("成绩查询"), texts(used));
    }

    @Test
    public void searchAndEditOpenTheirScreensAndSearchIsLogged() {
        ServicesTestSupport.signIn("20230001", "Abc12345");
        AllItem screen = Robolectric.buildActivity(AllItem.class).setup().get();

        screen.findViewById(R.id.all_item_search).performClick();
        // The search button starts Search at once; the log entry for it arrives later, hence the
        // wait below.
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(Search.class.getName(), search.getComponent().getClassName());
        // A logged-in user's search is logged as a use of the search screen.
        Ui.waitFor(() -> rule.server.home.events.contains("all_search"));

        screen.findViewById(R.id.all_item_edit).performClick();
        assertEquals(ServicesEdit.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
