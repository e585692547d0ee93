/*
 * Draws a preview of one frame layout. A rectangle of the stored width and height is centered in
 * the view, then each FrameRect of the model is painted over it as a gray cell. The parts the
 * cells leave uncovered show the frame color, which is blue when highlighted and white otherwise.
 * The size, gap and highlight setters only store values, and only setModel asks for a redraw.
 */
package com.calritix.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.calritix.vediocollage.utilsentity.FrameGroup;
import com.calritix.vediocollage.utilsentity.FrameRect;

public final class FramePreview extends View {
    private FrameGroup model;
    /**
     * The drawn frame size in pixels, separate from the view's own getWidth and getHeight.
     */
    private int width;
    private int height;
    private int gap;
    private boolean highlighted = false;
    private int highlightColor = Color.rgb(17, 119, 221);
    private int normalColor = Color.WHITE;
    private int emptyColor = Color.GRAY;
    private Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FramePreview(Context context) {
        super(context);
        // Set once, so every cell is painted emptyColor.
        cellPaint.setColor(emptyColor);
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setModel(FrameGroup model) {
        this.model = model;
        this.invalidate();
    }

    public final void setHighlighted(boolean b) {
        // No invalidate here, so a change appears at the next draw.
        highlighted = b;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setGap(int gap) {
        this.gap = gap;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (highlighted)
            framePaint.setColor(highlightColor);
        else
            framePaint.setColor(normalColor);

        canvas.drawColor(Color.TRANSPARENT);

        // Centers the frame in the view; for example a view 400 wide with width 300 gives offsetX
        // 50.
        int offsetX = (this.getWidth() - this.width) / 2;
        int offsetY = (this.getHeight() - this.height) / 2;

        canvas.drawRect(offsetX, offsetY, offsetX + this.width, offsetY + this.height, framePaint);

        if (model != null)
            for (int index = 0; index < model.getRectCount(); index++) {
                FrameRect rect = model.getRect(index);
                // Each edge is scaled by size minus gap, and left and top are shifted by gap. With
                // width 300, gap 10 and offsetX 0, left 0.5 maps to 155 and right 1.0 maps to 290,
                // leaving a 10-pixel strip on each side.
                canvas.drawRect(rect.getLeft() * (this.width - this.gap) + this.gap + offsetX, rect.getTop() * (this.height - this.gap) + this.gap + offsetY,
                        rect.getRight() * (this.width - this.gap) + offsetX, rect.getBottom() * (this.height - this.gap) + offsetY, cellPaint);
            }
    }
}
