/*
 * Robolectric tests that start screens directly and check what they show and do: the number
 * verification screen with its country spinner, a feed list and a paged profile list. Each test
 * starts from TestHost.newProcess and uses the application context for system services and shared
 * preferences. The feed and paging tests first put data on the TestHost server, then wait with
 * idleUntil until the list adapter reaches the expected count. The country tests compare the
 * spinner against the country asset file read from disk.
 */
package com.app.selmeren.unreferenced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.login.Screens;
import com.app.selmeren.TestHost;
import com.app.selmeren.albums.Device;
import com.app.selmeren.Testtt.Pagination;
import com.app.selmeren.Testtt.ViewTypeRecyclerview;
import com.app.selmeren.activities.EditProfileActivity;
import com.app.selmeren.activities.NumberVerificationActivity;
import com.app.selmeren.model.CountryDetails;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/**
 * Screens that nothing in the app opens yet, started as the host starts them: the older number
 * screen with its country list, and the test screen that lists the developer user's feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class OlderScreensTest {

    /**
     * Application context, used for the telephony shadow and for reading the user_details
     * preferences the screen writes.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before the context is read, so each test starts from the state TestHost.newProcess
        // sets up.
        TestHost.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs main-looper tasks due within 100 ms of the fake clock; selections and layouts are
        // posted, so their effects are only visible after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Linear search by name code that fails the test instead of returning -1, so a missing country
     * is reported by its code, e.g. "IN".
     */
    private static int indexOf(SpinnerAdapter adapter, String nameCode) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((CountryDetails) adapter.getItem(i)).getCountryNameCode().equals(nameCode)) {
                return i;
            }
        }
        throw new AssertionError(nameCode + " is not in the list");
    }

    /**
     * The code shown before the number. The spinner's rows reuse its id (txtCountryCode), so it is
     * the one outside the spinner.
     */
    private static TextView prefix(NumberVerificationActivity screen) {
        // Only direct children of the spinner's parent are searched, so the spinner's own rows,
        // which reuse the same id, are never matched.
        Spinner countries = screen.findViewById(R.id.spinnerCountryCodes);
        ViewGroup form = (ViewGroup) countries.getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i).getId() == R.id.txtCountryCode) {
                return (TextView) form.getChildAt(i);
            }
        }
        throw new AssertionError("no code shown");
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test at the lookup.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theCountryListPreselectsTheSimsCountryAndPrefixesTheNumber() throws Exception {
        // The SIM gives a lowercase code, "no", while the list holds "NO"; the assertion below
        // expects them to match.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("no");
        NumberVerificationActivity screen = Robolectric.buildActivity(NumberVerificationActivity.class).setup().get();
        idle();
        Spinner countries = screen.findViewById(R.id.spinnerCountryCodes);
        SpinnerAdapter adapter = countries.getAdapter();

        // every line of the asset is a country: "name code,dialling code,name"
        List<String> lines = Files.readAllLines(Paths.get("src/main/assets/country_codes.txt"), StandardCharsets.UTF_8);
        // One entry per asset line, so an extra or blank line in the file breaks this equality.
        assertEquals(lines.size(), adapter.getCount());
        int india = indexOf(adapter, "IN");
        // The open-list row uses countryName and countryCode, while the closed spinner shows the
        // name in txtCountryCode.
        View row = adapter.getDropDownView(india, null, countries);
        assertEquals("India", text(row, R.id.countryName));
        assertEquals("+91", text(row, R.id.countryCode));

        // the SIM's country is chosen, its name on the closed spinner and its code before the number
        assertEquals(indexOf(adapter, "NO"), countries.getSelectedItemPosition());
        assertEquals("Norway", text(countries.getSelectedView(), R.id.txtCountryCode));
        TextView prefix = prefix(screen);
        assertEquals("+47", prefix.getText().toString());

        // The prefix is updated from a posted selection callback, hence the idle before reading
        // it.
        countries.setSelection(india);
        idle();
        assertEquals("+91", prefix.getText().toString());

        // a number of fewer than 8 digits is not taken
        EditText number = screen.findViewById(R.id.edtTxtNumber);
        // Five digits is under eight, so nothing is stored and no screen is started.
        number.setText("98765");
        Screens.tap(screen.findViewById(R.id.btnVerify));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", context.getSharedPreferences("user_details", Context.MODE_PRIVATE).getString("pref_user_mobile", ""));

        // Ten digits are accepted and stored behind the chosen code with no separator: "+91" +
        // "9876543210" gives "+919876543210".
        number.setText("9876543210");
        Screens.tap(screen.findViewById(R.id.btnVerify));
        assertEquals("+919876543210",
                context.getSharedPreferences("user_details", Context.MODE_PRIVATE).getString("pref_user_mobile", ""));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        // The screen finishes itself after starting the profile editor.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutASimCountryTheListsFixedPositionIsChosen() {
        NumberVerificationActivity screen = Robolectric.buildActivity(NumberVerificationActivity.class).setup().get();
        idle();
        Spinner countries = screen.findViewById(R.id.spinnerCountryCodes);
        // With no SIM country set, position 94 is selected; the prefix is then checked as "+" plus
        // that entry's dialling code.
        assertEquals(94, countries.getSelectedItemPosition());
        CountryDetails chosen = (CountryDetails) countries.getSelectedItem();
        assertEquals("+" + chosen.getCountryStdCode(), prefix(screen).getText().toString());
    }

    @Test
    public void theDevFeedShowsItsTextImageAndVideoItems() throws Exception {
        String image = TestHost.server() + "/selmeren-media/feed/picture.png";
        String video = TestHost.server() + "/selmeren-media/feed/clip.mp4";
        JSONObject state = TestHost.testGet("/_test/state");
        // Counting existing entries first puts the three new items at before, before + 1 and
        // before + 2, which the checks below rely on.
        int before = state.getJSONObject("data").getJSONArray("devUser").length();
        addToFeed("text", "Hello from the feed");
        addToFeed("image", image);
        addToFeed("video", video);

        ViewTypeRecyclerview screen = Robolectric.buildActivity(ViewTypeRecyclerview.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvViewType);
        // Waits up to 10000 ms for the three added items to reach the adapter.
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() == before + 3, 10000);

        assertEquals("Hello from the feed", text(Device.row(list, before), R.id.tvTextViewType));
        // Only checks that the image row holds an ImageView, not what it loads.
        assertTrue(Device.row(list, before + 1).findViewById(R.id.ivViewTypeImage) instanceof ImageView);
        VideoView clip = Device.row(list, before + 2).findViewById(R.id.simpleVideoView);
        assertEquals(video, shadowOf(clip).getVideoURIString());
    }

    @Test
    public void paginationListsPublicProfilesPageByPageAsTheUserScrolls() throws Exception {
        List<String> names = new java.util.ArrayList<>();
        // A run suffix keeps names, phones and emails distinct between runs against the same
        // server; with run "12345678" and i = 3 the phone is "+47 41234567803".
        String run = Long.toString(System.nanoTime() % 100000000L);
        for (int i = 1; i <= 12; i++) {
            String name = "Paged " + run + " " + i;
            JSONObject answer = TestHost.call("/snais/user/create", new JSONObject()
                    .put("name", name)
                    .put("phone", "+47 4" + run + String.format(java.util.Locale.ROOT, "%02d", i))
                    .put("email", "paged" + run + "." + i + "@example.org")
                    .put("isPublic", true)
                    .put("loginType", "phone"));
            // The whole server answer is the failure message, so a failed create shows its reason.
            assertEquals(answer.toString(), "success", answer.getString("status"));
            names.add(name);
        }

        Pagination screen = Robolectric.buildActivity(Pagination.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvPagination);
        // The first page holds ten of the twelve profiles created.
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() == 10, 10000);
        idle();
        // the first page: the newest profiles, each with its name and email
        View top = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Paged " + run + " 12", text(top, R.id.tvName));
        assertEquals("paged" + run + ".12@example.org", text(top, R.id.tvEmail));

        // scrolled to its end, the list asks for the next page and appends it
        list.scrollBy(0, 100000);
        // At least 12, because the next page may bring other public profiles as well.
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() >= 12, 10000);
        idle();
        // findViewHolderForAdapterPosition gives null for rows not laid out, so only on-screen
        // rows are collected; scrolling to the end brings the oldest profiles into view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null) {
                shown.add(text(row.itemView, R.id.tvName));
            }
        }
        assertTrue(shown.toString(), shown.contains("Paged " + run + " 1"));
        assertTrue(shown.toString(), shown.contains("Paged " + run + " 2"));
    }

    private static void addToFeed(String type, String url) throws Exception {
        // Adds one feed item of the given type and URL through the test endpoint.
        TestHost.testPost("/_test/devuser", new JSONObject().put("type", type).put("url", url));
    }
}
