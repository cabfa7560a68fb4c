package app.common.listener;

/**
 * Receives the password typed into PasswordInputDialog.
 */
public interface LoadingCallback {
    void onPasswordComplete(String password);
}
