/*
 * Tracks a drag-driven integer position and the offset of the latest touch move for a swipe
 * control. A caller reports touch-down with beginDrag, each move with onMove and release with
 * endDrag, and sets the position through setCurrent. onMove turns touch points into per-move
 * deltas and stores them as the offset, with the vertical part divided by flingScale. Each
 * setCurrent keeps the old value in previous, so the queries can check both where the position is
 * and whether the last change crossed the start, the threshold, the total or the marker.
 */
package slider;

import android.graphics.PointF;

/**
 * 滑动状态（位置、阈值与触摸偏移）
 */
public class SwipeState {

    // ====== 位置 ======
    // 当前位置
    private int current = 0;

    // 上一次位置
    private int previous = 0;

    // 按下时位置（用于区分“点击”与滑动）
    private int pressedPosition = 0;

    // ====== 总量 ======
    private int total;

    // ====== 坐标偏移 ======
    private float offsetX;
    /**
     * The offset holds only the delta of the latest move, not a running sum, because setOffset
     * replaces it on every call.
     */
    private float offsetY;

    // 上次触摸点（用于计算 delta）
    private PointF lastTouch = new PointF();

    // ====== 边界与阈值 ======
    private int limit = -1; //最大停顿位置（<0 时取 total）

    /**
     * It is recomputed as thresholdRatio × total and truncated. With the default ratio 1.2 and a
     * total of 100, it becomes 120.
     */
    protected int threshold = 0; // 阈值位置
    private float thresholdRatio = 1.2f; // 阈值（相对 total 的比例，如 1.2）

    private int marker = 0; // 保存的标记位置

    // ====== 灵敏度 ======
    private float flingScale = 1.7f; // 纵向偏移的缩放除数

    // ====== 状态标志 ======
    private boolean dragging = false; // 是否按住


    // ====== 拖动时走的逻辑 ======
    public final void onMove(float touchX, float touchY) {
        // Deltas are measured from lastTouch, so beginDrag must come first. Otherwise the first
        // delta is taken from the origin or from the last point of an earlier drag.
        onScrollDelta(
                touchX,
                touchY,
                touchX - lastTouch.x,
                touchY - lastTouch.y
        );
        lastTouch.set(touchX, touchY);
    }

    // ====== 按下 ======
    public void beginDrag(float touchX, float touchY) {
        dragging = true;
        pressedPosition = current;
        lastTouch.set(touchX, touchY);
    }

    // ====== 松开 ======
    public void endDrag() {
        dragging = false;
    }

    // 根据触摸增量更新偏移
    protected void onScrollDelta(
            float touchX,
            float touchY,
            float deltaX,
            float deltaY
    ) {
        // For example, a press at (100,200) followed by a move to (110,234) gives the offset (10,
        // 34 ÷ 1.7 = 20).
        setOffset(deltaX, deltaY / flingScale);
    }

    // ====== Setter ======
    public final void setCurrent(int position) {
        previous = current;
        current = position;
        // The hook runs after both fields are updated. Setting the same position twice makes
        // previous equal current, so every crossing check then returns false.
        onPositionChanged(current, previous);
    }

    public void setTotal(int total) {
        this.total = total;
        // The threshold is recomputed from the current ratio, so calling this after setPageCount
        // replaces the pageCount threshold with ratio × new total.
        updateThreshold();
    }

    protected void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPageCount(int pageCount) {
        // For example, a total of 300 and 3 pages give a ratio of 100 and a threshold of 3; the
        // threshold is not derived from the ratio here. A pageCount of 0 makes the ratio infinite,
        // or NaN if total is also 0.
        thresholdRatio = 1f * total / pageCount;
        threshold = pageCount;
    }

    public void setThresholdRatio(float thresholdRatio) {
        this.thresholdRatio = thresholdRatio;
        threshold = (int) (total * thresholdRatio);

    }

    public void setFlingScale(float flingScale) {
        this.flingScale = flingScale;
    }

    // 给子类用的钩子
    protected void onPositionChanged(int currentPosition, int previousPosition) {
    }

    protected void updateThreshold() {
        threshold = (int) (thresholdRatio * total);
    }

    public boolean isNegative(int position) {
        return position < 0;
    }

    /**
     * Only positions and total are copied. The threshold, offsets, marker, limit and drag state
     * keep their own values, and the threshold is not recomputed.
     */
    public void copyFrom(SwipeState other) {
        previous = other.previous;
        current = other.current;
        total = other.total;
    }


    // ====== Getter ======
    public int getCurrent() {
        return current;
    }

    public int getPrevious() {
        return previous;
    }

    public int getEffectiveLimit() {
        // The default limit of -1 falls back to total.
        return limit < 0 ? total : limit;
    }

    public int getThreshold() {
        return threshold;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getThresholdRatio() {
        return thresholdRatio;
    }

    public float getFlingScale() {
        return flingScale;
    }

    // ====== 状态 ======

    //判断是否到标记处
    public boolean reachedMarker() {
        // The marker starts at 0, so any position of 0 or more counts as reached until saveMarker
        // stores another value.
        return current >= marker;
    }

    //判断是否回到初始位置
    public boolean isLeavingStart() {
        // True only on the step that returns to 0 from another position.
        return previous != 0 && isAtStart();
    }

    //判断是否从初始位置开始动
    public boolean startedMoving() {
        return previous == 0 && isPastStart();
    }

    //判断是否到结尾位置
    public boolean reachedEnd() {
        // True only on the step that first reaches total or beyond from below it.
        return previous < total && current >= total;
    }

    //判断是否是正数位置
    public boolean isPastStart() {
        return current > 0;
    }

    //判断是否离开按下时的位置
    public boolean movedFromPress() {
        // Compares against the position saved by the latest beginDrag, which is 0 before any drag.
        return current != pressedPosition;
    }

    //判断是否处于指定位置
    public boolean isAt(int position) {
        return current == position;
    }

    //判断是否起始位置
    public boolean isAtStart() {
        return current == 0;
    }

    //判断是否超出最大停顿位置
    public boolean isPastLimit() {
        return current > getEffectiveLimit();
    }

    //判断是否达到阈值
    public boolean reachedThreshold() {
        return current >= getThreshold();
    }

    public boolean isDragging() {
        return dragging;
    }

    //保存标记位置
    public void saveMarker() {
        marker = current;
    }

    //判断是否刚越过阈值
    public boolean crossedThreshold() {
        // True only on the setCurrent call that moves from below the threshold to the threshold or
        // above.
        return (previous < getThreshold() && current >= getThreshold());
    }
}
