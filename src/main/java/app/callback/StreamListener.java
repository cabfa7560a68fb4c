package app.callback;

/**
 * Receives a response body chunk by chunk; only the first length bytes of the buffer are valid.
 */
public interface StreamListener {
    void onData(byte[] buffer, int length);
}
