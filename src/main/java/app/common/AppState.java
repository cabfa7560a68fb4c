package app.common;

/**
 * Whether a login has completed in this run of the app.
 */
public class AppState {
    public static boolean loginCompleted;
}
