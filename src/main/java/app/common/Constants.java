package app.common;

/**
 * Values shared between screens.
 */
public class Constants {
    /** The path of the latest message link; Main writes it, the message and web screens read it. */
    public static String linkPath = "";
}
