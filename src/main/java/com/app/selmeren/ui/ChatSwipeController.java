/*
 * Turns a right swipe on a chat row into a reply action and draws a reply icon that grows in
 * behind the row as it slides. getMovementFlags decides which rows may swipe and stores the row's
 * root layout in currentView, which onChildDraw and drawReplyIcon then move and measure. A touch
 * listener installed during the swipe watches for the finger lifting. When that happens it calls
 * SwipeToReply.toReply if the row moved at least 100dp, and it sets swipeBack so that
 * convertToAbsoluteDirection reports no direction and the row springs back instead of leaving the
 * list.
 */
package com.app.selmeren.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.adapter.ChatListAdapter;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.model.GroupListItems;

public class ChatSwipeController extends ItemTouchHelper.Callback {
    /**
     * Set by the touch listener on ACTION_UP or ACTION_CANCEL and used up by the next
     * convertToAbsoluteDirection call.
     */
    private boolean swipeBack = false;
    /**
     * Makes the haptic tick fire at most once per gesture; it is cleared only when the row returns
     * to zero offset.
     */
    private boolean isVibrate = false;
    private boolean startTracking = false;
    /**
     * The last horizontal offset that was actually drawn. A smaller incoming dX means the finger
     * is moving back left, and that movement is drawn even past the 130dp cap.
     */
    private float dX = 0f;
    private ChatListActivity1 chatListActivity;
    private Context baseActivity;
    /**
     * Icon animation progress from 0 to 1; drawReplyIcon turns it into the icon's scale and alpha.
     */
    private float replyButtonProgress = 0f;
    private long lastReplyButtonAnimationTime = 0;
    private View currentView;
    private RecyclerView.ViewHolder currentViewHolder;

    private Drawable replyIcon;
    private Drawable shareRound;
    /**
     * A value of 1 means the display density has not been read yet; see dp.
     */
    private float density = 1;

    private SwipeToReply swipeToReply;
    private GroupListItems groupItem;

    /**
     * baseActivity must be a ChatListActivity1, otherwise the cast throws ClassCastException. A
     * null item disables swiping, because getMovementFlags then returns 0.
     */
    public ChatSwipeController(Context baseActivity, GroupListItems item, SwipeToReply swipeToReply) {
        this.baseActivity = baseActivity;
        this.chatListActivity = (ChatListActivity1) baseActivity;
        this.swipeToReply = swipeToReply;
        this.groupItem = item;
        this.replyIcon = baseActivity.getResources().getDrawable(R.drawable.ic_reply_white_24dp);
        this.shareRound = baseActivity.getResources().getDrawable(R.drawable.button_action_blue_background);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (groupItem == null) return 0;
        // Only rows whose group has a negative id, or where the user's relation is ADMIN or
        // EDITOR, may swipe, and only to the right. currentView must be set here because
        // onChildDraw and the touch listener read its translation.
        if (groupItem.getGroupId() < 0 || groupItem.getMyGroupRelation() == Constants.USER_GROUP_RELATION.ADMIN.ordinal() || groupItem.getMyGroupRelation() == Constants.USER_GROUP_RELATION.EDITOR.ordinal()) {
            if (viewHolder instanceof ChatListAdapter.NotificationViewHolder) return 0;
            currentView = viewHolder.itemView.findViewById(R.id.rootLayout);
            return makeMovementFlags(0, ItemTouchHelper.RIGHT);
        }
        return 0;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Dragging is not used, so every reorder is rejected.
        return false;
    }

