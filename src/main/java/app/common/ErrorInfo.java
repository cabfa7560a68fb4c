package app.common;

/**
 * The code and message of the last failed gateway answer.
 */
public class ErrorInfo {
    public static String code = "";
    public static String message = "";
}
