package com.app.selmeren.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A FrameLayout that, while its shimmer runs, sweeps a light diagonal band from left to right
 * across its children, over and over. The band lights only the children's own pixels, not the
 * empty space around them.
 */
public class ShimmerLayout extends FrameLayout {

    /** Time for one sweep of the band across the layout, in ms. */
    private static final int SWEEP_DURATION = 1500;
    /** Width of the band as a share of the layout's width. */
    private static final float BAND_WIDTH_RATIO = 0.4f;
    private static final int HIGHLIGHT = Color.argb(160, 255, 255, 255);

    private final Paint shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private ValueAnimator animator;
    private float progress;
    private int shaderWidth;

    public ShimmerLayout(Context context) {
        this(context, null);
    }

    public ShimmerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shimmerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Starts the sweep; it repeats until {@link #stopShimmerAnimation()}. Calling it while the
     * sweep runs changes nothing.
     */
    public void startShimmerAnimation() {
        if (animator != null && animator.isStarted()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops the sweep and removes the band.
     */
    public void stopShimmerAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmerAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator == null || getWidth() == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);

        int bandWidth = Math.max(1, (int) (getWidth() * BAND_WIDTH_RATIO));
        if (shimmerPaint.getShader() == null || shaderWidth != bandWidth) {
            shaderWidth = bandWidth;
            shimmerPaint.setShader(new LinearGradient(0, 0, bandWidth, 0,
                    new int[]{Color.TRANSPARENT, HIGHLIGHT, Color.TRANSPARENT},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        }
        // The band starts fully left of the layout and ends fully right of it, tilted by 20 degrees.
        float left = -bandWidth + progress * (getWidth() + bandWidth);
        shaderMatrix.setRotate(20f, bandWidth / 2f, getHeight() / 2f);
        shaderMatrix.postTranslate(left, 0);
        shimmerPaint.getShader().setLocalMatrix(shaderMatrix);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shimmerPaint);
        canvas.restoreToCount(saveCount);
    }
}
