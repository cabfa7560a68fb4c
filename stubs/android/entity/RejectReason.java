package entity;

/**
 * Stand-in for Matisse's IncapableCause (the Matisse picker is not served): why a picked file is
 * refused, and how to show it (0 toast, 1 dialog, 2 none).
 */
public class RejectReason {
    public static final int NONE = 2;

    public final int form;
    public final String message;

    public RejectReason(int form, String message) {
        this.form = form;
        this.message = message;
    }
}
