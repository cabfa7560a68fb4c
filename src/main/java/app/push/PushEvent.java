package app.push;

/**
 * A pass-through push message as posted on the event bus: its text and its extra JSON.
 */
public class PushEvent {
    private final String message;
    private final String extra;

    public PushEvent(String message, String extra) {
        this.message = message;
        this.extra = extra;
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }
}
