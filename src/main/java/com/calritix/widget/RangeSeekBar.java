/*
 * Touch maps an x position to a normalized value between 0 and 1 and moves whichever thumb was
 * nearer at touch-down, limited so the min thumb never passes the max thumb. Drawing maps the
 * normalized values back to x inside a track inset by the thumb radius, so both circles stay fully
 * visible. The listener receives the converted values on each move and on release.
 */
package com.calritix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with two thumbs selecting a range between an absolute min and max. The
 * selection is kept as positions from 0 to 1 along the absolute range, so changing the absolute
 * max keeps its proportions. Values come back as Integer or Long when the bar was made with
 * those, else as Double.
 */
public class RangeSeekBar<T extends Number> extends View {
    /**
     * Colour of the selected segment and of both thumbs.
     */
    private static final int HIGHLIGHT_COLOR = Color.rgb(0x33, 0xB5, 0xE5);

    private final T absoluteMinValue;
    /**
     * Not final: setAbsoluteMaxValue may change it while the normalized selection stays as it is.
     */
    private T absoluteMaxValue;
    /**
     * Kept as 0 <= min <= max <= 1 by both setters and by the touch handler.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private boolean draggingMin;
    private RangeSeekBarListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineWidth;
    private final int defaultHeight;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineWidth = 4 * density;
        defaultHeight = Math.round(40 * density);
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public void setAbsoluteMaxValue(T absoluteMaxValue) {
        this.absoluteMaxValue = absoluteMaxValue;
        invalidate();
    }

    public T getSelectedMinValue() {
        // For example, with an absolute range of 0 to 30, a normalized 0.5 returns 15.
        return toValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        // A value above the max thumb pins the min thumb onto it instead of crossing.
        normalizedMinValue = Math.min(toNormalized(value), normalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.max(toNormalized(value), normalizedMinValue);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(RangeSeekBarListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double min = absoluteMinValue.doubleValue();
        // Linear interpolation: with min 10, max 20 and normalized 0.25 this gives 12.5, which an
        // Integer bar rounds to 13.
        double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    private double toNormalized(T value) {
        double min = absoluteMinValue.doubleValue();
        double range = absoluteMaxValue.doubleValue() - min;
        // An empty or inverted range would divide by zero or flip the scale, so every value maps
        // to 0 instead.
        if (range <= 0) {
            return 0d;
        }
        // For example, min 0, max 30 and value 45 give 1.5, clamped to 1.
        return clamp((value.doubleValue() - min) / range);
    }

    private static double clamp(double normalized) {
        return Math.max(0d, Math.min(1d, normalized));
    }

    private float toScreenX(double normalized) {
        // The track runs from thumbRadius to width minus thumbRadius; with width 220 and radius
        // 10, normalized 0.5 lands at x 110.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenXToNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout, or when the view is narrower than two thumbs, any x maps to 0.
        if (width <= 0) {
            return 0d;
        }
        return clamp((x - thumbRadius) / width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touch-down only chooses the thumb to drag; it moves neither.
                float minDistance = Math.abs(x - toScreenX(normalizedMinValue));
                float maxDistance = Math.abs(x - toScreenX(normalizedMaxValue));
                // When the thumbs overlap, a touch left of them takes the min thumb.
                draggingMin = minDistance < maxDistance
                        || (minDistance == maxDistance && x < toScreenX(normalizedMinValue));
                break;
            case MotionEvent.ACTION_MOVE:
            // Release is handled like a move, so the final x counts even without a last move
            // event.
            case MotionEvent.ACTION_UP:
                double normalized = screenXToNormalized(x);
                if (draggingMin) {
                    // The dragged thumb stops at the other thumb rather than passing it.
                    normalizedMinValue = Math.min(normalized, normalizedMaxValue);
                } else {
                    normalizedMaxValue = Math.max(normalized, normalizedMinValue);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
        }
        // Returning true claims the gesture, so the move and up events that follow keep arriving.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height asks for the 40 dp default, which resolveSize
        // replaces with an exact size or caps at a smaller limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float minX = toScreenX(normalizedMinValue);
        float maxX = toScreenX(normalizedMaxValue);

        paint.setStrokeWidth(lineWidth);
        paint.setColor(Color.GRAY);
        // The grey full track is drawn first so the highlighted selection and thumbs paint over
        // it.
        canvas.drawLine(thumbRadius, centerY, getWidth() - thumbRadius, centerY, paint);
        paint.setColor(HIGHLIGHT_COLOR);
        canvas.drawLine(minX, centerY, maxX, centerY, paint);

        // The paint keeps its default fill style, so the thumbs are solid discs over the line
        // ends.
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }
}
