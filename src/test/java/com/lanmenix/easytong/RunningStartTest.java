/*
 * Runs the running history screen against a server rule. After login, the screen must show the
 * server's year totals and the first month and run of its record as text, and it must have asked
 * for fine location. The second test sets the manufacturer to HUAWEI. The instruction dialog must
 * then open by itself on the first creation, and afterwards only when the instruction view is
 * tapped. The two helpers read one TextView by id, or gather every TextView text under a view
 * tree.
 */
package com.lanmenix.easytong;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanmenix.qinghailigong.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.LoginHelper;
import dialog.InstructionDialog;
import standin.Json;
import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunningStartTest {

    /**
     * JUnit makes a new test instance for each test method, and with it a new ServerRule; the
     * tests read its server field to get the expected values.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private static String text(RunningStart activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Walks the tree depth first and appends each TextView's text in child order, so Button labels
     * are gathered too; a view that is neither a TextView nor a ViewGroup adds nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void historyShowsTheServersYearTotalsAndMonthLists() {
        // Logs in first, the way the app does, so the screen can find the card number its record
        // request needs.
        RunningLogin.logIn();
        RunningStart activity = Robolectric.buildActivity(RunningStart.class).setup().get();
        // The expected values come from the server's record for the same card and the current year
        // formatted as yyyy, so the test does not depend on the year it runs in.
        JsonObject record = rule.server.running.record(RunningLogin.CARD, LoginHelper.formatCurrentTime("yyyy"));
        // The screen fills in asynchronously, so the test waits until the count matches before it
        // reads the other totals.
        Ui.waitFor(() -> text(activity, R.id.running_start_count).equals(Json.str(record, "totalFrequency")));

        // Requires at least one run, so the month and run checks below have data to read.
        assertTrue(Integer.parseInt(Json.str(record, "totalFrequency")) > 0);
        assertEquals(Json.str(record, "totalKm"), text(activity, R.id.running_start_distance_sum));
        assertEquals(Json.str(record, "totalTime"), text(activity, R.id.running_start_time_sum));
        assertEquals(Json.str(record, "averageKm"), text(activity, R.id.running_start_distance_average));

        List<String> shown = new ArrayList<>();
        // Polls until the list holds any text; shown is cleared on each try so entries gathered by
        // an earlier partial pass are not counted twice.
        Ui.waitFor(() -> {
            shown.clear();
            collectTexts(activity.findViewById(R.id.running_start_list), shown);
            return !shown.isEmpty();
        });
        JsonObject month = record.getAsJsonArray("monthRecord").get(0).getAsJsonObject();
        JsonArray runs = month.getAsJsonArray("list");
        JsonObject run = runs.get(0).getAsJsonObject();
        // A month row must show its YF value followed by 月, its KM value, and a line built as 共N次
        // M分钟; for example 2 runs and a ZSC of 45 give 共2次 45分钟.
        assertTrue(shown.toString(), shown.contains(Json.str(month, "YF") + "月"));
        assertTrue(shown.contains(Json.str(month, "KM")));
        assertTrue(shown.contains("共" + runs.size() + "次 " + Json.str(month, "ZSC") + "分钟"));
        assertTrue(shown.toString(), shown.contains(Json.str(run, "lc")));
        assertTrue(shown.contains(Json.str(run, "kll") + "大卡"));

        // Robolectric records the last permission request the activity made; fine location must be
        // one of the permissions it asked for.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void instructionsShowByThemselvesOnlyOnTheFirstVisitOnAHuaweiPhone() {
        ShadowBuild.setManufacturer("HUAWEI");
        Robolectric.buildActivity(RunningStart.class).setup();
        // The first creation shows an InstructionDialog without any tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InstructionDialog && dialog.isShowing());
        dialog.findViewById(R.id.running_instruction_confirm).performClick();
        assertFalse(dialog.isShowing());

        // A second creation in the same test must not show a new dialog, so the first visit is
        // remembered across activity instances.
        RunningStart again = Robolectric.buildActivity(RunningStart.class).setup().get();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // A tap on the instruction view opens a new dialog on demand.
        again.findViewById(R.id.running_instruction).performClick();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
