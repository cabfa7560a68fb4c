/*
 * Checks under Robolectric that the running home screen sets its title, turns on the map's
 * my-location layer with style type 4, and starts a different activity from each of its two
 * buttons. No server rule is attached, so only the views, the map state and the queued intents are
 * checked.
 */
package com.lanmenix.easytong;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.lanmenix.qinghailigong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunningMainTest {

    @Test
    public void mapOpensWithTheUsersPositionAndLeadsToARunAndTheTrack() {
        // setup() runs the activity through create, start and resume, so the map and the click
        // listeners exist before any view is read.
        RunningMain activity = Robolectric.buildActivity(RunningMain.class).setup().get();
        assertEquals("跑步", ((TextView) activity.findViewById(R.id.title_second_text)).getText().toString());
        AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        assertTrue(map.isMyLocationEnabled());
        assertEquals(4, map.getMyLocationStyle().getMyLocationType());

        Application application = RuntimeEnvironment.getApplication();
        activity.findViewById(R.id.main_running_start).performClick();
        // getNextStartedActivity removes the intent it returns from the application's queue, so
        // the later call sees only the intent from the track button.
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(RunningCalculate.class.getName(), started.getComponent().getClassName());
        activity.findViewById(R.id.main_running_my_trace).performClick();
        started = shadowOf(application).getNextStartedActivity();
        assertEquals(RunningTrace.class.getName(), started.getComponent().getClassName());
    }
}
