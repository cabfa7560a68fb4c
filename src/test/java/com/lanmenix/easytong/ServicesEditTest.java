/*
 * Exercises ServicesEdit, which edits the signed-in user's home grid of services in the
 * DragGridView service_edit_grid_select. The add button on a row of service_edit_used appends that
 * service and hides the button, and a cell's delete button removes the cell. A long press followed
 * by a drag moves a cell, and service_edit_confirm saves the grid order to the server and
 * finishes. Each test signs in as 20230001 through open(), then compares the grid texts and the
 * ids the server stored for that account.
 */
package com.lanmenix.easytong;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.DragGridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.ServerRule;
import standin.Ui;

import static com.lanmenix.easytong.ServicesTestSupport.frames;
import static com.lanmenix.easytong.ServicesTestSupport.inRow;
import static com.lanmenix.easytong.ServicesTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Edit the home services: add, remove, drag to reorder (at most 11), save. */
@RunWith(RobolectricTestRunner.class)
public class ServicesEditTest {
    /**
     * The six services on 20230001's home grid before any edit, in grid order.
     */
    private static final String[] HOME = {"校园卡充值", "校园卡账单", "课表查询", "成绩查询", "宿舍报修", "校车时刻"};

    @Rule
    public ServerRule rule = new ServerRule();

    private ServicesEdit open() {
        ServicesTestSupport.signIn("20230001", "Abc12345");
        ServicesEdit screen = Robolectric.buildActivity(ServicesEdit.class).setup().get();
        frames();
        return screen;
    }

    /**
     * Finds the row showing name by walking up from its text to the first ancestor that holds the
     * add button, then clicks that button.
     */
    private void add(ServicesEdit screen, String name) {
        inRow(screen.findViewById(R.id.service_edit_used), name, R.id.item_service_all_add).performClick();
        frames();
    }

    /**
     * Waits for the screen to finish; the last test shows that a refused save leaves it open.
     */
    private void save(ServicesEdit screen) {
        screen.findViewById(R.id.service_edit_confirm).performClick();
        Ui.waitFor(screen::isFinishing);
    }

    @Test
    public void addsAndRemovesServicesAndSavesThemOnTheServer() {
        ServicesEdit screen = open();
        View grid = screen.findViewById(R.id.service_edit_grid_select);
        assertEquals(Arrays.asList(HOME), texts(grid));

        add(screen, "考试安排");
        View addButton = inRow(screen.findViewById(R.id.service_edit_used), "考试安排", R.id.item_service_all_add);
        assertEquals(View.GONE, addButton.getVisibility());
        inRow(grid, "校园卡充值", R.id.my_service_item_delete).performClick();
        frames();

        assertEquals(Arrays.asList("校园卡账单", "课表查询", "成绩查询", "宿舍报修", "校车时刻", "考试安排"), texts(grid));
        save(screen);
        // The saved ids follow the grid order one to one: 101, the removed first service, is gone,
        // and 203, the added one, comes last.
        assertEquals(Arrays.asList("102", "201", "202", "301", "303", "203"), rule.server.services.homes.get("20230001"));
    }

    @Test
    public void aTwelfthServiceIsRefused() {
        ServicesEdit screen = open();
        // The six home services plus these five make eleven, the limit.
        for (String name : new String[]{"校园卡挂失", "电费缴纳", "考试安排", "空闲教室", "失物招领"}) {
            add(screen, name);
        }
        DragGridView grid = screen.findViewById(R.id.service_edit_grid_select);
        assertEquals(11, grid.getCount());

        add(screen, "图书馆座位");

        assertEquals("首页只显示11个应用，请调整", ShadowToast.getTextOfLatestToast());
        assertEquals(11, grid.getCount());
        assertFalse(texts(grid).contains("图书馆座位"));
    }

    @Test
    public void draggingAServiceReordersTheSavedGrid() {
        ServicesEdit screen = open();
        DragGridView grid = screen.findViewById(R.id.service_edit_grid_select);
        View first = grid.getChildAt(0);
        View third = grid.getChildAt(2);

        // A long press picks the first service up; the finger then moves onto the third and lets go.
        grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
        // The centre of the third cell, in the grid's coordinates, is where the dragged item is
        // dropped.
        float x = third.getLeft() + third.getWidth() / 2f;
        float y = third.getTop() + third.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The move and the release 10 ms later are sent at the same point, so the drop lands on
        // the third cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        frames();

        // Dropped at index 2, the first service moves there and the two services after it each
        // shift up one place.
        assertEquals(Arrays.asList("校园卡账单", "课表查询", "校园卡充值", "成绩查询", "宿舍报修", "校车时刻"), texts(grid));
        save(screen);
        // Id 101 now sits third among the saved ids, matching the new order.
        assertEquals(Arrays.asList("102", "201", "101", "202", "301", "303"), rule.server.services.homes.get("20230001"));
    }

    @Test
    public void aSaveRefusedByTheServerKeepsTheScreenOpen() {
        ServicesEdit screen = open();
        // With every session gone, the server rejects the save as a stale login.
        rule.server.accounts.sessions.clear();

        screen.findViewById(R.id.service_edit_confirm).performClick();
        Ui.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(screen.isFinishing());
        // Nothing is stored for the account, so the refusal left the home grid unsaved.
        assertEquals(null, rule.server.services.homes.get("20230001"));
    }
}
