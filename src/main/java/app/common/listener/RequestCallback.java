package app.common.listener;

/**
 * A screen's request, run by LoginHelper.startRequestThread: doRequest on a worker thread, then
 * onRequestSuccess or onRequestFailure on the main thread with the same request type.
 */
public interface RequestCallback {
    boolean doRequest(int requestType);

    void onRequestSuccess(int requestType);

    void onRequestFailure(int requestType);
}
