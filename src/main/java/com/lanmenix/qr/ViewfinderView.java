/*
 * onDraw recomputes the scan square from the view size each time, paints it, then reposts an
 * invalidate of the square every ANIMATION_DELAY ms until close; lineTop carries the scan line
 * from frame to frame. The drawn torch label's bounds are saved in lightRect, which onTouchEvent
 * tests, so drawing and touching share one rectangle. A tap there calls the CameraLightListener
 * and redraws the label from cameraManager's torch state.
 */
package com.lanmenix.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import camera.CameraManager;

import com.lanmenix.qinghailigong.R;

import callback.CameraLightListener;

/**
 * Drawn over the camera preview: darkens all but the scan square, marks its corners, runs a scan
 * line through it, and shows the torch control (a touchable label under the line's path, at the
 * square's bottom) and a hint below the square. Its content description is the torch label.
 */
public class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 20L;
    /**
     * At the 20 ms delay this is about 300 px per second, if frames keep that pace.
     */
    private static final int LINE_STEP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect lightRect = new Rect();
    /**
     * Semi-transparent black for everything outside the square.
     */
    private final int maskColor = 0x99000000;
    private final int frameColor;
    private final float density;
    private CameraManager cameraManager;
    private CameraLightListener lightListener;
    /**
     * -1 lies outside any square, so the first draw starts the line at the top.
     */
    private int lineTop = -1;
    /**
     * Stops the reposted invalidates; setCameraManager clears it and draws again.
     */
    private boolean closed;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameColor = context.getResources().getColor(R.color.colorPrimary);
        density = context.getResources().getDisplayMetrics().density;
        setContentDescription(context.getString(R.string.light_on));
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        closed = false;
        invalidate();
    }

    public void setOnCameraLightClickedListener(CameraLightListener listener) {
        this.lightListener = listener;
    }

    /** Stops the scan line. */
    public void close() {
        closed = true;
    }

    private String lightLabel() {
        boolean on = cameraManager != null && cameraManager.isTorchOn();
        return getContext().getString(on ? R.string.light_off : R.string.light_on);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setCameraManager is called.
        if (cameraManager == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        Rect frame = CameraManager.centredSquare(width, height);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // Four bands around the square; the +1s leave the square's right and bottom edge pixels
        // uncovered.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // At density 2 the corner bars are 40 px long and 8 px thick, two bars per corner.
        int corner = (int) (20 * density);
        int thick = (int) (4 * density);
        paint.setColor(frameColor);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        // Wraps to the top once the line would pass the bottom corner thickness, on the first
        // draw, or when the square moves.
        if (lineTop < frame.top || lineTop > frame.bottom - thick) {
            lineTop = frame.top;
        }
        // Inset by the corner thickness on both sides and half as thick, for example 4 px at
        // density 2.
        canvas.drawRect(frame.left + thick, lineTop, frame.right - thick, lineTop + thick / 2f, paint);
        lineTop += LINE_STEP;

        String label = lightLabel();
        // Refreshed every frame so accessibility reads the torch state that is shown.
        setContentDescription(label);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        float textWidth = paint.measureText(label);
        int pad = (int) (8 * density);
        // Example at density and scaled density 2 with frame.bottom 1000: thick 8, pad 16,
        // baseline 976, text size 28, touch box from 932 to 992, padded 16 px on each side of the
        // text.
        int labelBottom = frame.bottom - thick - pad;
        int labelTop = (int) (labelBottom - paint.getTextSize() - pad);
        lightRect.set((int) (frame.centerX() - textWidth / 2 - pad), labelTop,
                (int) (frame.centerX() + textWidth / 2 + pad), labelBottom + pad);
        canvas.drawText(label, frame.centerX(), labelBottom, paint);
        // The prompt sits below the square, its baseline two pads plus one text height under the
        // bottom edge.
        canvas.drawText(getContext().getString(R.string.scan_prompt), frame.centerX(),
                frame.bottom + 2 * pad + paint.getTextSize(), paint);

        if (!closed) {
            // Only the square, where the line moves, is asked to redraw.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /** The torch control's place: the drawn label, or before the first drawing where it will be. */
    private Rect lightArea() {
        // Before the first onDraw, a box 96 dp wide and 48 dp high centred on the square's bottom
        // edge is used, so early taps still reach the torch control.
        if (lightRect.isEmpty() && cameraManager != null) {
            Rect frame = CameraManager.centredSquare(getWidth(), getHeight());
            int side = (int) (48 * density);
            lightRect.set(frame.centerX() - side, frame.bottom - side, frame.centerX() + side, frame.bottom);
        }
        return lightRect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the torch area get normal view handling; with no camera manager yet the
        // rectangle stays empty and contains no point.
        if (!lightArea().contains((int) event.getX(), (int) event.getY())) {
            return super.onTouchEvent(event);
        }
        // Only lifting the finger toggles; returning true for the earlier events of the touch is
        // what lets ACTION_UP arrive here.
        if (event.getAction() == MotionEvent.ACTION_UP && lightListener != null) {
            lightListener.onCameraLightClicked();
            // Read again after the listener, so the label follows the new torch state.
            setContentDescription(lightLabel());
            invalidate();
        }
        return true;
    }
}
