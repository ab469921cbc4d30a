/*
 * Shows stored notifications in a RecyclerView as plain rows or as request rows with approve and
 * reject buttons, choosing the layout from each item's type string. Binding fills the text, time,
 * picture and read styling of a row from its NotificationItem. A tap parses ids from the item's
 * JSON data and opens a profile, group chat or group details screen, and a long press offers
 * deletion. Approve and reject build a request object naming the current user as admin, encrypt it
 * and post it through WebServices. On success the row and its stored notification are removed, so
 * the shared list and the database change together.
 */
package com.app.selmeren.adapter;

import selmeren.models.Admins;
import selmeren.models.Editor;
import selmeren.models.Subscriber;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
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
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter serves both row kinds, so the two view holders, as inner classes, reach the same
 * list, database handler and user id fields.
 */
public class ActivitiesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The constructor replaces this with the caller's list, so every remove below also changes the
     * caller's list.
     */
    private List<NotificationItem> notificationItemList = new ArrayList<>();
    /**
     * These two values are what getItemViewType returns and what onCreateViewHolder matches on;
     * they must stay distinct.
     */
    private int TYPE_NORMAL = 0;
    private int TYPE_EDITOR_REQUEST = 1;
    private DatabaseHandler databaseHandler;
    /**
     * Edge in pixels of the square that Picasso resizes each picture to, worked out once from 50dp
     * rather than on every bind.
     */
    private int imgSizePx;
    private ClickListner clickListner;
    private SharedPreferences userPreferences;
    /**
     * Read once at construction, it stays -1 when no id is stored; it is sent as the admin's user
     * id and as modifiedByUserID in every request payload.
     */
    private long myUserId;

    /**
     * Only the album request success path calls this, so the host can refresh after an album
     * subscriber is approved or rejected.
     */
    public interface ClickListner {
        void dataChangeListner();

    }

    /**
     * The user id is read here once, so a later change to the stored preference is not seen by an
     * adapter that already exists.
     */
    public ActivitiesListAdapter(Context context, List<NotificationItem> items, ClickListner clickListner) {
        this.context = context;
        this.clickListner = clickListner;
        notificationItemList = items;
        databaseHandler = DatabaseHandler.getInstance(context);
        // Mode 0 is the private mode for the "user_details" preference file.
        userPreferences = context.getSharedPreferences("user_details", 0);
        myUserId = userPreferences.getLong("pref_user_id", -1L);
        imgSizePx = CommonUtils.dpToPx(context, 50);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == TYPE_NORMAL) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.single_row_notification_list, parent, false);
                return new NormalViewHolder(itemView);

            } else if (viewType == TYPE_EDITOR_REQUEST) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.single_row_notification_editor_request_list, parent, false);
                return new EditorRequestViewHolder(itemView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof NormalViewHolder) {
                NormalViewHolder normalVH = (NormalViewHolder) holder;
                loadViewData(position, normalVH.txtNotificationMessage, normalVH.txtNotificationTitle, normalVH.txtNotificationTime,normalVH.imgNotificationPic,normalVH.rootLayout);

            } else if (holder instanceof EditorRequestViewHolder) {
                EditorRequestViewHolder editorVH = (EditorRequestViewHolder) holder;
                loadViewData(position, editorVH.txtNotificationMessage,editorVH.txtNotificationTitle, editorVH.txtNotificationTime,editorVH.imgNotificationPic,editorVH.rootLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    /**
     * Every branch sets both states (visibility, picture, background, typeface) because
     * RecyclerView reuses row views, and a row left in one state would keep the look of the item
     * it showed before.
     */
    private void loadViewData(int position, TextView txtNotificationMessage, TextView txtNotificationTitle, TextView txtNotificationTime,CircularImageView imgNotificationPic,LinearLayout rootLayout) {
        NotificationItem item = notificationItemList.get(position);
        txtNotificationMessage.setText(item.getNotificationMessage());
        // An empty title collapses the title view entirely, so the message moves up instead of
        // leaving a blank line.
        if(item.getNotificationTitle().isEmpty()){
            txtNotificationTitle.setVisibility(View.GONE);
        }else{
            txtNotificationTitle.setVisibility(View.VISIBLE);
            txtNotificationTitle.setText(item.getNotificationTitle());
         }
        txtNotificationMessage.setText(item.getNotificationMessage());
        txtNotificationTime.setText(CommonUtils.getFormattedDate(item.getNotificationTime(), false,context));
        String imageUrl = item.getNotificationPic();
        if(imageUrl != null && !imageUrl.isEmpty()){
            Picasso.get().load(imageUrl).centerCrop()
                    .resize(imgSizePx,imgSizePx)
                    .into(imgNotificationPic);
        }else {
            Picasso.get().load(R.drawable.ic_default_profile_pic).centerCrop()
                    .resize(imgSizePx,imgSizePx)
                    .into(imgNotificationPic);
        }
        // Unread items get a tinted background and a bold message; read items are put back to
        // white and the normal typeface.
        if(!item.isRead()){
            rootLayout.setBackgroundColor(CommonUtils.getColor(context,R.color.colorAccent_alpha10));
            txtNotificationMessage.setTypeface(Typeface.DEFAULT_BOLD);
        }else {
            rootLayout.setBackgroundColor(CommonUtils.getColor(context,R.color.white));
            txtNotificationMessage.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type string is compared with equals on the item, so the result rests on each item's
        // exact type string.
        NotificationItem item = notificationItemList.get(position);
        // Requests that need approve/reject buttons use the editor request layout
        if (item.getNotificationType().equals("editorRequest") || item.getNotificationType().equals("subscriberRequest")
                    || item.getNotificationType().equals("addAlbumRequest")) {
            return TYPE_EDITOR_REQUEST;
        }
        return TYPE_NORMAL;
    }


    @Override
    public int getItemCount() {
        System.out.println("Notification list sizeL "+notificationItemList.size());
        return notificationItemList.size();
    }
    /**
     * Plain rows have no buttons; a tap opens the related screen and a long press offers deletion.
     */
    private class NormalViewHolder extends RecyclerView.ViewHolder {

        CircularImageView imgNotificationPic;
        TextView txtNotificationTitle,txtNotificationMessage,txtNotificationTime;
        LinearLayout rootLayout;

        NormalViewHolder(View itemView) {
            super(itemView);
            imgNotificationPic = itemView.findViewById(R.id.imgNotificationPic);
            txtNotificationTitle = itemView.findViewById(R.id.txtNotificationTitle);
            txtNotificationMessage = itemView.findViewById(R.id.txtNotificationMessage);
            txtNotificationTime = itemView.findViewById(R.id.txtNotificationTime);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            // The position is looked up when the tap happens, not when the row was bound, so rows
            // that moved after removals still map to the right item.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleNotificationClick(getAdapterPosition());
                }
            });
            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handleNotificationLongClick(getAdapterPosition());
                    // Returning true consumes the long press, so lifting the finger does not also
                    // run the row's click handler.
                    return true;
                }
            });
        }
    }

    /**
     * The dialog lists a single "delete/clear" option, so index 0 is the only choice that acts.
     * The position is captured at the long press and used when the option is picked.
     */
    private void handleNotificationLongClick(int position) {
        AlertDialogUtils.showAlertDialogWithListOptions(context, new String[]{context.getString(R.string.delete_clear)}, new AlertDialogUtils.OptionsListener() {
            @Override
            public void onOptionClick(DialogInterface dialog, int which) {
                // The stored notification goes first, then the list entry. For example, deleting
                // row 2 of 5 notifies removal at 2, then rebinds the range from 2 over the 4
                // remaining items so later rows get their new positions.
                if(which == 0){
                    NotificationItem item = notificationItemList.get(position);
                    databaseHandler.removeNotificationById(item.getNotificationId());
                    notificationItemList.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position,notificationItemList.size());
                }
            }
        });
    }
    /**
     * The item's type chooses the target screen, and the ids come from its JSON data. A malformed
     * payload or a missing key throws into the catch below, which records the error and opens
     * nothing.
     */
    private void handleNotificationClick(int clickPosition) {
        try {
            NotificationItem item = notificationItemList.get(clickPosition);
            // Both contact types carry a "userID" in their data, which the profile screen receives
            // as Constants.USER_ID.
            if(item.getNotificationType().equals("newContactJoinedThisApp") || item.getNotificationType().equals("profileUpdated")){
                JSONObject jsonObject = new JSONObject(item.getNotificationData());
                long userId = jsonObject.getLong("userID");
                Intent intent = new Intent(context,UserProfileActivity.class);
                intent.putExtra(Constants.USER_ID,userId);
                context.startActivity(intent);
            }
            else if(item.getNotificationType().equals("groupDeleted")){
                // A deleted group has nothing to open
            }
            else if(item.getNotificationType().equals("groupChatSpam")){
                // Spam reports carry both the group and the message id, so the chat can be opened
                // at the reported message.
                JSONObject jsonObject = new JSONObject(item.getNotificationData());
                long groupChatId = jsonObject.getLong("groupChatID");
                long groupId = jsonObject.getLong("groupID");
                // The chat screen needs the name and picture of the group, which come from the
                // local database. A group not stored locally falls back to the group details
                // screen opened by id.
                GroupListItems groupItem = databaseHandler.getGroupFromGroupId(groupId);
                if(groupItem != null){
                    ChatListActivity1.startActivity(context,groupItem.getGroupId(),groupItem.getGroupName(),groupItem.getGroupPic(),groupChatId);
                }else {
                    Intent intent = new Intent(context,GroupDetailsActivity.class);
                    intent.putExtra(Constants.GROUP_ID,groupId);
                    context.startActivity(intent);
                }
            }else{
                // Any other type is treated as a group update, and the whole notification is
                // passed along with the group id.
                JSONObject jsonObject = new JSONObject(item.getNotificationData());
                Intent groupDetailsIntent = new Intent(context,GroupDetailsActivity.class);
                groupDetailsIntent.putExtra(Constants.NOTIFICATION_OBJECT,item);
                groupDetailsIntent.putExtra(Constants.GROUP_ID,jsonObject.getLong("groupID"));
                // The "UPDATES" marker is set only on this path; the request row tap further down
                // opens the same screen without it.
                groupDetailsIntent.putExtra("INTENT_TYPE","UPDATES");
                context.startActivity(groupDetailsIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    /**
     * Request rows carry approve and reject buttons, and the type of the item decides which
     * endpoint each button calls.
     */
    private class EditorRequestViewHolder extends RecyclerView.ViewHolder {

        CircularImageView imgNotificationPic;
        TextView txtNotificationTitle,txtNotificationMessage,txtNotificationTime,btnApprove,btnReject;
        LinearLayout rootLayout;

        EditorRequestViewHolder(View itemView) {
            super(itemView);
            imgNotificationPic = itemView.findViewById(R.id.imgNotificationPic);
            txtNotificationMessage = itemView.findViewById(R.id.txtNotificationMessage);
            txtNotificationTitle = itemView.findViewById(R.id.txtNotificationTitle);
            txtNotificationTime = itemView.findViewById(R.id.txtNotificationTime);
            btnApprove = itemView.findViewById(R.id.btnApprove);
            btnReject = itemView.findViewById(R.id.btnReject);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            // Unlike the plain row, this tap path catches exceptions and only prints them, with no
            // error message recorded.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        int clickPosition = getAdapterPosition();
                        NotificationItem item = notificationItemList.get(clickPosition);
                        JSONObject jsonObject = new JSONObject(item.getNotificationData());
                        Intent groupDetailsIntent = new Intent(context,GroupDetailsActivity.class);
                        groupDetailsIntent.putExtra(Constants.NOTIFICATION_OBJECT,item);
                        groupDetailsIntent.putExtra(Constants.GROUP_ID,jsonObject.getLong("groupID"));
                        context.startActivity(groupDetailsIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Editor and subscriber requests go to their own methods. Album requests are built
            // here because their payload is taken field by field from the notification data.
            btnApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickPosition = getAdapterPosition();
                    // Presses that arrive while the row has no adapter position, for example
                    // during its removal animation, are ignored.
                    if (clickPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    NotificationItem notificationItem = notificationItemList.get(clickPosition);
                    if (notificationItem.getNotificationType().equals("editorRequest")) {
                        approveEditorRequest(clickPosition, notificationItem);
                    } else if (notificationItem.getNotificationType().equals("subscriberRequest")) {
                        approveSubscriberRequest(clickPosition, notificationItem);
                    }else if (notificationItem.getNotificationType().equals("addAlbumRequest")) {
                        // The approve payload copies albumID and userID from the notification,
                        // adds userType 3 and names the current user as the modifier. A missing
                        // key throws a JSONException, which is printed, and nothing is sent.
                        String notificationData = notificationItem.getNotificationData();
                        try{
                            JSONObject object = new JSONObject(notificationData);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("albumID",object.get("albumID"));
                            jsonObject.put("userID",object.get("userID"));
                            jsonObject.put("userType", 3);
                            jsonObject.put("modifiedByUserID",myUserId);
                            approveOrRejectAlbumSubscriberRequest(clickPosition,jsonObject, Constants.APPROVE_SUBSCRIBER_FOR_ALBUM,notificationItem.getNotificationId(),context.getString(R.string.subscriber_request_approved));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Mirrors the approve listener, but every request type goes to its reject endpoint.
            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int clickPosition = getAdapterPosition();
                    if (clickPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    NotificationItem notificationItem = notificationItemList.get(clickPosition);
                    if (notificationItem.getNotificationType().equals("editorRequest")) {
                        rejectEditorRequest(clickPosition, notificationItem);
                    } else if (notificationItem.getNotificationType().equals("subscriberRequest")) {
                        rejectSubscriberRequest(clickPosition, notificationItem);
                    }else if (notificationItem.getNotificationType().equals("addAlbumRequest")) {
                        // The reject payload holds only albumID and userID, with no userType or
                        // modifier.
                        String notificationData = notificationItem.getNotificationData();
                        try{
                            JSONObject object = new JSONObject(notificationData);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("albumID",object.get("albumID"));
                            jsonObject.put("userID",object.get("userID"));
                            approveOrRejectAlbumSubscriberRequest(clickPosition,jsonObject, Constants.REJECT_SUBSCRIBER_FOR_ALBUM,notificationItem.getNotificationId(),context.getString(R.string.subscriber_request_rejected));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Encrypts the payload and posts it to the given endpoint. On success the row of the
         * notification is removed, the stored notification deleted, the message shown and
         * the listener told. Server failures show the server's "reason". Volley errors are only
         * logged, and network errors show their message.
         */
        private void approveOrRejectAlbumSubscriberRequest(int position,JSONObject jsonObject,String api,long notificationId,String successMessage) {
            String encryptedData = null;
            try {
                // If encryption throws, the exception is printed and the null value is still
                // passed on to the post below.
                encryptedData = Encryption.encrypt(jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The encrypted text is wrapped into the key/value form that the post call takes.
            WebServices.callPostAPI(context, api, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject responseObject) {
                    try{
                        // The row is found by notification id rather than by the clicked position,
                        // because other rows may have been removed while the request was in
                        // flight.
                        removeNotificationRow(notificationId);
                        databaseHandler.removeNotificationById(notificationId);
                        CommonUtils.showToast(context, successMessage);

                        // The host's listener runs last, after the list and database already
                        // reflect the change.
                        clickListner.dataChangeListner();

                    }catch (Exception e){
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }

                @Override
                public void onFailResponseError(JSONObject errorObject) {
                    try {
                        // If the error has no "reason" key, getString throws, and the exception is
                        // printed without a dialog.
                        CommonUtils.showErrorAlertDialog(context,errorObject.getString("reason"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    error.printStackTrace();
                }

                @Override
                public void onNetworkError(String errorMessage) {
                    CommonUtils.showErrorAlertDialog(context,errorMessage);
                }
            });

        }
    }

    /** Takes the notification's row off the list, wherever it now is, and rebinds the rows after it. */
    private void removeNotificationRow(long notificationId) {
        // A linear scan that removes only the first match and then stops. No match does nothing,
        // for example when a long press already deleted the row. With ids [7, 9, 4], removing 9
        // drops index 1 and rebinds from index 1 over the 2 items left.
        for (int i = 0; i < notificationItemList.size(); i++) {
            if (notificationItemList.get(i).getNotificationId() == notificationId) {
                notificationItemList.remove(i);
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, notificationItemList.size());
                return;
            }
        }
    }

    /**
     * The notification data is parsed into an Editor, and an Admins entry names the current user
     * for the group. The filled Editor is then serialised, encrypted and posted to the approve
     * editor endpoint.
     */
    private void approveEditorRequest(int clickPosition, NotificationItem notificationItem) {
        String notificationData = notificationItem.getNotificationData();
        String encryptedData = null;
        Editor editor = null;
        try {
            // A JsonSyntaxException is caught and recorded, which leaves editor null for the
            // serialisation step that follows.
            editor = GsonUtils.getInstance().fromJson(notificationData, Editor.class);
            Admins admin = new Admins();
            admin.setGroupID(editor.getGroupID());
            admin.setUserID(myUserId);
            editor.setAdmin(admin);

        }catch (JsonSyntaxException e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());

        }
        // The Editor is serialised again with the same Gson instance, so the attached admin goes
        // out with the server payload.
        try {
            encryptedData = Encryption.encrypt(GsonUtils.getInstance().toJson(editor));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The clickPosition argument is not used here; removal on success goes by notification id.
        WebServices.callPostAPI(context, Constants.GROUP_APPROVE_EDITOR,Encryption.getDataInKeyValuPair(encryptedData), true,
                new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject responseObject) {
                        try {
                            // The row is removed by id before the stored notification is deleted.
                            // The debug logs show list and database counts on either side of the
                            // delete.
                            removeNotificationRow(notificationItem.getNotificationId());
                            Log.d("Count",notificationItemList.size()+":::::::::::::::"+databaseHandler.getAllNotifications().size());
                           databaseHandler.removeNotificationById(notificationItem.getNotificationId());
                            Log.d("Count",notificationItemList.size()+":::::::::::::::::::::"+databaseHandler.getAllNotifications().size());
                            CommonUtils.showToast(context,context.getString(R.string.editor_request_approved));
                        }catch (Exception e){
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }

                    @Override
                    public void onFailResponseError(JSONObject errorObject) {
                        try {
                            CommonUtils.showErrorAlertDialog(context,errorObject.getString("reason"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onNetworkError(String errorMessage) {
                        CommonUtils.showErrorAlertDialog(context,errorMessage);
                    }
                });
    }

    /**
     * Builds the same Editor-with-admin payload as the approve path, but any Exception thrown
     * while building it is caught, not only a JSON syntax error.
     */
    private void rejectEditorRequest(int clickPosition, NotificationItem notificationItem) {
        String notificationData = null;
        String encryptedData = null;
        Editor editor = null;
        try {
            notificationData = notificationItem.getNotificationData();
            editor = GsonUtils.getInstance().fromJson(notificationData, Editor.class);
            Admins admin = new Admins();
            admin.setGroupID(editor.getGroupID());
            admin.setUserID(myUserId);
            editor.setAdmin(admin);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        try {
            encryptedData = Encryption.encrypt(GsonUtils.getInstance().toJson(editor));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The payload is posted to the reject editor endpoint, and the responses are handled like
        // the approve path except for how the row is removed.
        WebServices.callPostAPI(context, Constants.GROUP_REJECT_EDITOR, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject responseObject) {
                try {
                    Log.d("Count",notificationItemList.size()+"::::::::::::::::"+databaseHandler.getAllNotifications().size());
                    databaseHandler.removeNotificationById(notificationItem.getNotificationId());
                    Log.d("Count ",notificationItemList.size()+"::::::::::::::::::"+databaseHandler.getAllNotifications().size());
                    // The row is removed at the position captured when the button was pressed, not
                    // looked up by id. Rows from that position to the end are then rebound.
                    notificationItemList.remove(clickPosition);
                    notifyItemRemoved(clickPosition);
                    notifyItemRangeChanged(clickPosition,notificationItemList.size());
                    CommonUtils.showToast(context,context.getString(R.string.editor_request_rejected));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }

            }

            @Override
            public void onFailResponseError(JSONObject errorObject) {
                try {
                    CommonUtils.showErrorAlertDialog(context,errorObject.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String errorMessage) {
                CommonUtils.showErrorAlertDialog(context,errorMessage);
            }
        });

    }

    /**
     * A Subscriber is parsed from the notification data and given an Admins entry for its group
     * with the current user. It is then encrypted and posted to the approve subscriber endpoint.
     */
    private void approveSubscriberRequest(int clickPosition, NotificationItem notificationItem) {
        String notificationData = notificationItem.getNotificationData();
        Subscriber subscriber = GsonUtils.getInstance().fromJson(notificationData, Subscriber.class);
        Admins admin = new Admins();
        admin.setGroupID(subscriber.getGroupID());
        admin.setUserID(myUserId);
        // Attaching the admin to the subscriber puts the group id and the approving user into the
        // serialised payload.
        subscriber.setAdmin(admin);
        String encryptedData = null;
        try {
            encryptedData = Encryption.encrypt(GsonUtils.getInstance().toJson(subscriber));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Failure callbacks match the other requests: the server's "reason" or the network message
        // goes to a dialog, and Volley errors are only printed.
        WebServices.callPostAPI(context, Constants.GROUP_APPROVE_SUBSCRIBER, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject responseObject) {
                try {
                    Log.d("Count",notificationItemList.size()+":::::::::::::::"+databaseHandler.getAllNotifications().size());
                    // Here the stored notification is deleted first, and the row is then removed
                    // by id.
                    databaseHandler.removeNotificationById(notificationItem.getNotificationId());
                    Log.d("Count",notificationItemList.size()+":::::::::::::::"+databaseHandler.getAllNotifications().size());
                    removeNotificationRow(notificationItem.getNotificationId());
                    // After the targeted removal notifications, the whole data set is marked
                    // changed, which rebinds every visible row.
                    notifyDataSetChanged();
                    CommonUtils.showToast(context,context.getString(R.string.subscriber_request_approved));
                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject errorObject) {
                try {
                    CommonUtils.showErrorAlertDialog(context,errorObject.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String errorMessage) {
                CommonUtils.showErrorAlertDialog(context,errorMessage);
            }
        });
    }

    /**
     * Builds the same Subscriber-with-admin payload as the approve path, catching any Exception
     * while it parses, then encrypts it and posts it to the reject subscriber endpoint.
     */
    private void rejectSubscriberRequest(int clickPosition, NotificationItem notificationItem) {
        String notificationData = null;
        String encryptedData = null;
        Subscriber subscriber = null;
        try {
            notificationData = notificationItem.getNotificationData();
            subscriber = GsonUtils.getInstance().fromJson(notificationData, Subscriber.class);
            Admins admin = new Admins();
            admin.setGroupID(subscriber.getGroupID());
            admin.setUserID(myUserId);
            subscriber.setAdmin(admin);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        try {
            encryptedData = Encryption.encrypt(GsonUtils.getInstance().toJson(subscriber));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On success the stored notification is deleted first, then the list entry at the clicked
        // position.
        WebServices.callPostAPI(context, Constants.GROUP_REJECT_SUBSCRIBER, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject responseObject) {
                try {
                    Log.d("Count",notificationItemList.size()+":::::::::::::::"+databaseHandler.getAllNotifications().size());
                    databaseHandler.removeNotificationById(notificationItem.getNotificationId());
                    Log.d("Count",notificationItemList.size()+":::::::::::::::"+databaseHandler.getAllNotifications().size());
                    // The position captured at the button press is used as the index, not a lookup
                    // by notification id.
                    notificationItemList.remove(clickPosition);
                    notifyItemRemoved(clickPosition);
                    // getItemCount returns the list size after the removal, so the rebound range
                    // runs from the removed position to the end of the list.
                    notifyItemRangeChanged(clickPosition,getItemCount());
                    CommonUtils.showToast(context,context.getString(R.string.subscriber_request_rejected));

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject errorObject) {
                // The dialog text comes from the server's "reason" field; an error object without
                // that key only prints the exception.
                try {
                    CommonUtils.showErrorAlertDialog(context,errorObject.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String errorMessage) {
                CommonUtils.showErrorAlertDialog(context,errorMessage);
            }
        });

    }
}
