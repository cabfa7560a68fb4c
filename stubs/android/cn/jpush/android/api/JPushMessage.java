package cn.jpush.android.api;

/**
 * Stand-in for the JPush client's result of an alias operation: the alias and an error
 * code (0 for success).
 */
public class JPushMessage {
    private final String alias;
    private final int errorCode;

    public JPushMessage(String alias, int errorCode) {
        this.alias = alias;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
