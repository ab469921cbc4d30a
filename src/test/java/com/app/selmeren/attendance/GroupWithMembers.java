package com.app.selmeren.attendance;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.selmeren.TestHost;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.GsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A group on the server with its admin and members, made as the app makes them (user/create,
 * group/create by the admin, group/subscribe by each member), and this device signed in as one of
 * them with the group in its local store, as the login and the group screens leave it. Used by
 * the attendance and the task manager tests.
 */
public final class GroupWithMembers {

    private static final Random RANDOM = new Random();

    public final long id;
    public final String name;
    public final JSONObject admin;
    /** The members besides the admin, in the order they subscribed. */
    public final List<JSONObject> members = new ArrayList<>();
    private final JSONObject details;

    private GroupWithMembers(JSONObject details, JSONObject admin) {
        this.details = details;
        this.id = details.optLong("groupID");
        this.name = details.optString("name");
        this.admin = admin;
    }

    /** Creates the users and the group, the first name being the admin's. */
    public static GroupWithMembers create(String groupName, String adminName, String... memberNames) throws Exception {
        JSONObject admin = newUser(adminName);
        JSONObject group = new JSONObject().put("name", groupName).put("description", "")
                .put("pic", Constants.DEFAULT_GROUP_PIC).put("creatorUserID", id(admin)).put("privateGroup", false);
        GroupWithMembers made = new GroupWithMembers(ok("/snais/group/create", group).getJSONObject("data"), admin);
        for (String memberName : memberNames) {
            JSONObject member = newUser(memberName);
            ok("/snais/group/subscribe", new JSONObject().put("userID", id(member)).put("groupID", made.id));
            made.members.add(member);
        }
        return made;
    }

    /** The member (not the admin) with that name. */
    public JSONObject member(String memberName) {
        for (JSONObject member : members) {
            if (member.optString("name").equals(memberName)) {
                return member;
            }
        }
        throw new AssertionError("no member " + memberName);
    }

    /**
     * Signs this device in as {@code user} (the "user_details" preferences LoginActivity writes)
     * and stores the group as the group screens do, with the user's relation to it.
     */
    public void signIn(Context context, JSONObject user) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_details", Context.MODE_PRIVATE).edit();
        editor.putLong("pref_user_id", id(user));
        editor.putString("pref_user_name", user.optString("name"));
        editor.putString("pref_user_pic", user.optString("pic"));
        editor.putString("pref_user_mobile", user.optString("phone"));
        editor.putBoolean("pref_is_logged_in", true);
        editor.apply();
        int relation = (user == admin ? Constants.USER_GROUP_RELATION.ADMIN
                : Constants.USER_GROUP_RELATION.SUBSCRIBER).ordinal();
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        if (db.getGroupFromGroupId(id) != null) {
            db.updateMyGroupRelation(id, relation);
            return;
        }
        GroupListItems group = GsonUtils.getInstance().fromJson(details.toString(), GroupListItems.class);
        group.setMyGroupRelation(relation);
        group.setLatestMessageTime(System.currentTimeMillis());
        db.createGroup(group, id(user));
    }

    public static long id(JSONObject user) {
        return user.optLong("userID");
    }

    /** Posts as the app does and returns the answer, failing unless it is a success. */
    public static JSONObject ok(String path, JSONObject body) throws Exception {
        JSONObject answer = TestHost.call(path, body);
        if (!"success".equals(answer.optString("status"))) {
            throw new AssertionError(path + " " + body + " -> " + answer);
        }
        return answer;
    }

    private static JSONObject newUser(String name) throws Exception {
        String phone = "+91 9" + (100000000 + RANDOM.nextInt(899999999));
        JSONObject body = new JSONObject().put("name", name).put("phone", phone).put("loginType", "phone");
        return ok("/snais/user/create", body).getJSONObject("data");
    }
}
