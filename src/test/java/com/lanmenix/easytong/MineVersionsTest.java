/*
 * Walks from About to VersionList, to one VersionDetail and to SupportCenter, with the version
 * data served by the ServerRule server after MineLogin.logIn. The version list is filled from a
 * server reply, so the test waits on the adapter count before it reads any row. Each page after
 * About is built from the intent that the preceding click started.
 */
package com.lanmenix.easytong;

import android.widget.ListView;

import com.lanmenix.qinghailigong.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServerRule;
import standin.Ui;

import static com.lanmenix.easytong.MineLogin.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** About, the version history and one version, help. */
@RunWith(RobolectricTestRunner.class)
public class MineVersionsTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void versionsAreListedAndOneOpens() {
        assertTrue(logIn("20230001", "Abc12345"));
        About about = Robolectric.buildActivity(About.class).setup().get();
        click(about, R.id.about_function);
        VersionList versions = next(about, VersionList.class);
        ListView list = versions.findViewById(R.id.list_version);
        // The versions of this terminal only, newest first.
        Ui.waitFor(() -> list.getAdapter().getCount() == 3);
        // Row 0 holds the newest version, the one MyCenter also shows as the app version.
        assertEquals("版本 1.2.6", ((android.widget.TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.version_item_code)).getText().toString());

        // Clicking row 1 opens the second-newest version; its title and notes must reach
        // VersionDetail through the intent.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        VersionDetail detail = next(versions, VersionDetail.class);
        assertEquals("1.2.5版本介绍", text(detail, R.id.title_second_text));
        assertEquals("1. 新增跑步打卡\n2. 优化扫码支付速度", text(detail, R.id.version_detail_content));

        // About is still alive, so its help row can start another activity.
        click(about, R.id.about_help);
        SupportCenter help = next(about, SupportCenter.class);
        assertEquals("帮助中心", text(help, R.id.title_second_text));
    }
}
