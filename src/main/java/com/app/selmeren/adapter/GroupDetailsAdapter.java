/*
 * Shows a group's details and its members in one RecyclerView. Position 0 is a group header row.
 * Each role that has members then gets a title row followed by its members: admins first, then
 * editors, then subscribers. The constructor counts members per role once, and all position maths
 * below derive from those counts and the 0/1 appender flags, so the member list must already be
 * ordered by role. Tapping or long-pressing a member opens a menu. Its choices start a chat, open
 * a profile, add a contact, or post an encrypted role change, after which the hosting
 * GroupDetailsActivity reloads.
 */
package com.app.selmeren.adapter;

import selmeren.models.Admins;
import selmeren.models.Editor;
import selmeren.models.Subscriber;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.GroupDetailsActivity;
import com.app.selmeren.activities.UserProfileActivity;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.NotificationItem;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Members in display order; getItemPosition maps adapter positions back into this list, so it
     * is expected to hold admins, then editors, then subscribers.
     */
    private List<UserLocal> groupMembers = new ArrayList<>();
    private Context context;
    private GroupListItems groupListItems;
    private NotificationItem notificationObject;
    private GroupDetailsActivity groupDetailsActivity;
    private DatabaseHandler databaseHandler;
    /**
     * Phone-synced contact names keyed by user id; stays null if loading them throws, and both
     * name lookups below still fall back to the server name in that case.
     */
    private Map<Long, String> contactsSynced = null;
    /**
     * Id of the signed-in user, or -1 when none is stored; used to label the user's own row and to
     * suppress the options menu for it.
     */
    private long myUserId;
    private SharedPreferences userPreferences;

    /**
     * Per-role member counts, fixed in the constructor; each non-zero count adds one title row to
     * the list.
     */
    private int adminsCount = 0;
    private int editorsCount = 0;
    private int subscribersCount = 0;

    /**
     * Each appender is 1 once at least one member of that role exists and 0 otherwise, i.e. the
     * number of title rows that role contributes; the position formulas add them to step over
     * those rows.
     */
    private int adminAppender = 0;
    private int editorAppender = 0;
    private int subscriberAppender = 0;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private int TYPE_HEADER = 0;
    private int TYPE_ITEM = 1;
    private int TYPE_USER_ROLE_HEADER = 2;

    /**
     * The context must be a GroupDetailsActivity, because it is cast to one here for the reload
     * callbacks; any other context throws ClassCastException.
     */
    public GroupDetailsAdapter(Context context, GroupListItems groupListItems, List<UserLocal> groupMembers, NotificationItem notificationObject) {
        this.context = context;
        this.groupMembers = groupMembers;
        this.groupListItems = groupListItems;
        this.notificationObject = notificationObject;
        this.groupDetailsActivity = (GroupDetailsActivity) context;
        this.databaseHandler = DatabaseHandler.getInstance(context);
        this.userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        this.myUserId = this.userPreferences.getLong("pref_user_id", -1);

        // A failure here is only logged, leaving contactsSynced null so rows fall back to names
        // from the server.
        try {
            this.contactsSynced = CommonUtils.getofflinecontact(userPreferences);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Members whose role matches none of the three checks are not counted, so no title row is
        // added for them.
        for (UserLocal userLocal : groupMembers) {
            int userRole = userLocal.getUserRole();
            if (userRole == UserLocal.USER_ROLE.SUBSCRIBER.ordinal())
            {
                subscribersCount++;
                subscriberAppender = 1;
            }
            else if (userRole == UserLocal.USER_ROLE.EDITOR.ordinal())
            {
                editorsCount++;
                editorAppender = 1;
            }
            else if (userRole == UserLocal.USER_ROLE.ADMIN.ordinal())
            {
                adminsCount++;
                adminAppender = 1;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and role-title rows get their own layouts; every other position is a member row.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.header_group_details, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_USER_ROLE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.header_list_title_item, parent, false);
            return new UserRoleHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_group_details, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Branches on the holder class rather than the position, since onCreateViewHolder
            // already chose the class from getItemViewType.
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.txtGroupName.setText(groupListItems.getGroupName());
                String uniqueGroupName = String.format(context.getString(R.string.group_unique_name_pre_text), groupListItems.getGroupUniqueName());
                headerViewHolder.txtGroupUniqueName.setText(uniqueGroupName);

                // An empty description hides the whole description block instead of showing a
                // blank line.
                if (groupListItems.getGroupDesc().isEmpty()) {
                    headerViewHolder.groupDescLayout.setVisibility(View.GONE);
                } else {
                    headerViewHolder.groupDescLayout.setVisibility(View.VISIBLE);
                    headerViewHolder.txtShortDesc.setText(groupListItems.getGroupDesc());
                }

                // The approve/reject area is shown only when the screen was opened from a
                // new-group-request notification.
                if (notificationObject != null && notificationObject.getNotificationType().equals("newGroupRequest")) {
                    headerViewHolder.layoutRequestOperation.setVisibility(View.VISIBLE);
                } else {
                    headerViewHolder.layoutRequestOperation.setVisibility(View.GONE);
                }

                // A count of 12 shows the formatted members string, while 0 hides the view
                // entirely.
                if (groupListItems.getGroupTotalMembers()>0) {
                    headerViewHolder.txtTotalSubscribers.setVisibility(View.VISIBLE);
                    headerViewHolder.txtTotalSubscribers.setText(
                            String.format(context.getString(R.string.number_members),
                                    groupListItems.getGroupTotalMembers()));
                } else {
                    headerViewHolder.txtTotalSubscribers.setVisibility(View.GONE);
                }

                if (groupListItems.isGroupIsPrivate()) {
                    headerViewHolder.txtPrivateGroup.setText(context.getString(R.string.private_str));
                } else {
                    headerViewHolder.txtPrivateGroup.setText(context.getString(R.string.public_str));
                }
            } else if (holder instanceof UserRoleHeaderViewHolder) {
                UserRoleHeaderViewHolder roleHeaderViewHolder = (UserRoleHeaderViewHolder) holder;
                // At most one of the three checks matches a given title row, at the same positions
                // getItemViewType reports. Example with 2 admins and editors and subscribers
                // present: admins title at 1, editors title at 2+1+1=4, subscribers title at
                // 2+1+3+1+1=8 when there are 3 editors.
                String headerTitle = "";
                if (adminsCount>0 && position == adminAppender) {
                    headerTitle = context.getString(R.string.admins);
                }
                if (editorsCount>0 && position == (adminsCount+adminAppender+editorAppender)) {
                    headerTitle = context.getString(R.string.editors);
                }
                if (subscribersCount>0 && position == (adminsCount+adminAppender+editorsCount+editorAppender+subscriberAppender)) {
                    headerTitle = context.getString(R.string.subscribers);
                }

                roleHeaderViewHolder.txtHeaderTitle.setText(headerTitle);
            } else {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Converts the adapter position to an index in groupMembers, skipping the group
                // header and any role title rows above it.
                position = getItemPosition(position);

                UserLocal user = groupMembers.get(position);

                if (user.getUserRole() == UserLocal.USER_ROLE.ADMIN.ordinal()) {
                    itemViewHolder.txtGroupRelation.setText(context.getString(R.string.admin));
                } else if (user.getUserRole() == UserLocal.USER_ROLE.EDITOR.ordinal()) {
                    itemViewHolder.txtGroupRelation.setText(context.getString(R.string.editor));
                } else {
                    itemViewHolder.txtGroupRelation.setText(context.getString(R.string.subscriber));
                }

                long userID = user.getUserID();
                String userName = "";
                // Name priority: the signed-in user sees the "you" string, then a synced contact
                // name if one exists, then the name from the server.
                if (user.getUserID() == myUserId) {
                    userName = context.getString(R.string.you);
                } else if (contactsSynced != null && contactsSynced.containsKey(userID)) {
                    userName = contactsSynced.get(userID);
                } else {
                    userName = user.getName();
                }

                itemViewHolder.txtUserName.setText(userName);

                // Marks the member who created the group.
                if (groupListItems.getGroupCreatorId() == userID) {
                    itemViewHolder.txtIsCreator.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.txtIsCreator.setVisibility(View.GONE);
                }

                try {
                    String pic = user.getPic();
                    // The cached file is named after the last path segment of the picture URL, so
                    // a/b/pic.jpg is looked for as pic.jpg in internal storage.
                    String filename = pic.substring(pic.lastIndexOf("/") + 1);
                    String filePath = CommonUtils.getInternalStorageDirectory() + File.separator +
                            filename;

                    // When online, or when no cached copy exists, the picture is loaded from its
                    // URL and also passed to downloadImagePicasso; the local file is used only
                    // when offline with a cached copy present.
                    if (CommonUtils.isConnectionAvailable(this.context) || !CommonUtils.checkIfFileExists(filePath)) {
                        CommonUtils.downloadImagePicasso(context, pic);
                        Picasso.get().load(pic).placeholder(R.drawable.ic_default_profile_pic).into(itemViewHolder.imgUserPic);
                    } else {
                        Picasso.get().load(new File(filePath)).placeholder(R.drawable.ic_default_profile_pic).into(itemViewHolder.imgUserPic);
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Maps an adapter position to a groupMembers index by removing the group header and the title
     * rows above it, assuming members are ordered admins, editors, subscribers. Trace with 2
     * admins, 3 editors, 4 subscribers: position 5 (first editor) becomes 4. That skips the admin
     * step because 4 > 2, then falls in the editor range 3..6 and drops by 2 to index 2. Position
     * 9 (first subscriber) becomes 8, falls in the subscriber range 6..11 and drops by 3 to index
     * 5.
     */
    private int getItemPosition(int position) {
        // Removes the group header row.
        position = position - 1;

        if (adminsCount>0) {
            // After removing the header, admin rows sit at 1..adminsCount; subtracting one more
            // removes the admin title row.
            if (position<=adminsCount) {
                position = position - 1;
            }
        }

        if (editorsCount>0) {
            // Each step matches only its own role's range, and its result falls below the next
            // role's lower bound, so at most one step applies after the header is removed.
            if (position>adminsCount && position<=(adminsCount+editorsCount+adminAppender)) {
                position = position - (adminAppender + editorAppender);
            }
        }

        if (subscribersCount>0) {
            if (position > (adminsCount + editorsCount) &&
                    position <= (adminsCount + editorsCount + subscribersCount + adminAppender + editorAppender)) {
                // Subtracts every title row before a subscriber: the admin and editor titles if
                // present, plus the subscriber title itself.
                position = position - (adminAppender + editorAppender + subscriberAppender);
            }
        }

        return position;
    }

    @Override
    public int getItemCount() {
        // One row per member plus the group header, then one title row for each role with members;
        // 2 admins, 3 editors and 4 subscribers give 9 + 1 + 3 = 13.
        int itemCount = groupMembers.size() + 1;
        if (adminsCount>0) {
            itemCount++;
        }

        if (editorsCount>0) {
            itemCount++;
        }

        if (subscribersCount>0) {
            itemCount++;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the group header.
        if (position == 0) {
            return TYPE_HEADER;
        }

        if (adminsCount>0) {
            // When admins exist, their title row comes right after the header.
            if (position==1) {
                return TYPE_USER_ROLE_HEADER;
            }
        }

        if (editorsCount>0) {
            // The editors title follows the header, the admins title if any, and the admin rows;
            // with 2 admins that is 2 + 1 + 1 = 4, and with no admins it is 1.
            if (position==(adminsCount+adminAppender+1)) {
                return TYPE_USER_ROLE_HEADER;
            }
        }

        if (subscribersCount>0) {
            // The subscribers title follows everything before it; with 2 admins and 3 editors it
            // is 2 + 1 + 3 + 1 + 1 = 8.
            if (position==(adminsCount+adminAppender+editorsCount+editorAppender+1)) {
                return TYPE_USER_ROLE_HEADER;
            }
        }

        return TYPE_ITEM;
    }

    /**
     * Holds the group header views. The subscribe, approve and reject buttons and the unique-name
     * line are hidden here, and onBindViewHolder never makes them visible again, though it still
     * sets the unique-name text.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView txtGroupName;
        TextView txtGroupUniqueName;
        TextView btnSubscribe;
        TextView btnApprove;
        TextView btnReject;
        TextView txtTotalSubscribers;
        TextView txtPrivateGroup;
        TextView txtShortDesc;

        LinearLayout layoutRequestOperation;
        LinearLayout groupDescLayout;

        HeaderViewHolder(View convertView) {
            super(convertView);

            layoutRequestOperation = convertView.findViewById(R.id.layoutRequestOperation);
            groupDescLayout = convertView.findViewById(R.id.groupDescLayout);
            txtGroupName = convertView.findViewById(R.id.txtGroupName);
            txtGroupUniqueName = convertView.findViewById(R.id.txtUniqueGroupName);
            txtShortDesc = convertView.findViewById(R.id.txtShortDesc);
            btnSubscribe = convertView.findViewById(R.id.btnSubscribe);
            btnApprove = convertView.findViewById(R.id.btnApprove);
            btnReject = convertView.findViewById(R.id.btnReject);
            txtPrivateGroup = convertView.findViewById(R.id.txtPrivateGroup);
            txtTotalSubscribers = convertView.findViewById(R.id.txtTotalSubscribers);

            btnSubscribe.setVisibility(View.GONE);
            btnApprove.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
            txtGroupUniqueName.setVisibility(View.GONE);
        }
    }

    private class UserRoleHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView txtHeaderTitle;
        UserRoleHeaderViewHolder(View convertView) {
            super(convertView);

            txtHeaderTitle = convertView.findViewById(R.id.txtHeaderTitle);
        }
    }

    /**
     * Member row; the role label is hidden here, so the role text set in onBindViewHolder is not
     * shown.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView txtUserName;
        TextView txtIsCreator;
        TextView txtGroupRelation;
        CircularImageView imgUserPic;
        LinearLayout rootLayout;

        ItemViewHolder(View convertView) {
            super(convertView);

            txtUserName = convertView.findViewById(R.id.txtUserName);
            txtIsCreator = convertView.findViewById(R.id.txtIsCreator);
            txtGroupRelation = convertView.findViewById(R.id.txtGroupRelation);
            txtGroupRelation.setVisibility(View.GONE);
            imgUserPic = convertView.findViewById(R.id.imgUserPic);
            rootLayout = convertView.findViewById(R.id.rootLayout);

            // A plain tap is routed to the long-click handler, so both gestures open the same
            // options menu.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootLayout.performLongClick();
                }
            });

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Resolves the clicked member with the same position mapping that binding
                    // uses.
                    int position = getItemPosition(getAdapterPosition());
                    final UserLocal user = groupMembers.get(position);

                    // Chat and profile are always offered, and later steps append more choices.
                    // For an admin viewing a subscriber missing from the local database, the list
                    // becomes: chat, profile, make editor, add to contacts, remove from group.
                    String[] options = {
                            context.getString(R.string.chat),
                            context.getString(R.string.profile)
                    };

                    // Only an admin viewer gets role choices: an editor row offers promotion to
                    // admin and removal as editor, and a subscriber row offers promotion to
                    // editor.
                    if (groupListItems.getMyGroupRelation() == Constants.USER_GROUP_RELATION.ADMIN.ordinal() &&
                            user.getUserRole() == UserLocal.USER_ROLE.EDITOR.ordinal()) {
                        options = Arrays.copyOf(options, 4);

                        options[2] = context.getString(R.string.make_admin);
                        options[3] = context.getString(R.string.remove_editor);

                    } else if (groupListItems.getMyGroupRelation() == Constants.USER_GROUP_RELATION.ADMIN.ordinal() &&
                            user.getUserRole() == UserLocal.USER_ROLE.SUBSCRIBER.ordinal()) {
                        options = Arrays.copyOf(options, 3);

                        options[2] = context.getString(R.string.make_editor);
                    }

                    // Adding to contacts is offered to admins and editors, and only for members
                    // not found in the local user database.
                    boolean isAddToContactsVisible = (groupListItems.getMyGroupRelation() == Constants.USER_GROUP_RELATION.ADMIN.ordinal() ||
                            groupListItems.getMyGroupRelation() == Constants.USER_GROUP_RELATION.EDITOR.ordinal()) &&
                            (databaseHandler.getUserById(user.getUserID())==null);

                    if (isAddToContactsVisible) {
                        int currentEmptyPos = options.length;
                        currentEmptyPos++;
                        // Grows the array by one so the new choice fits in the last slot.
                        options = Arrays.copyOf(options, currentEmptyPos);

                        options[options.length-1] = context.getString(R.string.add_to_contacts);
                    }

                    if (groupListItems.getMyGroupRelation() == Constants.USER_GROUP_RELATION.ADMIN.ordinal() &&
                            user.getUserRole() == UserLocal.USER_ROLE.SUBSCRIBER.ordinal()) {
                        int currentEmptyPos = options.length;
                        currentEmptyPos++;
                        options = Arrays.copyOf(options, currentEmptyPos);

                        options[options.length-1] = context.getString(R.string.remove_from_group);
                    }

                    final String[] finalOptions = options;
                    // No menu is shown for the signed-in user's own row, but the long click is
                    // still consumed.
                    if (user.getUserID() != myUserId) {
                        if (finalOptions.length>0) {
                            AlertDialogUtils.showAlertDialogWithListOptions(context, finalOptions, new AlertDialogUtils.OptionsListener() {
                                @Override
                                public void onOptionClick(DialogInterface dialog, int which) {
                                    // The chosen item is identified by its label text, so each
                                    // action runs only when its string matches the selected entry.
                                    if (finalOptions[which].equals(context.getString(R.string.chat))) {
                                        initiateChat(user);
                                    }

                                    if (finalOptions[which].equals(context.getString(R.string.profile))) {
                                        Intent intent = new Intent(context, UserProfileActivity.class);
                                        intent.putExtra(Constants.USER_ID, user.getUserID());
                                        context.startActivity(intent);
                                    }

                                    if (finalOptions[which].equals(context.getString(R.string.make_admin))) {
                                        // The request carries the target member plus, nested as
                                        // admin, the signed-in user making the change, both tied
                                        // to this group's id.
                                        Admins admins = new Admins();
                                        admins.setUserID(user.getUserID());
                                        admins.setGroupID(groupListItems.getGroupId());

                                        Admins admin = new Admins();
                                        admin.setUserID(myUserId);
                                        admin.setGroupID(groupListItems.getGroupId());

                                        admins.setAdmin(admin);

                                        assignRole(admins);
                                    }

                                    if (finalOptions[which].equals(context.getString(R.string.make_editor))) {
                                        Editor editor = new Editor();
                                        editor.setUserID(user.getUserID());
                                        editor.setGroupID(groupListItems.getGroupId());

                                        Admins admin = new Admins();
                                        admin.setUserID(myUserId);
                                        admin.setGroupID(groupListItems.getGroupId());

                                        editor.setAdmin(admin);

                                        assignRole(editor);
                                    }

                                    if (finalOptions[which].equals(context.getString(R.string.remove_editor))) {
                                        Editor editor = new Editor();
                                        editor.setUserID(user.getUserID());
                                        editor.setGroupID(groupListItems.getGroupId());

                                        Admins admin = new Admins();
                                        admin.setUserID(myUserId);
                                        admin.setGroupID(groupListItems.getGroupId());

                                        editor.setAdmin(admin);

                                        removeEditor(editor);
                                    }

                                    if (finalOptions[which].equals(context.getString(R.string.add_to_contacts))) {
                                        // Uses the member's server name and phone, not the synced
                                        // contact name.
                                        CommonUtils.addToContacts(context, user.getName(), user.getPhone());
                                    }

                                    if (finalOptions[which].equals(context.getString(R.string.remove_from_group))) {
                                        Subscriber subscriber = new Subscriber();
                                        subscriber.setUserID(user.getUserID());
                                        subscriber.setGroupID(groupListItems.getGroupId());

                                        Admins admin = new Admins();
                                        admin.setUserID(myUserId);
                                        admin.setGroupID(groupListItems.getGroupId());

                                        subscriber.setAdmin(admin);

                                        removeSubscriber(subscriber);
                                    }
                                }
                            });
                        }
                    }

                    // Returning true marks the long click as handled.
                    return true;
                }
            });
        }
    }

    /**
     * Serializes the subscriber with Gson, encrypts it and posts it to the unsubscribe endpoint.
     * On success the activity reloads unless it is finishing. A server failure shows the
     * response's reason field, a network error shows its message, and a Volley error is only
     * logged.
     */
    private void removeSubscriber(Subscriber subscriber) {
        // If encryption throws IOException, this stays null and the request is still sent with it.
        String encryptedSubscriberObject = null;
        try {
            encryptedSubscriberObject = Encryption.encrypt(GsonUtils.getInstance().toJson(subscriber));
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, Constants.GROUP_UNSUBSCRIBE,
                Encryption.getDataInKeyValuPair(encryptedSubscriberObject), true,
                new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        // Skips the reload when the activity is already closing.
                        if (!groupDetailsActivity.isFinishing()) {
                            groupDetailsActivity.reloadScreen();
                        }
                    }

                    @Override
                    public void onFailResponseError(JSONObject response) {
                        try {
                            // A response without a reason field throws here, and that is only
                            // logged.
                            CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onNetworkError(String message) {
                        CommonUtils.showErrorAlertDialog(context, message);
                    }
                });
    }

    /**
     * Same encryption and response handling as removeSubscriber, posted to the remove-editor
     * endpoint.
     */
    private void removeEditor(Editor editor) {
        String encryptedEditorObject = null;
        try {
            encryptedEditorObject = Encryption.encrypt(GsonUtils.getInstance().toJson(editor));
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, Constants.GROUP_REMOVE_EDITOR,
                Encryption.getDataInKeyValuPair(encryptedEditorObject), true,
                new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        if (!groupDetailsActivity.isFinishing()) {
                            groupDetailsActivity.reloadScreen();
                        }
                    }

                    @Override
                    public void onFailResponseError(JSONObject response) {
                        try {
                            CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onNetworkError(String message) {
                        CommonUtils.showErrorAlertDialog(context, message);
                    }
                });
    }

    /**
     * Picks the endpoint from the runtime type: Editor posts to make-editor, and Admins posts to
     * make-admin. Any other object returns without sending anything. The request body and
     * callbacks match removeSubscriber.
     */
    private void assignRole(Object object) {
        String apiEndpoint = null;
        if (object instanceof Editor) {
            apiEndpoint = Constants.GROUP_MAKE_EDITOR;
        } else if (object instanceof Admins) {
            apiEndpoint = Constants.GROUP_MAKE_ADMIN;
        }

        if (apiEndpoint==null) {
            return;
        }

        String encryptedEditorObject = null;
        try {
            encryptedEditorObject = Encryption.encrypt(GsonUtils.getInstance().toJson(object));
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, apiEndpoint,
                Encryption.getDataInKeyValuPair(encryptedEditorObject), true,
                new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        if (!groupDetailsActivity.isFinishing()) {
                            groupDetailsActivity.reloadScreen();
                        }
                    }

                    @Override
                    public void onFailResponseError(JSONObject response) {
                        try {
                            CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onNetworkError(String message) {
                        CommonUtils.showErrorAlertDialog(context, message);
                    }
                });
    }

    /**
     * Opens the chat screen for the member, preferring the synced contact name. If contactsSynced
     * is null, the containsKey call throws and the catch falls back to the server name. The user
     * id is passed negated, with -1 as the last argument.
     */
    private void initiateChat(UserLocal userLocal) {

        long userId = userLocal.getUserID();

        String userName = null;
        try {
            if (contactsSynced.containsKey(userId)) {
                userName = contactsSynced.get(userId);
            } else {
                userName = userLocal.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            userName = userLocal.getName();
        }

        String userPic = userLocal.getPic();
        ChatListActivity1.startActivity(context, userId * -1, userName, userPic, (long) -1);
    }
}
