/*
 * Shows a group's contacts in a list whose first row is an invite-link header, and lets the user
 * tap a contact to give them a new role. The constructor casts the context to
 * AssignNewRoleActivity and takes its group, its admin and editor id sets and the current user's
 * id, so the adapter reads the same set objects the activity holds. Tapping a contact offers only
 * the roles that contact does not already have. Picking one builds an Admins or Editor object
 * naming the contact, the group and the current user as the acting admin. That object is turned
 * into JSON with Gson, encrypted and posted to the matching group endpoint.
 */
package com.app.selmeren.adapter;

import selmeren.models.Admins;
import selmeren.models.Editor;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.AssignNewRoleActivity;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class AssignNewRoleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserLocal> contactArrayList = new ArrayList<>();
    private Context context;
    /**
     * User ids of the group's admins and editors. The empty sets here are replaced in the
     * constructor by the activity's sets and are read each time a contact is tapped.
     */
    private HashSet<Long> adminsArray = new HashSet<>();
    private HashSet<Long> editorsArray = new HashSet<>();
    /**
     * View type codes: position 0 is always the header and every later position is a contact.
     */
    private int ITEM_HEADER = 1;
    private int ITEM_MAIN = 2;
    AssignNewRoleActivity assignNewRoleActivity;
    private long myUserId;
    private GroupListItems groupListItems;

    public AssignNewRoleAdapter(Context context, List<UserLocal> contactArrayList) {
        this.context = context;
        this.contactArrayList = contactArrayList;
        // The context must be an AssignNewRoleActivity; any other context makes this cast throw
        // ClassCastException.
        assignNewRoleActivity = (AssignNewRoleActivity) context;
        this.groupListItems = assignNewRoleActivity.groupListItems;
        this.adminsArray = assignNewRoleActivity.adminsArray;
        this.editorsArray = assignNewRoleActivity.editorsArray;
        this.myUserId = assignNewRoleActivity.myUserId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.header_invite_people, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_assign_role_list, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_HEADER;
        }
        return ITEM_MAIN;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                // The header takes position 0, so contact rows are shifted by one. For example,
                // adapter position 3 shows contactArrayList index 2.
                UserLocal userLocal = contactArrayList.get(position - 1);

                viewHolder.txtUserName.setText(userLocal.getName());

                // Loads the profile picture centre-cropped to a 50dp square, showing the default
                // picture until it arrives.
                Picasso.get()
                        .load(userLocal.getPic())
                        .centerCrop()
                        .resize(CommonUtils.dpToPx(context, 50), CommonUtils.dpToPx(context, 50))
                        .placeholder(R.drawable.ic_default_profile_pic)
                        .into(viewHolder.imgUserPic);
            }
        } catch (Exception ex) {
            // A failure while binding is logged and passed to CommonUtils.setErrorMessage instead
            // of being thrown, so one bad row leaves the list running.
            ex.printStackTrace();
            CommonUtils.setErrorMessage(ex.toString());
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty contact list still shows the header.
        return contactArrayList.size() + 1;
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
                    // Reads the contact from the holder's current position minus one for the
                    // header, so the row tapped now is used rather than the row first bound to
                    // this holder.
                    UserLocal user = contactArrayList.get(getAdapterPosition() - 1);
                    String[] options;

                    List<String> optionList = new ArrayList<>();

                    // The list starts as [make admin, make editor], so index 0 means admin and
                    // index 1 means editor until the list is filtered.
                    optionList.add(context.getString(R.string.make_admin));
                    optionList.add(context.getString(R.string.make_editor));

                    // An existing editor loses the "make editor" entry at index 1 and is offered
                    // only "make admin". The ids in a HashSet are unique, so this remove runs at
                    // most once.
                    for (long userId : editorsArray) {
                        if (user.getUserID() == userId) {
                            optionList.remove(1);
                        }
                    }

                    // An existing admin gets no options at all. This check runs after the editor
                    // check, so it also covers a user who is in both sets.
                    for (long adminUserId : adminsArray) {
                        if (user.getUserID() == adminUserId) {
                            optionList.clear();
                        }
                    }

                    // With nothing left to offer, as for an admin, the tap shows no dialog.
                    if (optionList.size() > 0) {
                        // Copies the list into a String[] because the dialog helper takes an
                        // array.
                        options = Arrays.copyOf(optionList.toArray(), optionList.size(), String[].class);

                        AlertDialogUtils.showAlertDialogWithListOptions(context, options, new AlertDialogUtils.OptionsListener() {
                            @Override
                            public void onOptionClick(DialogInterface dialog, int which) {
                                // which indexes the filtered list. Filtering only ever drops index
                                // 1 or clears the list, so 0 still means admin and 1, when shown,
                                // still means editor.
                                if (which == 0) {
                                    Admins admins = new Admins();
                                    admins.setUserID(user.getUserID());
                                    admins.setGroupID(groupListItems.getGroupId());

                                    // The acting admin is the current user, in the same group as
                                    // the contact being promoted.
                                    Admins adminObj = new Admins();
                                    adminObj.setUserID(myUserId);
                                    adminObj.setGroupID(groupListItems.getGroupId());

                                    admins.setAdmin(adminObj);

                                    makeAdmin(admins);
                                } else if (which == 1) {
                                    Editor editor = new Editor();
                                    editor.setUserID(user.getUserID());
                                    editor.setGroupID(groupListItems.getGroupId());

                                    Admins adminObj = new Admins();
                                    adminObj.setUserID(myUserId);
                                    adminObj.setGroupID(groupListItems.getGroupId());

                                    editor.setAdmin(adminObj);
                                    makeEditor(editor);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Holder for the header row: a tap hands the group's unique name and display name to
     * CommonUtils.copyForwardInviteLink.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;

        HeaderViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.rootLayout);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.copyForwardInviteLink(context, groupListItems.getGroupUniqueName(), groupListItems.getGroupName());
                }
            });
        }
    }


    /**
     * Serialises the Admins request with Gson, encrypts the JSON, wraps the result as key-value
     * JSON through Encryption, and posts it to Constants.GROUP_MAKE_ADMIN with the flag set to
     * true.
     */
    private void makeAdmin(Admins admins) {
        String jsonStr = GsonUtils.getInstance().toJson(admins);

        String encryptedStr = null;
        try {
            encryptedStr = Encryption.encrypt(jsonStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject data = Encryption.getDataInKeyValuPair(encryptedStr);
        WebServices.callPostAPI(context, Constants.GROUP_MAKE_ADMIN, data, true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject data) {

            }

            @Override
            public void onNetworkError(String msg) {

            }

            @Override
            public void onFailResponseError(JSONObject data) {

            }

            @Override
            public void onVolleyError(VolleyError err) {

            }
        });
    }

    /**
     * Follows the same steps as makeAdmin, but sends the Editor request to
     * Constants.GROUP_MAKE_EDITOR.
     */
    private void makeEditor(Editor editor) {
        String jsonStr = GsonUtils.getInstance().toJson(editor);

        String encryptedStr = null;
        try {
            encryptedStr = Encryption.encrypt(jsonStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject data = Encryption.getDataInKeyValuPair(encryptedStr);
        WebServices.callPostAPI(context, Constants.GROUP_MAKE_EDITOR, data, true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject data) {

            }

            @Override
            public void onNetworkError(String msg) {

            }

            @Override
            public void onFailResponseError(JSONObject data) {

            }

            @Override
            public void onVolleyError(VolleyError err) {

            }
        });
    }

}
