package app.common.listener;

/**
 * Receives the password typed into PasswordInputDialog.
 */
public interface PasswordCallback {
    void onPasswordComplete(String password);
}
