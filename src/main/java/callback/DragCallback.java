package callback;

/**
 * Told where a drag is on the screen while it goes on, and when it ends.
 */
public interface DragCallback {
    /** The finger's y on the screen while an item is dragged. */
    void onDragPosition(int y);

    /** The drag ended; dropPosition is the position the item was dropped at. */
    void onDragRelease(int dropPosition);
}
