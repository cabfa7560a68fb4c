package com.lanmenix.easytong;

import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private Main main;

    @Before
    public void setUp() {
        rule.login("20230001", "Abc12345");
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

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
        Ui.waitFor(main::isFinishing);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("APK 1.3.0", new String(Files.readAllBytes(new File(main.getExternalCacheDir(), "lzu.apk").toPath())));
    }

    @Test
    public void homeTabShowsTheServersBannersNewsAndServices() {
        RollPagerView banners = main.findViewById(R.id.roll_view_pager);
        AutoRollNews news = main.findViewById(R.id.main_fg_rolling_news);
        GridView grid = main.findViewById(R.id.main_fragment_grid);
        Ui.waitFor(() -> news.getChildCount() == 3 && grid.getAdapter().getCount() > 1
                && ((ViewPager) banners.getChildAt(0)).getAdapter() != null
                && ((ViewPager) banners.getChildAt(0)).getAdapter().getCount() == 2);
        assertEquals("我校在全省大学生创新大赛中获佳绩", ((TextView) news.getChildAt(0).findViewById(R.id.tv1)).getText().toString());
        assertEquals("更多", ((TextView) grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid)
                .findViewById(R.id.home_item_name)).getText().toString());
        assertTrue(grid.getAdapter().getCount() <= 12);
    }
}
