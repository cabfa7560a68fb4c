package app.listener;

/**
 * Told that a dragged item moved from one position to another.
 */
public interface ItemMoveListener {
    void onItemMove(int fromPos, int toPos);
}
