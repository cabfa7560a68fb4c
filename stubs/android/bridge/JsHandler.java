package bridge;

/**
 * Stand-in for jsbridge's BridgeHandler (com.github.lzyzsd.jsbridge): handles one message the
 * page sent to a handler registered by name; function sends the answer back to the page.
 */
public interface JsHandler {
    void handle(String data, JsCallback function);
}
