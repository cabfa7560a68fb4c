package callback;

/**
 * The answer of a confirm dialog: true when the user agreed.
 */
public interface ConfirmCallback {
    void onConfirm(boolean confirmed);
}
