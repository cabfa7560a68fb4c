package callback;

/**
 * Stand-in for Matisse's OnCheckedListener (the Matisse picker is not served): told when the
 * "original picture" switch changes.
 */
public interface OnCheckListener {
    void onCheck(boolean isChecked);
}
