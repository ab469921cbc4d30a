/*
 * Moves a HeaderView inside a CoordinatorLayout so it follows an AppBarLayout as that bar
 * collapses. CoordinatorLayout calls onDependentViewChanged whenever the bar moves. That method
 * turns the bar's offset into a collapse fraction from 0 (expanded) to 1 (collapsed), then slides
 * the header's left margin and vertical position by that fraction, using margins read lazily from
 * resources and the theme's action bar height.
 */
package com.app.selmeren.custom;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.app.selmeren.R;
import com.google.android.material.appbar.AppBarLayout;

public class ViewBehavior extends CoordinatorLayout.Behavior<HeaderView> {

    /**
     * A value of 0 means not yet loaded; shouldInitProperties fills each of these on first use,
     * and one that resolves to 0 is simply read again.
     */
    private int mStartMarginLeft; //初始marginLeft
    private int mEndMargintLeft; //最终偏移marginLeft
    private int mStartMarginBottom; //初始marginBottom
    private int mMarginRight; //固定的MarginRight

    private Context mContext;
    private boolean isHide;

    /**
     * CoordinatorLayout needs this (Context, AttributeSet) constructor to create a behavior
     * declared in layout XML; the attributes are not read.
     */
    public ViewBehavior(Context mContext, AttributeSet attrs) {
        this.mContext = mContext;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, HeaderView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, HeaderView child, View dependency) {
        shouldInitProperties(child, dependency);
        int maxScroll = ((AppBarLayout) dependency).getTotalScrollRange();
        // The bar's y runs from 0 to -maxScroll, so percentage goes from 0 to 1. For example,
        // height 600, y -200 and range 400 give 0.5; with child height 100, toolbar 168 and bottom
        // margin 40, the header lands at 400-100-17-20 = 263.
        float percentage = Math.abs(dependency.getY()) / (float) maxScroll;

        // Move the header with the bottom of the app bar, shifting toward the toolbar as it collapses
        float childPosition = dependency.getHeight()
                + dependency.getY()
                - child.getHeight()
                - (getToolbarHeight() - child.getHeight()) * percentage / 2
                - mStartMarginBottom * (1 - percentage);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // The margin grows from the start value by up to the end value, e.g. 16 + 80 × 0.5 = 56.
        lp.leftMargin = (int) (mEndMargintLeft * percentage) + mStartMarginLeft;
        lp.rightMargin = mMarginRight;
        child.setLayoutParams(lp); //对params的操作一定要重新赋值才生效
        child.setY(childPosition);

        // Below API 21 the header is hidden when fully collapsed and shown again once the bar
        // starts expanding; isHide stops setVisibility repeating on every scroll step.
        if(Build.VERSION.SDK_INT < 21) {
            if (isHide && percentage < 1f) {
                child.setVisibility(View.VISIBLE);
                isHide = false;
            } else if (!isHide && percentage == 1f) {
                child.setVisibility(View.GONE);
                isHide = true;
            }
        }
        return true;
    }

    private void shouldInitProperties(HeaderView child, View dependency) {
        if (mStartMarginLeft == 0)
            mStartMarginLeft = mContext.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_left);
        //xml中配置的初始位置

        if (mEndMargintLeft == 0)
            mEndMargintLeft = mContext.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_left);

        if (mStartMarginBottom == 0)
            mStartMarginBottom = mContext.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);

        if (mMarginRight == 0)
            mMarginRight = mContext.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_right);

    }

    public int getToolbarHeight() {
        TypedValue tv = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        return 0;
    }

}
