/*
 * Tests the MI dashboard reached from the home screen's drawer, under Robolectric. setUp starts a
 * fresh process, creates a signed-in user, opens home, and drains whatever home started by itself,
 * so later getNextStartedActivity calls reflect only the test's taps. The gate is a boolean in the
 * "user_details" preferences, written directly by setMiLoggedIn, and open() builds each next
 * screen from the intent the previous one started. Screens are checked through texts(), a
 * depth-first list of visible TextView texts and Toolbar titles. Drawer entries are clicked
 * through their flat positions in the dashboard's ExpandableListView.
 */
package com.app.selmeren.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.MI.MiStatistis;
import com.app.selmeren.activities.MI.Mi_Dashboard;
import com.app.selmeren.activities.MI.Mi_MyProfile;
import com.app.selmeren.activities.MI.Mi_weeklyReport;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.games.SignedInUser;
import com.app.selmeren.login.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The MI dashboard from the home screen's drawer: it opens only for a user whose MI login flag is
 * set, shows the dashboard's figures, and its drawer menu opens each section.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class MiDashboardTest {

    private Context context;
    private SignedInUser user;
    /**
     * Kept as a controller so home.get() returns the same MainActivity across every drawer tap in
     * a test.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        context = RuntimeEnvironment.getApplication();
        user = SignedInUser.create(context, "Mira Mi");
        home = SignedInUser.openHome();
        // Each call removes one recorded intent; the empty body just repeats until the queue is
        // empty.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // what the home screen started on its own is not the test's
        }
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs the tasks due within it; work
        // delayed longer stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The visible texts of a screen, depth first. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE (GONE or INVISIBLE) is skipped together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so a blank TextView adds nothing to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // A Toolbar is not a TextView, so its title is read separately.
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            out.add(((Toolbar) view).getTitle().toString());
        }
        // A parent's text comes before its children's, and children are visited in index order,
        // which gives the depth-first order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> screen(Activity activity) {
        // The decor view is the window's root, so the toolbar and the content are both included.
        return texts(activity.getWindow().getDecorView());
    }

    private void clickMiInDrawer() {
        com.app.selmeren.home.Home.tapInDrawer(home.get(), R.id.itemMILogin);
    }

    private void setMiLoggedIn(boolean loggedIn) {
        // commit() returns only after the value is stored, so the flag is in place before the next
        // drawer tap reads it.
        context.getSharedPreferences("user_details", Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.PREF_IS_MI_LOGGED_IN, loggedIn).commit();
    }

    /** Clicks a group of the dashboard's drawer menu (a group with children opens). */
    private static void clickGroup(ExpandableListView menu, int group) {
        // The packed group position is mapped to its flat row index, which also counts the shown
        // children of expanded groups. For example, with group 1 expanded showing two children,
        // group 2 sits at flat position 4.
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // getChildAt only indexes rows currently laid out, so the first visible position is
        // subtracted; a row outside the window gives null.
        View row = menu.getChildAt(flat - menu.getFirstVisiblePosition());
        // performItemClick runs the list's own click handling, which expands or collapses a group
        // with children or passes the click to the screen's listener.
        menu.performItemClick(row, flat, menu.getItemIdAtPosition(flat));
        idle();
    }

    private static void clickChild(ExpandableListView menu, int group, int child) {
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View row = menu.getChildAt(flat - menu.getFirstVisiblePosition());
        // Without this check, a child of a collapsed group or a child scrolled off screen would be
        // clicked through a null row.
        assertNotNull("menu row " + group + "/" + child + " is not shown", row);
        menu.performItemClick(row, flat, menu.getItemIdAtPosition(flat));
        idle();
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // SignedInUser.follow builds the screen from the intent that from started, and the built
        // activity is returned.
        return SignedInUser.follow(from, screen).get();
    }

    @Test
    public void theDashboardOpensOnlyBehindItsGateAndLogOutClosesIt() {
        clickMiInDrawer();
        // In a fresh process the flag is unset, so the drawer item starts nothing.
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        setMiLoggedIn(true);
        clickMiInDrawer();
        Mi_Dashboard dashboard = open(home.get(), Mi_Dashboard.class);
        List<String> shown = screen(dashboard);
        assertTrue(shown.toString(), shown.contains("Dashboard"));
        assertTrue(shown.toString(), shown.contains("Rank"));
        assertTrue(shown.toString(), shown.contains(": GLOBAL TEAM CORDINATOR"));
        // further down: the weeks' table and the order summary
        RecyclerView figures = dashboard.findViewById(R.id.recyclerView);
        // Scrolling to position 18 lays out the rows with the weekly table; the idle lets the
        // layout pass run before the texts are read.
        figures.scrollToPosition(18);
        idle();
        shown = screen(dashboard);
        assertTrue(shown.toString(), shown.contains("Week 1") && shown.contains("7500 PBV"));
        figures.scrollToPosition(figures.getAdapter().getItemCount() - 1);
        idle();
        shown = screen(dashboard);
        assertTrue(shown.toString(), shown.contains("No of Orders") && shown.contains("38000.0"));

        // Logout: confirmed, the flag is cleared and the dashboard closes; the drawer item then
        // opens nothing
        ExpandableListView menu = dashboard.findViewById(R.id.expandableListViewDrawerMenu);
        // Group 7 is the eighth group, Logout, in the order the other test checks.
        clickGroup(menu, 7);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Log out from Mi account?"));
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        idle();
        assertTrue(dashboard.isFinishing());
        // The default passed is true, so this passes only if the flag is stored and false; a
        // removed flag would read as true and fail.
        assertFalse(context.getSharedPreferences("user_details", Context.MODE_PRIVATE)
                .getBoolean(Constants.PREF_IS_MI_LOGGED_IN, true));
        clickMiInDrawer();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void theDrawerMenuOpensEachSection() {
        setMiLoggedIn(true);
        clickMiInDrawer();
        Mi_Dashboard dashboard = open(home.get(), Mi_Dashboard.class);
        ExpandableListView menu = dashboard.findViewById(R.id.expandableListViewDrawerMenu);

        // the groups, each with its icon found by name
        List<String> groups = texts(menu);
        // Only laid-out, visible rows are read, so all eight groups must be on screen with none
        // expanded.
        assertEquals("[Dashboard, My Profile, My Incomes, My Orders, MI Wallet, MI Chat Support, MI Call Support, Logout]",
                groups.toString());
        // getChildCount counts the rows laid out, and index i is paired with the i-th group text
        // collected above.
        for (int i = 0; i < menu.getChildCount(); i++) {
            ImageView icon = menu.getChildAt(i).findViewById(R.id.imgGroupTitleLogo);
            assertNotNull("no icon on " + groups.get(i), icon.getDrawable());
        }

        // My Profile > Show Profile: the user's own details
        clickGroup(menu, 1);
        clickChild(menu, 1, 0);
        List<String> profile = screen(open(dashboard, Mi_MyProfile.class));
        assertTrue(profile.toString(), profile.contains("Mira Mi"));
        assertTrue(profile.toString(), profile.contains(user.profile.optString("phone")));
        assertTrue(profile.toString(), profile.contains("Oslo"));

        // My Incomes: Sales Turnover Bonus shows the figures it is sent; Weekly Payout the weeks
        clickGroup(menu, 2);
        clickChild(menu, 2, 0);
        MiStatistis statistics = open(dashboard, MiStatistis.class);
        assertEquals("Sales Turnover", ((Toolbar) statistics.findViewById(R.id.toolbar)).getTitle().toString());
        String figures = ((TextView) statistics.findViewById(R.id.txtText_2)).getText().toString();
        assertTrue(figures, figures.startsWith("Month No : 72\n\nCurrent Month Amount : 15411.00"));
        assertTrue(figures, figures.endsWith("Transfer To : NEFT"));

        // My Incomes is still expanded, so its second child is clicked without another group
        // click.
        clickChild(menu, 2, 1);
        Mi_weeklyReport weekly = open(dashboard, Mi_weeklyReport.class);
        List<String> weeks = screen(weekly);
        assertTrue(weeks.toString(), weeks.contains("Weekly Report"));
        assertTrue(weeks.toString(), weeks.contains("Week 1") && weeks.contains("Week 4"));

        // MI Wallet > Summary Report
        clickGroup(menu, 2);
        clickGroup(menu, 4);
        clickChild(menu, 4, 0);
        open(dashboard, Mi_weeklyReport.class);

        // MI Call Support: Dial asks for the phone permission first, then opens the dialer
        clickGroup(menu, 6);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Call Support 9999999999"));
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        idle();
        assertEquals(Constants.REQ_CALL_PHONE_PERMISSION, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        // The permission is granted on the shadow application and the result callback is invoked
        // directly, since nothing here delivers it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dashboard.onRequestPermissionsResult(Constants.REQ_CALL_PHONE_PERMISSION,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial;
        // Started intents are popped until one with ACTION_DIAL; running out of intents fails the
        // test.
        do {
            dial = shadowOf(dashboard).getNextStartedActivity();
            assertNotNull("the dialer did not open", dial);
        } while (!Intent.ACTION_DIAL.equals(dial.getAction()));
        assertEquals("tel:9999999999", dial.getData().toString());
    }

    @Test
    public void myOrdersOpensTheOrders() {
        setMiLoggedIn(true);
        clickMiInDrawer();
        Mi_Dashboard dashboard = open(home.get(), Mi_Dashboard.class);
        // Group 3 is My Orders, which has no children here, so clicking it starts MiStatistis
        // directly.
        clickGroup(dashboard.findViewById(R.id.expandableListViewDrawerMenu), 3);
        MiStatistis orders = open(dashboard, MiStatistis.class);
        assertEquals("My Orders", ((Toolbar) orders.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
