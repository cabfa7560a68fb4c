package bridge;

/**
 * Stand-in for jsbridge's CallBackFunction (com.github.lzyzsd.jsbridge): sends data back to the
 * page as the answer to the message that brought it.
 */
public interface JsCallback {
    void onCallBack(String data);
}
