package com.app.selmeren.selmerenCollageView.collageviewlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Lays pictures out as a collage: each bitmap becomes a child image, and the children share the
 * view in a grid of near-square cells (2 images side by side, 3-4 in two rows, 5-6 in two rows of
 * three, and so on), each picture centre-cropped to its cell. A picture can be dragged to another
 * place and is removed with a double tap, after which the rest close up. The finished collage is
 * read back through the view's drawing cache, with the background colour behind any gaps.
 */
public class CollageView extends ViewGroup {

    /** Most pictures the collage holds; further bitmaps are left out. */
    private static final int MAX_IMAGES = 10;

    /** Z of the picture touched last, so it is drawn above the others. */
    private float topZ;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds one picture per bitmap in the list (null entries are skipped), up to
     * {@link #MAX_IMAGES} in all, after the pictures already there.
     */
    public void createCollageBitmaps(List list) {
        for (Object item : list) {
            if (getChildCount() >= MAX_IMAGES) {
                break;
            }
            if (item instanceof Bitmap) {
                addView(createPicture((Bitmap) item));
            }
        }
    }

    private ImageView createPicture(Bitmap bitmap) {
        final ImageView picture = new ImageView(getContext());
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        picture.setImageBitmap(bitmap);
        final GestureDetector detector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Removed after this touch event is done with the picture.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                removeView(picture);
                            }
                        });
                        return true;
                    }
                });
        picture.setOnTouchListener(new OnTouchListener() {
            private float lastRawX;
            private float lastRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        // Raise the picture above the others without changing its cell.
                        v.setTranslationZ(++topZ);
                        getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Drag the picture, keeping it inside the collage.
                        float newX = v.getTranslationX() + event.getRawX() - lastRawX;
                        float newY = v.getTranslationY() + event.getRawY() - lastRawY;
                        v.setTranslationX(Math.max(-v.getLeft(), Math.min(getWidth() - v.getRight(), newX)));
                        v.setTranslationY(Math.max(-v.getTop(), Math.min(getHeight() - v.getBottom(), newY)));
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        return picture;
    }

    /** Columns of the grid for {@code count} pictures: the smallest n with n * n >= count. */
    private static int columnsFor(int count) {
        int columns = 1;
        while (columns * columns < count) {
            columns++;
        }
        return columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int columns = columnsFor(count);
        int rows = (count + columns - 1) / columns;
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int contentHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            // The last row may hold fewer pictures; they share its whole width.
            int inRow = row == rows - 1 ? count - row * columns : columns;
            int cellWidth = contentWidth / inRow;
            int cellHeight = contentHeight / rows;
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int columns = columnsFor(count);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int row = i / columns;
            int column = i % columns;
            int left = getPaddingLeft() + column * child.getMeasuredWidth();
            int top = getPaddingTop() + row * child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
