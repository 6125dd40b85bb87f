/*
 * Redraws on every invalidate. Unless showOnlyTarget is set, it draws square grid lines one sixth
 * of the view's width apart; it then always draws a red ring with a cross at the centre.
 * setShowOnlyTarget and toggleShowOnlyTarget change the one mode flag and ask for a redraw.
 */
package com.cymeza.worldgpslocation.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the map: a grid of squares with a target at the centre, or the target alone.
 */
public class GridView extends View {

    private static final int CELLS_ACROSS = 6;

    private final Paint gridPaint = new Paint();
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showOnlyTarget = false;

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.argb(120, 0, 0, 0));
        gridPaint.setStrokeWidth(1);
        targetPaint.setColor(Color.RED);
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setStrokeWidth(3);
    }

    public void setShowOnlyTarget(boolean showOnlyTarget) {
        this.showOnlyTarget = showOnlyTarget;
        // Without invalidate the view would keep its old picture until something else redrew it.
        invalidate();
    }

    public void toggleShowOnlyTarget() {
        setShowOnlyTarget(!showOnlyTarget);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        // Lines run through the centre, so the target sits on a crossing.
        if (!showOnlyTarget) {
            float cell = getWidth() / (float) CELLS_ACROSS;
            // Starting at centerX % cell puts a line exactly on the centre: a width of 1080 gives
            // cells of 180 and lines at 0, 180 … 540 …, and a height of 1920 with the same cell
            // starts at 960 % 180 = 60.
            for (float x = centerX % cell; x < getWidth(); x += cell) {
                canvas.drawLine(x, 0, x, getHeight(), gridPaint);
            }
            for (float y = centerY % cell; y < getHeight(); y += cell) {
                canvas.drawLine(0, y, getWidth(), y, gridPaint);
            }
        }

        // The ring's radius is a twentieth of the shorter side and each arm of the cross reaches
        // twice that, for example 54 px and 108 px when 1080 px is the shorter side.
        float radius = Math.min(getWidth(), getHeight()) / 20f;
        canvas.drawCircle(centerX, centerY, radius, targetPaint);
        canvas.drawLine(centerX - 2 * radius, centerY, centerX + 2 * radius, centerY, targetPaint);
        canvas.drawLine(centerX, centerY - 2 * radius, centerX, centerY + 2 * radius, targetPaint);
    }
}
