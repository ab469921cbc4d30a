/*
 * Drives a poll in a group chat through the app's own screens under Robolectric, switching the
 * signed-in user between two accounts and checking both what each screen shows and what the server
 * recorded. The first test runs the full path from AddPollActivity, through the chat row, to
 * ViewPollActivity and the voter list. The other two tests check the create screen's option rules
 * and the server's refusal of a second vote. The shared steps come from the statically imported
 * ChatExtras. The private and package helpers at the end find option rows by their radio button's
 * text, and voters by option text in the server's state.
 */
package com.app.selmeren.pollsforms;

import static com.app.selmeren.pollsforms.ChatExtras.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.AddPollActivity;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.chat.ChatTestSupport;
import com.app.selmeren.activities.UserProfileActivity;
import com.app.selmeren.activities.ViewPollActivity;
import com.app.selmeren.constants.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A poll sent in a chat: created by A, voted on by B, its counts and voters seen by both. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class PollTest {

    @Before
    public void setUp() throws Exception {
        newTest();
    }

    @Test
    public void pollOfThreeOptionsVotedByBShowsCountsAndVotersToBoth() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        JSONObject group = newGroup("Weekend", a, b);
        // Kept for sendPending, which posts the chat's queued messages for this group.
        long groupId = group.getLong("groupID");

        // A creates the poll from the group chat's menu and sends it.
        signIn(a);
        keepGroup(group, true);
        ChatListActivity1 chat = openGroupChat(group);
        ChatTestSupport.attach(chat, R.id.btnAttachPoll);
        AddPollActivity add = opened(chat, AddPollActivity.class);
        ((EditText) add.findViewById(R.id.edtTxtPollQuestion)).setText("Where do we meet?");
        ChatTestSupport.tap(add.findViewById(R.id.btnAddOption));
        String[] options = {"Lake", "Park", "Cafe"};
        LinearLayout rows = add.findViewById(R.id.layoutDynamicOptionsView);
        // The create screen starts with two option rows, so one tap on the add button gives the
        // three rows filled below.
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            ((EditText) ((LinearLayout) rows.getChildAt(i)).getChildAt(1)).setText(options[i]);
        }
        ChatTestSupport.tap(add.findViewById(R.id.btnCreatePoll));
        // The screen's result is handed back to the chat only after the screen has finished, so
        // the test waits for that first.
        waitFor(add::isFinishing);
        returnResult(chat, add);
        sendPending(groupId);

        // Checks the server's record of the poll before B sees it.
        JSONObject poll = onlyPoll();
        assertEquals("Where do we meet?", poll.getString("question"));
        assertEquals(3, poll.getJSONArray("options").length());
        assertEquals(id(a), poll.getLong("creatorUserID"));

        // B gets the chat, opens the poll from it and votes for Park.
        signIn(b);
        keepGroup(group, false);
        deliverPushes(b);
        ChatListActivity1 chatAtB = openGroupChat(group);
        // Finds the chat row that draws a poll, which is the one holding the options' radio group.
        View row = chatRowWith(chatAtB, R.id.radioGroupPollOptions);
        assertTrue(texts(row).contains("Where do we meet?"));
        assertTrue(texts(row).containsAll(java.util.Arrays.asList(options)));
        ChatTestSupport.tap(row.findViewById(R.id.rootLayout));
        ViewPollActivity view = opened(chatAtB, ViewPollActivity.class);
        // Tapping a radio before all three rows exist would fail in optionRow, so the test waits
        // for them.
        waitFor(() -> optionRows(view).getChildCount() == 3);
        ChatTestSupport.tap(radio(view, "Park"));
        ChatTestSupport.tap(view.findViewById(R.id.btnSubmitAnswer));
        waitFor(() -> texts(optionRows(view)).contains("100%"));
        // texts gives each row's option text and then its share: one vote of one makes Park 1/1 =
        // 100%, and the other two 0/1 = 0%.
        assertEquals(java.util.Arrays.asList("Lake", "0%", "Park", "100%", "Cafe", "0%"), texts(optionRows(view)));
        // Once a vote counts, the options stop taking taps.
        assertFalse(radio(view, "Lake").isClickable());
        // The votes of B's own option are listed by themselves.
        idleFor(600);
        waitFor(() -> !voterNames(view).isEmpty());
        // B's own vote is listed under the string for "you", not under B's name.
        assertEquals(java.util.Collections.singletonList(view.getString(R.string.you)), voterNames(view));
        assertEquals(1, voters(onlyPoll(), "Park").length());

        // A opens the same poll from the chat, votes for Lake and sees both votes and B among
        // Park's voters, whose chat and profile open from the list.
        signIn(a);
        ChatListActivity1 chatAtA = openGroupChat(group);
        ChatTestSupport.tap(chatRowWith(chatAtA, R.id.radioGroupPollOptions).findViewById(R.id.rootLayout));
        ViewPollActivity viewAtA = opened(chatAtA, ViewPollActivity.class);
        waitFor(() -> optionRows(viewAtA).getChildCount() == 3);
        // Before A votes, the rows show only the option texts, with no shares.
        assertEquals(java.util.Arrays.asList("Lake", "Park", "Cafe"), texts(optionRows(viewAtA)));
        ChatTestSupport.tap(radio(viewAtA, "Lake"));
        ChatTestSupport.tap(viewAtA.findViewById(R.id.btnSubmitAnswer));
        waitFor(() -> texts(optionRows(viewAtA)).contains("50%"));
        // With two votes, one on Lake and one on Park, each has 1/2 = 50% and Cafe has 0/2 = 0%.
        assertEquals(java.util.Arrays.asList("Lake", "50%", "Park", "50%", "Cafe", "0%"), texts(optionRows(viewAtA)));
        // The screen lists the voters of A's own option, drawing the rows anew, before A taps Park.
        idleFor(600);
        waitFor(() -> !voterNames(viewAtA).isEmpty());
        // Tapping Park's row lists Park's voters in place of Lake's.
        ChatTestSupport.tap(optionRow(viewAtA, "Park"));
        waitFor(() -> voterNames(viewAtA).contains("Bala"));
        assertEquals(java.util.Collections.singletonList("Bala"), voterNames(viewAtA));

        View voter = row(voterList(viewAtA), 0);
        ChatTestSupport.tap(voter.findViewById(R.id.rootLayout));
        // The second choice of the dialog opens B's profile, and the first choice (pick(0) below)
        // opens a chat with B.
        pick(1);
        Intent profile = shadowOf(viewAtA).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(id(b), profile.getLongExtra(Constants.USER_ID, 0));
        ChatTestSupport.tap(voter.findViewById(R.id.rootLayout));
        pick(0);
        Intent chatWithB = shadowOf(viewAtA).getNextStartedActivity();
        assertEquals(ChatListActivity1.class.getName(), chatWithB.getComponent().getClassName());
        // The one-to-one chat is opened with the other user's id negated as its group id.
        assertEquals(-id(b), chatWithB.getLongExtra(Constants.GROUP_ID, 0));

        // B refreshes the poll and sees A's vote too.
        signIn(b);
        // Opens the poll again as a fresh screen from its id alone, the same extra the chat
        // passes.
        ViewPollActivity again = org.robolectric.Robolectric.buildActivity(ViewPollActivity.class,
                new Intent(context(), ViewPollActivity.class).putExtra("poll_id", poll.getLong("id"))).setup().get();
        waitFor(() -> texts(optionRows(again)).contains("50%"));
        // B's earlier choice is still shown as checked next to A's vote.
        assertTrue(radio(again, "Park").isChecked());
    }

    @Test
    public void pollScreenKeepsTwoToSixFilledUniqueOptions() throws Exception {
        JSONObject a = newUser("Asha");
        // Counted first, so the last check can show that no poll reached the server.
        int pollsBefore = serverState().getJSONObject("polls").length();
        signIn(a);
        AddPollActivity add = org.robolectric.Robolectric.buildActivity(AddPollActivity.class,
                new Intent(context(), AddPollActivity.class)).setup().get();
        LinearLayout rows = add.findViewById(R.id.layoutDynamicOptionsView);
        View more = add.findViewById(R.id.btnAddOption);
        View fewer = add.findViewById(R.id.btnRemoveOption);
        // The remove button is hidden at the lower bound of two rows.
        assertEquals(2, rows.getChildCount());
        assertEquals(View.GONE, fewer.getVisibility());
        for (int i = 0; i < 4; i++) {
            ChatTestSupport.tap(more);
        }
        assertEquals(6, rows.getChildCount());
        // Four taps from two rows reach the upper bound of six, where the add button is hidden.
        assertEquals(View.GONE, more.getVisibility());
        for (int i = 0; i < 4; i++) {
            ChatTestSupport.tap(fewer);
        }
        assertEquals(2, rows.getChildCount());
        assertEquals(View.GONE, fewer.getVisibility());
        assertEquals(View.VISIBLE, more.getVisibility());

        EditText question = add.findViewById(R.id.edtTxtPollQuestion);
        View create = add.findViewById(R.id.btnCreatePoll);
        ChatTestSupport.tap(create);
        // String.valueOf turns a null error into "null", so a missing error fails here rather than
        // throwing.
        assertEquals(add.getString(R.string.error_enter_poll_question), String.valueOf(question.getError()));
        question.setText("Tea or coffee?");
        EditText first = (EditText) ((LinearLayout) rows.getChildAt(0)).getChildAt(1);
        EditText second = (EditText) ((LinearLayout) rows.getChildAt(1)).getChildAt(1);
        first.setText("Tea");
        ChatTestSupport.tap(create);
        assertEquals(add.getString(R.string.error_fill_all_options), String.valueOf(second.getError()));
        // "Tea " with a trailing space is refused as a copy of "Tea", so options are compared
        // after trimming.
        second.setText("Tea ");
        ChatTestSupport.tap(create);
        assertEquals(add.getString(R.string.error_enter_unique_option), String.valueOf(second.getError()));
        // After the looper runs, the screen is still open and the server holds no new poll.
        idle();
        assertFalse(add.isFinishing());
        assertEquals(pollsBefore, serverState().getJSONObject("polls").length());
    }

    @Test
    public void aSecondVoteIsRefusedAndTheFirstStays() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        // Makes the poll straight through the server's endpoint. ok returns the reply, whose data
        // holds the pollQuestion and pollOptions.
        JSONObject created = ok("/snais/poll/create", new JSONObject()
                .put("pollQuestion", new JSONObject().put("userID", id(a)).put("question", "Tea or coffee?"))
                .put("pollOptions", new JSONArray().put(new JSONObject().put("optionText", "Tea"))
                        .put(new JSONObject().put("optionText", "Coffee")))).getJSONObject("data");
        long pollId = created.getJSONObject("pollQuestion").getLong("pollQuestionID");
        JSONArray options = created.getJSONArray("pollOptions");

        // B opens the poll, and meanwhile votes for Tea on another device.
        signIn(b);
        ViewPollActivity view = org.robolectric.Robolectric.buildActivity(ViewPollActivity.class,
                new Intent(context(), ViewPollActivity.class).putExtra("poll_id", pollId)).setup().get();
        waitFor(() -> optionRows(view).getChildCount() == 2);
        // Votes for Tea as B behind the open screen's back. The reply is copied through its text
        // so that created stays as it was.
        ok("/snais/poll/submitAnswer", new JSONObject(created.toString()).put("pollAnswers", new JSONArray()
                .put(new JSONObject().put("pollOptionID", options.getJSONObject(0).getLong("pollOptionID")).put("userID", id(b)))));

        // The vote for Coffee from the screen opened before is refused with the server's reason.
        ChatTestSupport.tap(radio(view, "Coffee"));
        ChatTestSupport.tap(view.findViewById(R.id.btnSubmitAnswer));
        // The server's reason for refusing the vote is shown in a dialog.
        waitFor(() -> "You have already voted in this poll".equals(dialogMessage()));
        JSONObject poll = onlyPoll();
        // The Tea vote made first is still the only vote.
        assertEquals(1, voters(poll, "Tea").length());
        assertEquals(0, voters(poll, "Coffee").length());

        // Refreshed, the screen shows the vote that counts, and takes no other.
        com.app.selmeren.login.Screens.tapMenuItem(view, R.id.action_refresh_poll);
        waitFor(() -> texts(optionRows(view)).contains("100%"));
        assertTrue(radio(view, "Tea").isChecked());
        assertFalse(radio(view, "Coffee").isClickable());
    }

    /** The server's only poll made by this test's users. */
    private static JSONObject onlyPoll() throws Exception {
        // Picks the entry with the largest numeric key, so keys 3 and 7 give poll 7. That key is
        // written into it as "id" for later lookups.
        JSONObject polls = serverState().getJSONObject("polls");
        JSONObject last = null;
        for (String key : polls.keySet()) {
            if (last == null || Long.parseLong(key) > last.getLong("id")) {
                last = polls.getJSONObject(key).put("id", Long.parseLong(key));
            }
        }
        // Fails the test when the server holds no poll at all.
        assertNotNull("the server has no poll", last);
        return last;
    }

    /**
     * Finds the option by its exact text and fails the test when no option has that text.
     */
    private static JSONArray voters(JSONObject poll, String option) throws Exception {
        JSONArray options = poll.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            if (options.getJSONObject(i).getString("text").equals(option)) {
                return options.getJSONObject(i).getJSONArray("voters");
            }
        }
        throw new AssertionError("no option " + option);
    }

    static LinearLayout optionRows(ViewPollActivity view) {
        return view.findViewById(R.id.layoutDynamicOptionsView);
    }

    static LinearLayout optionRow(ViewPollActivity view, String option) {
        LinearLayout rows = optionRows(view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            // In the poll screen's rows, index 0 is the RadioButton that carries the option text.
            if (((RadioButton) row.getChildAt(0)).getText().toString().equals(option)) {
                return row;
            }
        }
        throw new AssertionError("no option row " + option);
    }

    static RadioButton radio(ViewPollActivity view, String option) {
        return (RadioButton) optionRow(view, option).getChildAt(0);
    }

    static RecyclerView voterList(ViewPollActivity view) {
        return view.findViewById(R.id.recyclerViewVotersList);
    }

    /**
     * Gathers every text of every voter row, so one name per row gives one entry per voter.
     */
    static List<String> voterNames(ViewPollActivity view) {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < count(voterList(view)); i++) {
            names.addAll(texts(row(voterList(view), i)));
        }
        return names;
    }
}
