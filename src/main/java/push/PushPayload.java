package push;

/**
 * The extra JSON of a notification: where tapping it leads (type, as Main handles it, and the
 * target: a URL or a service id).
 */
public class PushPayload {
    private String type;
    private String target;

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }
}
