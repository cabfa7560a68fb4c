/*
 * Opens services from AllItem's grid and home strip, and from Main's grid, with ServerRule's
 * server behind the requests. A service whose intent carries need_cas_st "1" leads to a getSt
 * request. The test reads that stored reply back through LoginHelper.getData and looks it up in
 * the server's tickets. A service without that flag starts its page within the click and leaves
 * getSt data empty. The last test follows a service with an empty address into H5Activity and
 * checks the failure toast.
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.common.LoginHelper;
import standin.ServerRule;
import standin.Ui;

import static com.lanmenix.easytong.ServicesTestSupport.click;
import static com.lanmenix.easytong.ServicesTestSupport.clickItem;
import static com.lanmenix.easytong.ServicesTestSupport.find;
import static com.lanmenix.easytong.ServicesTestSupport.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A service tapped in a grid opens its page, with a ticket where it needs one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class OpenServiceTest {
    private static final String GET_ST = "/eusp-unify-terminal/app-user/getSt";

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Builds AllItem and then calls ServicesTestSupport.frames, before any test looks up its
     * grids.
     */
    private AllItem open() {
        AllItem screen = Robolectric.buildActivity(AllItem.class).setup().get();
        frames();
        return screen;
    }

    @Test
    public void serviceOpensItsPageWithATicket() {
        ServicesTestSupport.signIn("20230001", "Abc12345");
        AllItem screen = open();
        RecyclerView grid = screen.findViewById(R.id.all_item_grid);

        click(grid, "校园卡充值");
        // peek leaves the intent in the queue, so the getNextStartedActivity below can still take
        // it.
        Ui.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://card.campus.example/app/recharge", page.getStringExtra("url"));
        assertEquals("1", page.getStringExtra("need_cas_st"));
        // H5Activity appends the ticket the server issued for this user.
        String ticket = new LoginHelper(screen).getData(GET_ST);
        // The server records each ticket it issues against the user it was issued for.
        assertEquals("20230001", rule.server.accounts.tickets.get(ticket));
    }

    @Test
    public void serviceWithoutTicketOpensAtOnce() {
        ServicesTestSupport.signIn("20230001", "Abc12345");
        AllItem screen = open();

        click(screen.findViewById(R.id.all_item_grid), "空闲教室");

        // No wait comes before this read: for a service without a ticket, the page has already
        // started by the time the click returns.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://jw.campus.example/m/room?free=1", page.getStringExtra("url"));
        // An empty getSt result shows that no ticket was requested for this service.
        assertEquals("", new LoginHelper(screen).getData(GET_ST));
    }

    /** Signed in, AllItem open with its home strip of five services loaded. */
    private AllItem openWithHomeStrip() {
        ServicesTestSupport.signIn("20230001", "Abc12345");
        AllItem screen = open();
        RecyclerView mainPage = screen.findViewById(R.id.all_item_main_page_app);
        // Waits until the home strip's adapter holds its five services.
        Ui.waitFor(() -> mainPage.getAdapter().getItemCount() == 5);
        return screen;
    }

    @Test
    public void homeStripIconOpensItsService() {
        AllItem screen = openWithHomeStrip();
        RecyclerView mainPage = screen.findViewById(R.id.all_item_main_page_app);
        frames();

        mainPage.getChildAt(0).performClick();
        Ui.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("http://card.campus.example/app/recharge",
                shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void ticketRefusedAfterLogoutShowsTheServersMessage() {
        AllItem screen = openWithHomeStrip();
        // Clearing the server's sessions makes the next ticket request fail as for a user who has
        // logged out. The toast reset means the count below only counts toasts that come after it.
        rule.server.accounts.sessions.clear();
        ShadowToast.reset();

        click(screen.findViewById(R.id.all_item_grid), "校园卡账单");
        Ui.waitFor(() -> ShadowToast.shownToastCount() > 0);

        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // With the ticket refused, no page is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void serviceWithoutAddressShowsTheFailureToast() {
        ServerRule.login("20230001", "Abc12345");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        GridView grid = main.findViewById(R.id.main_fragment_grid);
        Ui.waitFor(() -> find(grid, "校车时刻") != null);

        clickItem(grid, "校车时刻");
        Intent page = shadowOf(main).getNextStartedActivity();
        // The service has no address, so the url extra is empty.
        assertEquals("", page.getStringExtra("url"));
        ShadowToast.reset();
        // The page is built from that intent, and its setup shows the failure toast when the
        // address is empty.
        Robolectric.buildActivity(H5Activity.class, page).setup();

        assertEquals("数据获取失败，请重试！", ShadowToast.getTextOfLatestToast());
    }
}
