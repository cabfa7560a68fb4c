package callback;

/**
 * The answer of ScheduleRemindDialog: whether the user goes on, and the schedule's id.
 */
public interface ScheduleRemindCallback {
    void onRemindResult(boolean confirmed, String scheduleId);
}
