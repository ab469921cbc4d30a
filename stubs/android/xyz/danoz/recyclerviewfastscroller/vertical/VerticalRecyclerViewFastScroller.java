/* Stand-in for xyz.danoz:recyclerviewfastscroller (served, but built on the old support
 * RecyclerView, which the app's androidx RecyclerView cannot use): a vertical fast-scroll bar for an
 * androidx RecyclerView, drawn in code. Its handle follows the list's scroll position; touching or
 * dragging along the bar jumps the list to the matching item. */
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fast-scroll bar bound to one RecyclerView.
 */
public class VerticalRecyclerViewFastScroller extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float barWidth;
    private final float handleHeight;
    private RecyclerView recyclerView;
    /** Handle position, 0 (top) to 1 (bottom). */
    private float progress;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            progress = range <= 0 ? 0f : Math.min(1f, Math.max(0f, rv.computeVerticalScrollOffset() / (float) range));
            invalidate();
        }
    };

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = 8 * density;
        handleHeight = 32 * density;
        setMinimumWidth((int) (24 * density));
        setMinimumHeight((int) (48 * density));
        trackPaint.setColor(0x22000000);
        handlePaint.setColor(0xFF888888);
    }

    /** The list this bar scrolls. */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** The listener to add to the RecyclerView so the handle follows its scrolling. */
    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float right = getWidth() - getPaddingRight();
        float left = right - barWidth;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float radius = barWidth / 2;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float h = Math.min(handleHeight, bottom - top);
        float handleTop = top + progress * (bottom - top - h);
        rect.set(left, handleTop, right, handleTop + h);
        canvas.drawRoundRect(rect, radius, radius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a touch jumps at once
            case MotionEvent.ACTION_MOVE:
                float span = getHeight() - getPaddingTop() - getPaddingBottom();
                float fraction = span <= 0 ? 0f : (event.getY() - getPaddingTop()) / span;
                scrollTo(Math.min(1f, Math.max(0f, fraction)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }

    /**
     * Moves the handle to fraction and the list to the item at that fraction of its length.
     */
    private void scrollTo(float fraction) {
        progress = fraction;
        invalidate();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            return;
        }
        int position = Math.round(fraction * (count - 1));
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
}
