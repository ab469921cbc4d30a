package com.app.selmeren.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.selmeren.TestHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app's screens as a user and the system would under Robolectric: starts an activity
 * as the launcher does, follows the activity a screen starts, hands a finished screen's result
 * back to the screen that asked for it, and reads what a screen, its dialog or a toast shows.
 * Used by the login and settings tests and by the start command (Launch).
 */
public final class Screens {

    /** How long a screen may wait for the server's answer. */
    public static final long SERVER_WAIT_MS = 15000;

    private Screens() {
    }

    /** Starts the activity with the launcher's intent (MAIN / LAUNCHER), created, started, resumed and visible. */
    public static <T extends Activity> T launch(Class<T> activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), activity.getName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Starts the activity with the given intent (as another screen would), resumed and visible. */
    public static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Opens the activity an intent names, resumed and visible. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The intent of the next activity the screen started (null when none), taken off its list. */
    public static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Opens, as the system would, the next activity that {@code from} started; fails when it
     * started none or another one than {@code expected}.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return open(expected, expectStarted(nextStarted(from), from, expected));
    }

    /**
     * Idles the main looper until {@code from} starts one of the app's activities, and returns its
     * intent. Implicit intents to other apps (the system's settings, a browser) are passed over.
     */
    public static Intent awaitStarted(Activity from) {
        final Intent[] started = new Intent[1];
        TestHost.idleUntil(() -> {
            started[0] = nextStarted(from);
            while (started[0] != null && started[0].getComponent() == null) {
                started[0] = nextStarted(from);
            }
            return started[0] != null;
        }, SERVER_WAIT_MS);
        return started[0];
    }

    /** Idles until {@code from} starts an activity, which must be {@code expected}, and opens it. */
    public static <T extends Activity> T awaitAndFollow(Activity from, Class<T> expected) {
        return open(expected, expectStarted(awaitStarted(from), from, expected));
    }

    private static Intent expectStarted(Intent intent, Activity from, Class<?> expected) {
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity; it shows " + texts(from));
        }
        String started = intent.getComponent().getClassName();
        if (!started.equals(expected.getName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " started " + started + ", not " + expected.getName());
        }
        return intent;
    }

    /** Idles the main looper until the screen finishes. */
    public static void awaitFinished(Activity activity) {
        TestHost.idleUntil(activity::isFinishing, SERVER_WAIT_MS);
    }

    /**
     * Hands the result that {@code child} finished with back to {@code parent}, which started it
     * with {@code startedWith} (as the system does when a screen started for a result closes).
     */
    public static void returnResult(Activity child, Activity parent, Intent startedWith) {
        shadowOf(parent).receiveResult(startedWith, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the view as a finger would: a touch at its middle, sent to its window, so that it
     * reaches whatever is drawn there; fails when the view takes no space on the screen.
     */
    public static void tap(View view) {
        touch(view, 0);
    }

    /** Long-presses the view as a finger does: held at its middle until the long-press time has passed. */
    public static void longPress(View view) {
        touch(view, android.view.ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void touch(View view, long heldMillis) {
        if (view == null) {
            throw new AssertionError("no such view");
        }
        View window = view.getRootView();
        drawFrames(window, 600);
        // A view past the edge of a screen that scrolls is scrolled to first, as a finger does.
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || x >= window.getWidth() || y >= window.getHeight()) {
            throw new AssertionError("view " + view + " is not on the screen");
        }
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            if (action == android.view.MotionEvent.ACTION_UP && heldMillis > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(heldMillis));
            }
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /**
     * Taps the row at {@code position} of the list (a dialog's choices, a settings screen), scrolled
     * to first; the list answers once the row has shown itself pressed.
     */
    public static void tapItem(android.widget.ListView list, int position) {
        list.setSelection(position);
        drawFrames(list.getRootView(), 100);
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration()));
    }

    /**
     * Taps an item of the screen's toolbar menu as a finger does: its button on the bar, or the
     * overflow button and then its row in the list that drops down over the screen.
     */
    public static void tapMenuItem(Activity activity, int itemId) {
        View decor = activity.getWindow().getDecorView();
        drawFrames(decor, 100);
        androidx.appcompat.widget.ActionMenuView bar = menuViewWith(decor, itemId);
        if (bar == null || !bar.getMenu().findItem(itemId).isVisible()) {
            throw new AssertionError("menu item not shown: " + activity.getResources().getResourceEntryName(itemId));
        }
        View button = bar.findViewById(itemId);
        if (button != null) {
            tap(button);
            return;
        }
        ArrayList<View> overflow = new ArrayList<>();
        bar.findViewsWithText(overflow, activity.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tap(overflow.get(0));
        List<View> windows = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        View dropDown = windows.get(windows.size() - 1);
        drawFrames(dropDown, 300);
        tap(findText(dropDown, bar.getMenu().findItem(itemId).getTitle().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration()));
    }

    private static androidx.appcompat.widget.ActionMenuView menuViewWith(View view, int itemId) {
        if (view instanceof androidx.appcompat.widget.ActionMenuView
                && ((androidx.appcompat.widget.ActionMenuView) view).getMenu().findItem(itemId) != null) {
            return (androidx.appcompat.widget.ActionMenuView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            androidx.appcompat.widget.ActionMenuView found = menuViewWith(((ViewGroup) view).getChildAt(i), itemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Lets the window draw its frames for that long, as the display does: what moves by frames (a
     * page sliding in) gets where the user then sees it.
     */
    public static void drawFrames(View window, long millis) {
        // A canvas the size of the window: on an empty one every part is clipped away and not drawn.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /** The text of the last toast shown, or null. */
    public static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** The dialog shown last, when it is still showing; else null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Idles until the dialog shown last shows {@code text} (a progress dialog may show while the
     * server's answer is on its way), and returns it.
     */
    public static Dialog awaitDialogWith(String text) {
        TestHost.idleUntil(() -> shownDialog() != null && texts(shownDialog()).contains(text), SERVER_WAIT_MS);
        return shownDialog();
    }

    /** Taps a button (e.g. DialogInterface.BUTTON_POSITIVE) of the alert dialog shown last. */
    public static void clickDialogButton(int which) {
        Dialog dialog = shownDialog();
        if (dialog == null) {
            throw new AssertionError("no dialog is showing");
        }
        View button;
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            button = ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        } else {
            button = ((android.app.AlertDialog) dialog).getButton(which);
        }
        tap(button);
    }

    /** The texts of the shown TextViews of the screen, top to bottom, empty ones left out. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts of the shown TextViews of the dialog. */
    public static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The first shown view of the type under {@code view} (depth first), or null. */
    public static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view under {@code view} whose text is {@code text}, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button under {@code view} with that text, or null. */
    public static Button findButton(View view, String text) {
        View found = findText(view, text);
        return found instanceof Button ? (Button) found : null;
    }
}
