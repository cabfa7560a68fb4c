/*
 * Reads the phone's calendar through the CalendarContract provider and turns each event row into a
 * map of strings. loadSchedules and loadScheduleDetail both go through query, which makes a second
 * query per event for its reminder minutes. Confirmations are kept in a private SharedPreferences
 * file keyed by event id. handleConfirmed writes them and isConfirmed reads them when filtering.
 * All times are formatted as yyyy-MM-dd HH:mm:ss strings, and the filtering compares those strings
 * to compare times.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The schedules to be reminded of: events of the phone's calendar (ScheduleId is the event id)
 * with Title, Location, StartTime, EndTime and RemindTime (the start less the event's reminder
 * minutes, 10 when it has none). A schedule the user has confirmed is not reminded again.
 */
public class ScheduleManager {
    private static final ScheduleManager INSTANCE = new ScheduleManager();
    private static final String[] EVENT_COLUMNS = {CalendarContract.Events._ID, CalendarContract.Events.TITLE,
            CalendarContract.Events.EVENT_LOCATION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND};

    public static ScheduleManager getInstance() {
        return INSTANCE;
    }

    /** Adds every schedule whose reminder is still to come and that was not confirmed. */
    public void loadSchedules(Context context, ArrayList<HashMap<String, String>> schedules) {
        // With fixed-width fields from year down to second, the string order of these texts
        // matches time order, so compareTo works as a time check.
        String now = format(System.currentTimeMillis());
        // Only events that start after now are read; among those, an event whose reminder time has
        // already passed is left out even though it is still ahead.
        for (HashMap<String, String> schedule : query(context, CalendarContract.Events.DTSTART + " > ?",
                new String[]{String.valueOf(System.currentTimeMillis())})) {
            if (schedule.get("RemindTime").compareTo(now) > 0 && !isConfirmed(context, schedule.get("ScheduleId"))) {
                schedules.add(schedule);
            }
        }
    }

    public void loadScheduleDetail(Context context, String scheduleId, HashMap<String, String> detail) {
        // The selection matches one event id, so it gives at most one row; with no match, the
        // detail map is left unchanged.
        for (HashMap<String, String> schedule : query(context, CalendarContract.Events._ID + " = ?", new String[]{scheduleId})) {
            detail.putAll(schedule);
        }
    }

    public void handleConfirmed(Context context, String scheduleId) {
        // apply writes in the background; nothing here clears the flag, so a confirmed id stays
        // confirmed.
        prefs(context).edit().putBoolean(scheduleId, true).apply();
    }

    private boolean isConfirmed(Context context, String scheduleId) {
        return prefs(context).getBoolean(scheduleId, false);
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ScheduleConfirmed", Context.MODE_PRIVATE);
    }

    private ArrayList<HashMap<String, String>> query(Context context, String selection, String[] args) {
        ArrayList<HashMap<String, String>> schedules = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, EVENT_COLUMNS,
                selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                HashMap<String, String> schedule = new HashMap<>();
                String id = cursor.getString(0);
                long start = cursor.getLong(3);
                schedule.put("ScheduleId", id);
                schedule.put("Title", cursor.getString(1));
                schedule.put("Location", cursor.getString(2));
                schedule.put("StartTime", format(start));
                schedule.put("EndTime", format(cursor.getLong(4)));
                // For example, an event at 09:00 with a 15-minute reminder gives 08:45. The long
                // multiplier keeps minutes times 60000 in long arithmetic.
                schedule.put("RemindTime", format(start - reminderMinutes(context, id) * 60000L));
                schedules.add(schedule);
            }
        } catch (RuntimeException e) {
            // No calendar, or no permission to read it: there is nothing to remind of.
            e.printStackTrace();
        }
        return schedules;
    }

    private int reminderMinutes(Context context, String eventId) {
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                new String[]{CalendarContract.Reminders.MINUTES}, CalendarContract.Reminders.EVENT_ID + " = ?",
                new String[]{eventId}, null)) {
            // When an event has several reminder rows, only the first is used; with none, the
            // default of 10 minutes applies.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }
        return 10;
    }

    private static String format(long time) {
        // SimpleDateFormat formats in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }
}
