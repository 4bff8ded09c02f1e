/*
 * Drawn in three layers: a light grey full ring, a teal arc sweeping clockwise from the top by
 * progress times 3.6 degrees, then the percentage and the second line centred horizontally. The
 * setters store a value and call invalidate, so the next onDraw picks it up.
 */
package com.eldetix.auto.advancedtaskkillerfree.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled to its progress (0 to 100), with the percentage inside and a second line of text
 * under it.
 */
public class RoundProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Converts dp to pixels for the 8dp stroke, the 24dp and 11dp text sizes, and the 18dp gap
     * between the two text lines.
     */
    private final float density;
    private int progress;
    private String secondLine = "";

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setSecondLine(String secondLine) {
        this.secondLine = secondLine;
        invalidate();
    }

    public String getSecondLine() {
        return secondLine;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke lies outside the oval's edge, so the oval is inset by that much to keep
        // the ring inside the view. On a 100px view with an 8px stroke, the oval spans 4 to 96.
        float inset = ringPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(0x00, 0x89, 0x7B));
        // An angle of -90 is twelve o'clock. A progress of 62 sweeps 62 × 3.6 = 223.2 degrees.
        canvas.drawArc(oval, -90, progress * 3.6f, false, ringPaint);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        textPaint.setTextSize(24 * density);
        // The y value is the text baseline, so the percentage sits just above the centre and the
        // second line's baseline is 18dp lower.
        canvas.drawText(progress + "%", cx, cy, textPaint);
        textPaint.setTextSize(11 * density);
        canvas.drawText(secondLine, cx, cy + 18 * density, textPaint);
    }
}
