/*
 * Shows the users that have been blocked and lets the current user unblock one. The rows come from
 * one of two lists: when userRole equals "Admin", ignoring case, they come from User objects;
 * otherwise they come from BlockedUsersList entries, whose names are taken from the local database
 * when possible. A tap opens a dialog with a single unblock option. Super-admins, as read from the
 * activity's preferences, pass the User to the activity's unblockUser. Other users send an
 * encrypted request from this adapter; on success it removes the entry, refreshes the list and
 * removes the id from the block list stored in preferences.
 */
package com.app.selmeren.adapter;

import selmeren.models.User;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.BlockedUsersActivity;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.BlockedUsersList;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BlockedUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<User> blockedUsersListSuperAdmin = new ArrayList<>();
    private List<BlockedUsersList> blockedUsersList= new ArrayList<>();
    private Context context;
    private BlockedUsersActivity blockedUsersActivity;
    /**
     * Blocker and blocked ids taken from the tapped entry just before unBlockUserRequest runs,
     * which reads them to build its request.
     */
    long myUserId;
    long toUserId;
    private String userRole;
    private SharedPreferences userPreferences;
    long groupId;
    private DatabaseHandler databaseHandler;


    public BlockedUsersAdapter(Context context, List<User> blockedUsersListSuperAdmin,String userRole,List<BlockedUsersList> blockedUsersList) {
        this.context = context;
        this.blockedUsersListSuperAdmin = blockedUsersListSuperAdmin;
        // The context must be a BlockedUsersActivity, because unblocking through the activity uses
        // its userPreferences and unblockUser.
        this.blockedUsersActivity = (BlockedUsersActivity) context;
        this.userRole=userRole;
        this.blockedUsersList=blockedUsersList;
        // The "user_details" preferences hold the block list that is updated after a successful
        // unblock.
        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        databaseHandler = DatabaseHandler.getInstance(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_assign_role_list, parent, false);
            return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                // The same role test as in getItemCount picks the source list, so each row and the
                // row count come from the same list.
                if (userRole.equalsIgnoreCase("Admin")){
                    User user = blockedUsersListSuperAdmin.get(position);
                    viewHolder.txtUserName.setText(user.getName());

                    Picasso.get()
                            .load(user.getPic())
                            .centerCrop()
                            .resize(CommonUtils.dpToPx(context, 50), CommonUtils.dpToPx(context, 50))
                            .placeholder(R.drawable.ic_default_profile_pic)
                            .into(viewHolder.imgUserPic);
                }
                else {
                    BlockedUsersList blockedUsersListUnBlockUser = blockedUsersList.get(position);
                    try {
                        // Prefers the name saved in the local database for the blocked user's id.
                        // If no user is found, or the lookup throws, the name stored with the
                        // block entry is shown instead.
                        UserLocal userLocal = databaseHandler.getUserById(blockedUsersListUnBlockUser.getBlockedToUserID());
                        if (userLocal != null) {
                            String UserName = userLocal.getName();
                            viewHolder.txtUserName.setText(UserName);
                        } else {
                            viewHolder.txtUserName.setText(blockedUsersListUnBlockUser.getBlockUserName());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        viewHolder.txtUserName.setText(blockedUsersListUnBlockUser.getBlockUserName());
                    }
                    // The picture always comes from the block entry, whichever name was shown.
                    Picasso.get()
                            .load(blockedUsersListUnBlockUser.getBlockUserPic())
                            .centerCrop()
                            .resize(CommonUtils.dpToPx(context, 50), CommonUtils.dpToPx(context, 50))
                            .placeholder(R.drawable.ic_default_profile_pic)
                            .into(viewHolder.imgUserPic);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtils.setErrorMessage(ex.toString());
        }
    }

    @Override
    public int getItemCount() {
        // Counts rows from the same list that onBindViewHolder reads for this role.
        if (userRole.equalsIgnoreCase("Admin")){
            return blockedUsersListSuperAdmin.size();
        }
        else {
            return blockedUsersList.size();
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtUserName;
        CircularImageView imgUserPic;
        LinearLayout rootLayout;

        ItemViewHolder(View itemView) {
            super(itemView);
            txtUserName = itemView.findViewById(R.id.txtUserName);
            imgUserPic = itemView.findViewById(R.id.imgUserPic);
            rootLayout = itemView.findViewById(R.id.rootLayout);

            rootLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog offers only one option, so only which == 0 is handled.
                    String[] options = new String[1];
                    options[0] = context.getString(R.string.unblock_user);
                    AlertDialogUtils.showAlertDialogWithListOptions(context, options, new AlertDialogUtils.OptionsListener() {
                        @Override
                        public void onOptionClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // The position is read when the option is chosen, so it points to
                                // the row currently shown for this holder.
                                int position = getAdapterPosition();
                                if (CommonUtils.amISuperAdmin(blockedUsersActivity.userPreferences)) {
                                    User unBlockUser = blockedUsersListSuperAdmin.get(position);
                                    blockedUsersActivity.unblockUser(unBlockUser);
                                } else {
                                    BlockedUsersList unBlockUser = blockedUsersList.get(position);
                                    // These fields are set here because unBlockUserRequest reads
                                    // them rather than taking them as arguments.
                                    myUserId = unBlockUser.getBlockedFromUserID();
                                    toUserId = unBlockUser.getBlockedToUserID();
                                    unBlockUserRequest(position);
                                }
                            }
                        }
                    });
                }


            });
        }


    }

    /**
     * Builds a list holding one map with the blocker and blocked ids as strings, converts it to
     * JSON with CommonUtils.getJsonData, encrypts it, wraps it as key-value JSON, and posts it to
     * Constants.UN_BlOCK_USER with the flag set to false.
     */
    private void unBlockUserRequest(int pos) {
        // The id is copied into a local variable before the asynchronous call because a later tap
        // can overwrite the toUserId field before the response arrives.
        final long requestToUserId = toUserId;
        final BlockedUsersList requestItem = blockedUsersList.get(pos);
        String unBlockUrl = Constants.UN_BlOCK_USER;

        List<HashMap<String, String>> params = new ArrayList<>();
        HashMap<String, String> data = new HashMap<>();
        data.put("blockedFromUserID", String.valueOf(myUserId));
        data.put("blockedToUserID",String.valueOf(toUserId));
        params.add(data);

        String jsonStr = CommonUtils.getJsonData(params);
        String encryptedStr = null;
        try {
            encryptedStr = Encryption.encrypt(jsonStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject data2 = Encryption.getDataInKeyValuPair(encryptedStr);
        WebServices.callPostAPI(context, unBlockUrl, data2, false, new WebServiceResponseListener() {

            @Override
            public void onSuccessResponse(JSONObject data) {
                try {
                    // Only a "status" of "success", in any letter case, changes anything. A
                    // response without "status" makes getString throw, and the exception is caught
                    // and logged below.
                    String status = data.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        // The entry and id captured at request time are removed, so other
                        // changes to the list meanwhile do not matter. The user is also
                        // dropped from the block list in preferences.
                        blockedUsersList.remove(requestItem);
                        notifyDataSetChanged();
                        CommonUtils.removeUserFromBlockList(userPreferences, requestToUserId);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailResponseError(JSONObject data) {

            }

            @Override
            public void onVolleyError(VolleyError err) {
                err.printStackTrace();
            }

            @Override
            public void onNetworkError(String msg) {

            }
        });

    }

}
