package callback;

/**
 * A result screen that ResultNotifier's observers may close.
 */
public interface FinishableView {
    void finishView();
}
