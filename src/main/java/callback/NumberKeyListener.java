package callback;

/**
 * Key presses on the number keyboard.
 */
public interface NumberKeyListener {
    void onNumberClicked(int number);

    void onDeleteClicked();
}
