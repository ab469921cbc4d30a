package com.app.selmeren.groups;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.GroupDetailsActivity;
import com.app.selmeren.albums.Device;
import com.app.selmeren.chat.ChatTestSupport;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.home.Home;
import com.app.selmeren.login.Screens;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The group screens as a user meets them (the details with its members by role and its menu),
 * the server's view of a group's roles, and a phone handed from one user to another.
 */
final class GroupScreens {

    private GroupScreens() {
    }

    /**
     * Opens a group's details from the home screen's chat list as a user does (the group's
     * picture, then the details button of the picture's dialog), and waits for the server's answer.
     */
    static GroupDetailsActivity openDetails(long groupId) throws Exception {
        Activity main = Home.mainController().get();
        String name = serverGroup(groupId).getString("name");
        View row = Home.chatRow(main, name);
        if (row == null) {
            throw new AssertionError("no chat " + name + " in " + Home.chatNames(main));
        }
        while (Screens.nextStarted(main) != null) {
            // Screens the home screen started before are not this one.
        }
        Screens.tap(row.findViewById(R.id.imgUserPic));
        Screens.tap(Screens.shownDialog().findViewById(R.id.btnProfile));
        GroupDetailsActivity details = Home.follow(main, GroupDetailsActivity.class);
        assertEquals(groupId, details.getIntent().getLongExtra(Constants.GROUP_ID, 0));
        awaitMembers(details);
        return details;
    }

    static void awaitMembers(GroupDetailsActivity details) {
        Home.await(() -> !members(details).isEmpty());
    }

    /** The members listed, as "name: role" (the viewer is "You"). */
    static List<String> members(Activity details) {
        RecyclerView list = details.findViewById(R.id.recyclerViewGroupMembers);
        List<String> rows = new ArrayList<>();
        int count = Device.count(list);
        for (int i = 0; i < count; i++) {
            View row;
            try {
                row = ChatTestSupport.row(list, i);
            } catch (AssertionError e) {
                if (Device.count(list) == count) {
                    throw e;
                }
                // The server's answer changed the list while it was read: read it anew.
                return members(details);
            }
            TextView name = row.findViewById(R.id.txtUserName);
            TextView role = row.findViewById(R.id.txtGroupRelation);
            if (name != null && role != null && name.getText().length() > 0) {
                rows.add(name.getText() + ": " + role.getText());
            }
        }
        return rows;
    }

    static View memberRow(Activity details, String name) {
        View row = DiscoverTest.rowWith(details.findViewById(R.id.recyclerViewGroupMembers), name);
        if (row != null) {
            return row.findViewById(R.id.rootLayout);
        }
        throw new AssertionError("no member " + name + " in " + members(details));
    }

    /** Picks an item of the details screen's toolbar menu. */
    static void menu(Activity details, int itemId) {
        Screens.tapMenuItem(details, itemId);
    }

    static boolean offers(Activity details, int itemId) {
        return ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(itemId).isVisible();
    }

    /** The user's role in the group on the server (GroupRecord.Role), NONE when not a member. */
    static String role(JSONObject user, long groupId) throws Exception {
        JSONObject group = Home.serverState().getJSONObject("groups").optJSONObject(String.valueOf(groupId));
        return group == null ? "NONE" : group.getJSONObject("roles").optString(user.getString("userID"), "NONE");
    }

    static JSONObject serverGroup(long groupId) throws Exception {
        return Home.serverState().getJSONObject("groups").getJSONObject(String.valueOf(groupId)).getJSONObject("details");
    }

    /**
     * The phone changes hands: the screens close, the other user's own device takes its place
     * (ChatTestSupport keeps each user's data), and the app's process starts anew.
     */
    static void handTo(JSONObject user) throws Exception {
        Home.closeAll();
        Home.signIn(user);
        Home.appStatics();
    }
}
