package com.app.selmeren.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A canvas for drawing with a finger. Each touch from down to up makes one stroke in the current
 * paint colour and stroke width; earlier strokes keep their own. The fill behind the strokes is
 * the view's background colour. The last strokes can be undone and redone (a new stroke drops the
 * redo list), and the canvas can be cleared. The picture is read back through the view's drawing
 * cache.
 */
public class MyDrawView extends View {

    /** Movement, in pixels, below which a touch move adds no segment. */
    private static final float TOUCH_TOLERANCE = 4;

    /** One finished or running stroke with the paint it was drawn with. */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undoneStrokes = new ArrayList<>();
    private Stroke currentStroke;
    private int paintColor = Color.BLACK;
    private float strokeWidth = 10;
    private float lastX;
    private float lastY;

    public MyDrawView(Context context) {
        this(context, null);
    }

    public MyDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Colour of the strokes drawn from now on. */
    public void setPaintColor(int color) {
        paintColor = color;
    }

    /** Width, in pixels, of the strokes drawn from now on. */
    public void setPaintStrokeWidth(int width) {
        strokeWidth = width;
    }

    /** Removes the last stroke; it can be brought back with {@link #redo()}. */
    public void undo() {
        if (!strokes.isEmpty()) {
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    /** Brings back the last undone stroke. */
    public void redo() {
        if (!undoneStrokes.isEmpty()) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            invalidate();
        }
    }

    /** Removes every stroke, with nothing left to redo; the background colour stays. */
    public void clearCanvas() {
        strokes.clear();
        undoneStrokes.clear();
        currentStroke = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (currentStroke != null) {
            canvas.drawPath(currentStroke.path, currentStroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                currentStroke = new Stroke(newPaint());
                currentStroke.path.moveTo(x, y);
                lastX = x;
                lastY = y;
                undoneStrokes.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null && (Math.abs(x - lastX) >= TOUCH_TOLERANCE
                        || Math.abs(y - lastY) >= TOUCH_TOLERANCE)) {
                    // Curve through the midpoints for a smooth line.
                    currentStroke.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    // A tap with no movement still leaves a dot.
                    currentStroke.path.lineTo(x + 0.1f, y);
                    strokes.add(currentStroke);
                    currentStroke = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(paintColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }
}
