package app.common;

/**
 * Text checks and formats.
 */
public class TextUtil {

    /** Null, empty, blank or the text "null". */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty() || "null".equals(text);
    }

    /** The date part of "yyyy-MM-dd HH:mm:ss" when it is not today, else the time "HH:mm". */
    public static String extractTimes(String dateTime) {
        if (isEmpty(dateTime) || dateTime.length() < 16) {
            return dateTime;
        }
        String today = LoginHelper.formatCurrentTime("yyyy-MM-dd");
        return dateTime.startsWith(today) ? dateTime.substring(11, 16) : dateTime.substring(0, 10);
    }
}
