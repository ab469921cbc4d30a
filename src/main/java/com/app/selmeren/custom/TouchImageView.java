package com.app.selmeren.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView the user can zoom with two fingers (1x to 4x), pan with one finger while zoomed,
 * and zoom in or back out with a double tap. At zoom 1 the image is fitted as the scale type asks
 * (FIT_CENTER unless set otherwise). A single tap is a click, so click listeners still work. While
 * the image can still pan sideways, a parent ViewPager lets the drag pan the image first.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix imageMatrix = new Matrix();
    private ScaleType fitType = ScaleType.FIT_CENTER;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /** Zoom relative to the fitted size. */
    private float zoom = 1f;
    /** Offset of the image centre from the view centre, in pixels. */
    private float offsetX;
    private float offsetY;
    private float lastTouchX;
    private float lastTouchY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (super.getScaleType() != ScaleType.MATRIX && super.getScaleType() != ScaleType.FIT_CENTER) {
            fitType = super.getScaleType();
        }
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomAround(zoom > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * Sets the zoom (clamped to 1..4) with the image centred; 1 shows the whole fitted image.
     */
    public void setZoom(float scale) {
        zoom = clampZoom(scale);
        offsetX = 0;
        offsetY = 0;
        updateMatrix();
    }

    /**
     * The fit the image takes at zoom 1. The view itself always draws through its own matrix.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleDetector == null) {
            // Called by the ImageView constructor for android:scaleType; read back below.
            super.setScaleType(scaleType);
            return;
        }
        if (scaleType == ScaleType.MATRIX || scaleType == null) {
            return;
        }
        fitType = scaleType;
        resetZoom();
    }

    @Override
    public ScaleType getScaleType() {
        return fitType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on panning from the finger that stays, so the image does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remaining);
                lastTouchY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && zoom > MIN_ZOOM) {
                    offsetX += event.getX() - lastTouchX;
                    offsetY += event.getY() - lastTouchY;
                    updateMatrix();
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            default:
                break;
        }
        ViewParent parent = getParent();
        if (parent != null && (event.getPointerCount() > 1 || scaleDetector.isInProgress())) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        float[] size = scaledSize();
        if (size == null || zoom <= MIN_ZOOM) {
            return false;
        }
        float maxOffset = Math.max(0, (size[0] - viewWidth()) / 2f);
        if (maxOffset == 0) {
            return false;
        }
        // Scrolling right (direction > 0) reveals the right part, i.e. moves the image left.
        return direction > 0 ? offsetX > -maxOffset + 0.5f : offsetX < maxOffset - 0.5f;
    }

    private void resetZoom() {
        zoom = MIN_ZOOM;
        offsetX = 0;
        offsetY = 0;
        updateMatrix();
    }

    /**
     * Changes the zoom while keeping the image point under (focusX, focusY) in place.
     */
    private void zoomAround(float newZoom, float focusX, float focusY) {
        newZoom = clampZoom(newZoom);
        float factor = newZoom / zoom;
        float fromCentreX = focusX - getPaddingLeft() - viewWidth() / 2f;
        float fromCentreY = focusY - getPaddingTop() - viewHeight() / 2f;
        offsetX = fromCentreX - factor * (fromCentreX - offsetX);
        offsetY = fromCentreY - factor * (fromCentreY - offsetY);
        zoom = newZoom;
        updateMatrix();
    }

    private static float clampZoom(float value) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
    }

    private int viewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int viewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** The fitted scale of the drawable at zoom 1, or 0 when there is nothing to fit. */
    private float fitScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth() <= 0 || viewHeight() <= 0) {
            return 0;
        }
        float scaleX = viewWidth() / (float) drawable.getIntrinsicWidth();
        float scaleY = viewHeight() / (float) drawable.getIntrinsicHeight();
        switch (fitType) {
            case CENTER:
                return 1f;
            case CENTER_CROP:
                return Math.max(scaleX, scaleY);
            case CENTER_INSIDE:
                return Math.min(1f, Math.min(scaleX, scaleY));
            default:
                return Math.min(scaleX, scaleY);
        }
    }

    /** Width and height of the drawable as drawn now, or null when there is nothing to draw. */
    private float[] scaledSize() {
        float scale = fitScale() * zoom;
        if (scale == 0) {
            return null;
        }
        Drawable drawable = getDrawable();
        return new float[]{drawable.getIntrinsicWidth() * scale, drawable.getIntrinsicHeight() * scale};
    }

    /**
     * Keeps the offsets inside the image's edges and applies zoom and offsets to the matrix.
     */
    private void updateMatrix() {
        if (scaleDetector == null) {
            // Still inside the ImageView constructor.
            return;
        }
        float[] size = scaledSize();
        if (size == null) {
            return;
        }
        float maxX = Math.max(0, (size[0] - viewWidth()) / 2f);
        float maxY = Math.max(0, (size[1] - viewHeight()) / 2f);
        offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
        offsetY = Math.max(-maxY, Math.min(maxY, offsetY));

        float scale = fitScale() * zoom;
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((viewWidth() - size[0]) / 2f + offsetX,
                (viewHeight() - size[1]) / 2f + offsetY);
        setImageMatrix(imageMatrix);
    }
}