    /**
     * Nothing is done here; the reply is fired from the touch listener when the finger lifts.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Returning 0 once after release tells ItemTouchHelper there is no allowed direction, so
        // the row animates back. The flag is cleared so the next gesture gets normal flags.
        if (swipeBack) {
            swipeBack = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // While the activity is in context mode no swipe offset or icon is drawn.
        if (!chatListActivity.isContextMode) {
            View imgDownloadPic = viewHolder.itemView.findViewById(R.id.imgDownloadPic);
            if (imgDownloadPic != null) {
                // A row with a visible imgDownloadPic is not drawn as swiping. A row without that
                // view takes the same path as one where it is hidden.
                if (imgDownloadPic.getVisibility() != View.VISIBLE) {
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        setTouchListener(recyclerView, viewHolder);
                    }

                    // Caps the slide: the offset is applied only while the translation is under
                    // 130dp, or when the finger moves back left. For example, at density 2 the cap
                    // is 260px, so a frame at translation 270px with dX still rising is skipped
                    // and the row stays put.
                    if (currentView.getTranslationX() < convertTodp(130) || dX < this.dX) {
                        getDefaultUIUtil().onDraw(c, recyclerView, currentView, dX, dY, actionState, isCurrentlyActive);
                        this.dX = dX;
                        startTracking = true;
                    }
                    currentViewHolder = viewHolder;
                    drawReplyIcon(c, viewHolder);
                }
            } else {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    setTouchListener(recyclerView, viewHolder);
                }

                if (currentView.getTranslationX() < convertTodp(130) || dX < this.dX) {
                    getDefaultUIUtil().onDraw(c, recyclerView, currentView, dX, dY, actionState, isCurrentlyActive);
                    this.dX = dX;
                    startTracking = true;
                }
                currentViewHolder = viewHolder;
                drawReplyIcon(c, viewHolder);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchListener(RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // The RecyclerView's listener is replaced on every swipe frame so that it refers to the
        // current holder. Returning false lets ItemTouchHelper still receive each event.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                swipeBack = motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    // The 100dp threshold matches the distance at which drawReplyIcon gives the
                    // haptic tick.
                    if (Math.abs(currentView.getTranslationX()) >= convertTodp(100)) {
                        swipeToReply.toReply(viewHolder.getAdapterPosition());
                    }
                }
                return false;
            }
        });
    }

    private void drawReplyIcon(Canvas c, RecyclerView.ViewHolder viewHolder) {

        if (currentViewHolder == null) return;
        float translationX = currentView.getTranslationX();
        boolean alreadyReached = translationX >= convertTodp(30);
        long newTime = System.currentTimeMillis();
        // dt is capped at 17ms, so a long pause, or the first frame while
        // lastReplyButtonAnimationTime is still 0, advances the animation by at most one step.
        // Each step adds dt/180, so going from 0 to 1 takes about 180ms, roughly 11 frames of
        // 17ms.
        long dt = Math.min(17, newTime - lastReplyButtonAnimationTime);
        lastReplyButtonAnimationTime = newTime;
        // Past 30dp the progress grows, and invalidate requests another frame until the progress
        // reaches 1.
        if (alreadyReached) {
            if (replyButtonProgress < 1.0f) {
                replyButtonProgress += dt / 180.0f;
                if (replyButtonProgress > 1.0f) {
                    replyButtonProgress = 1.0f;
                } else {
                    currentView.invalidate();
                }
            }
        } else if (translationX <= 0.0f) {
            replyButtonProgress = 0f;
            startTracking = false;
            isVibrate = false;
        } else {
            // Between 0 and 30dp the progress shrinks, and it snaps to 0 below 0.1.
            if (replyButtonProgress > 0.0f) {
                replyButtonProgress -= dt / 180.0f;
                if (replyButtonProgress < 0.1f) {
                    replyButtonProgress = 0f;
                } else {
                    currentView.invalidate();
                }
            }
        }
        int alpha;
        float scale;
        // The scale overshoots: it reaches 1.2 at progress 0.8 and eases back to 1.0 at progress
        // 1.0. Progress 0.4 gives scale 0.6 and alpha 127. Progress 0.9 gives scale 1.1 and alpha
        // 255, because 0.9/0.8*255 is capped at 0xff.
        if (alreadyReached) {
            float scaleProgress = replyButtonProgress;
            if (scaleProgress <= 0.8f) {
                scale = scaleProgress / 0.8f * 1.2f;
            } else {
                scale = 1.2f - 0.2f * ((scaleProgress - 0.8f) / 0.2f);
            }
            alpha = (int) Math.min(0xff, scaleProgress / 0.8f * 255);
        } else {
            scale = replyButtonProgress;
            alpha = (int) Math.min(0xff, replyButtonProgress * 255);
        }
        shareRound.setAlpha(alpha);
        replyIcon.setAlpha(alpha);
        if (startTracking) {
            if (!isVibrate && currentView.getTranslationX() >= convertTodp(100)) {
                currentView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                isVibrate = true;
            }
        }
        int x1;
        int y1;
        // The icon is centred halfway across the gap the row has uncovered, never further than
        // 65dp from the left. y1 is the row's vertical centre.
        if (currentView.getTranslationX() > convertTodp(130)) {
            x1 = convertTodp(130) / 2;
        } else {
            x1 = (int) (currentView.getTranslationX() / 2);
        }
        y1 = (int) ((viewHolder.itemView.getTop() + viewHolder.itemView.getMeasuredHeight() / 2));
        // At scale 1 the round background is 36dp across and the icon is 24dp wide.
        shareRound.setBounds((int) (x1 - convertTodp(18) * scale), (int) (y1 - convertTodp(18) * scale), (int) (x1 + convertTodp(18) * scale), (int) (y1 + convertTodp(18) * scale));
        shareRound.draw(c);
        replyIcon.setBounds((int) (x1 - convertTodp(12) * scale), (int) (y1 - convertTodp(11) * scale), (int) (x1 + convertTodp(12) * scale), (int) (y1 + convertTodp(10) * scale));
        replyIcon.draw(c);
        // Alpha is set back to full after drawing, so the drawables are left opaque.
        shareRound.setAlpha(255);
        replyIcon.setAlpha(255);
    }

    private int convertTodp(int pi) {
        return dp(pi, baseActivity);
    }

    /**
     * Rounds up: density 2.75 and value 130 give 357.5, which becomes 358. A zero value returns 0.
     * The density is read again whenever the field still equals 1.
     */
    private int dp(float value, Context context) {
        if (density == 1) {
            checkDisplaySize(context);
        }
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    /**
     * If reading the metrics throws, density keeps its previous value.
     */
    private void checkDisplaySize(Context context) {
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the adapter position of the row that was released past the threshold.
     */
    public interface SwipeToReply {
        void toReply(int i);
    }
}
