/*
 * Opens MessageDetail with a fixed title, department, time and click target in its intent extras
 * and checks what the screen shows. The open helper builds the intent and runs the activity
 * through setup, and text reads a TextView by id. One test expects a web target to be loaded into
 * the content WebView; the other expects a non-web scheme to leave the WebView with no loaded URL
 * while the other fields still show.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lanmenix.qinghailigong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailTest {

    private MessageDetail open(String target) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetail.class)
                .putExtra("message_title", "第12期校园通知").putExtra("dept_name", "校长办公室")
                .putExtra("create_time", "2024-05-12 09:12:00").putExtra("message_click_target", target);
        // setup carries the activity through create, start and resume, so its views are filled
        // before the helper returns.
        return Robolectric.buildActivity(MessageDetail.class, intent).setup().get();
    }

    private String text(MessageDetail activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMessageFromItsExtras() {
        MessageDetail activity = open("https://news.campus.example/notice/12.html");
        assertEquals("消息详情", text(activity, R.id.title_second_text));
        assertEquals("第12期校园通知", text(activity, R.id.message_detail_title));
        assertEquals("校长办公室", text(activity, R.id.message_detail_author));
        assertEquals("2024-05-12 09:12:00", text(activity, R.id.message_detail_time));
        WebView content = activity.findViewById(R.id.message_detail_content);
        assertEquals("https://news.campus.example/notice/12.html", shadowOf(content).getLastLoadedUrl());
    }

    @Test
    public void targetThatIsNoWebAddressLoadsNothing() {
        MessageDetail activity = open("campus://service/42");
        assertEquals("第12期校园通知", text(activity, R.id.message_detail_title));
        assertNull(shadowOf((WebView) activity.findViewById(R.id.message_detail_content)).getLastLoadedUrl());
    }
}
