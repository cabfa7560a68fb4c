package callback;

import com.google.zxing.Result;

/**
 * Receives the code that CaptureHandler decoded from a preview frame.
 */
public interface DecodeListener {
    void onDecodeResult(Result rawResult);
}
