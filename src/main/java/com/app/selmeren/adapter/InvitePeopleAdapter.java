/*
 * Shows an invite screen in which group members are listed in role sections, each member can be
 * checked, and the selection lives in the hosting InvitePeopleListActivity. The constructor counts
 * members per role once, and every later position calculation uses those counts. getItemCount and
 * getItemViewType lay out one top header, then one role header before each non-empty group, then
 * that group's members. onBindViewHolder turns an adapter position back into a list index with
 * getItemPosition. The checkbox listener reads the activity's selectedPeople and passes changes
 * back through updateList.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.InvitePeopleListActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class InvitePeopleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied. getItemPosition turns positions into indices as if the list
     * runs admins, then editors, then subscribers, then custom-role contacts.
     */
    private List<UserLocal> groupMembers = new ArrayList<>();

    /**
     * Set only in the constructor, so later changes to groupMembers leave these counts unchanged.
     */
    private int adminsCount = 0, editorsCount = 0, subscribersCount = 0, otherContactsCount = 0;
    /**
     * Each flag is 0 or 1 and marks whether its group has a header row, which shifts every later
     * position by one.
     */
    private int adminAppender = 0, editorAppender = 0, subscriberAppender = 0, otherContactsAppender = 0;
    /**
     * View type ids compared in onCreateViewHolder; getItemViewType chooses which one to return.
     */
    private int TYPE_HEADER = 0, TYPE_ITEM = 1, TYPE_USER_ROLE_HEADER = 2;
    private Context context;
    private SharedPreferences userPreferences;

    private InvitePeopleListActivity invitePeopleListActivity;
    private long myUserId;
    private DatabaseHandler databaseHandler;

    public InvitePeopleAdapter(Context context, List<UserLocal> groupMembers) {
        this.context = context;
        this.groupMembers = groupMembers;

        // Casting here means the adapter can only be built from an InvitePeopleListActivity, whose
        // selectedPeople the rows read.
        invitePeopleListActivity = (InvitePeopleListActivity) context;
        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // This is -1 when no id is stored under this key; onBindViewHolder compares it with each
        // row's user id.
        myUserId = userPreferences.getLong("pref_user_id", -1);
        databaseHandler = DatabaseHandler.getInstance(context);

        int role = 0;
        // A member whose role matches none of the four branches is counted in no group, yet
        // getItemCount still counts it through groupMembers.size().
        for (UserLocal memberData : groupMembers) {
            role = memberData.getUserRole();

            if(role == (UserLocal.USER_ROLE.SUBSCRIBER.ordinal())) {
                subscribersCount += 1;
                subscriberAppender = 1;
            } else if(role == (UserLocal.USER_ROLE.EDITOR.ordinal())) {
                editorsCount += 1;
                editorAppender = 1;
            } else if(role == (UserLocal.USER_ROLE.ADMIN.ordinal())) {
                adminsCount += 1;
                adminAppender = 1;
            } else if(role == Constants.CUSTOM_ROLE) {
                otherContactsCount += 1;
                otherContactsAppender = 1;
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View header = LayoutInflater.from(context).inflate(R.layout.header_invite_people, parent, false);
            return new HeaderViewHolder(header);
        } else if (viewType == TYPE_USER_ROLE_HEADER) {
            View headerUserRole= LayoutInflater.from(context).inflate(R.layout.header_list_title_item, parent, false);
            return new UserRoleHeaderViewHolder(headerUserRole);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_share_user_list, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                // The top header row is always shown with an empty title.
                headerHolder.txtHeaderTitle.setText("");
            } else if(holder instanceof UserRoleHeaderViewHolder) {
                UserRoleHeaderViewHolder headerHolder = (UserRoleHeaderViewHolder) holder;
                String title = "";
                // The title is picked by matching the position to where each group's header sits.
                // For example, with 2 admins and 3 editors the admin header is at 1 and the editor
                // header at 2 + 1 + 1 = 4.
                if(adminsCount > 0 && position == adminAppender)
                    title = context.getString(R.string.admins);
                if(editorsCount > 0 && position == (adminsCount + adminAppender + editorAppender))
                    title = context.getString(R.string.editors);
                if(subscribersCount > 0 && position == (adminsCount + adminAppender + editorsCount + editorAppender + subscriberAppender))
                    title = context.getString(R.string.subscribers);
                if(otherContactsCount > 0 && position == (adminsCount + adminAppender + editorsCount + editorAppender + subscribersCount + subscriberAppender + otherContactsAppender))
                    title = context.getString(R.string.other_contacts);
                headerHolder.txtHeaderTitle.setText(title);
            } else if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Turns the adapter position into an index in groupMembers by skipping the header
                // rows above it.
                int pos = getItemPosition(position);
                UserLocal user = groupMembers.get(pos);

                String userName;
                // The current user's own row shows the localized "you" string instead of a name.
                if(user.getUserID() == myUserId) {
                    userName = context.getString(R.string.you);
                } else {
                    // The name stored in the local database wins, and the model's own name is used
                    // when the lookup returns null or throws.
                    try {
                        UserLocal userFromDB = databaseHandler.getUserById(user.getUserID());
                        if(userFromDB != null) {
                            userName = userFromDB.getName();
                        } else {
                            userName = user.getName();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        userName = user.getName();
                    }
                }
                itemViewHolder.txtUserName.setText(userName);

                // The default URL is written into the model itself, so later binds of this row
                // load it straight away.
                if(user.getPic() == null || user.getPic().isEmpty()) {
                    user.setPic("https://static.example/default/ic_default_profile_pic.png");
                }
                Picasso.get().load(user.getPic())
                        .placeholder(R.drawable.ic_default_profile_pic)
                        .into(itemViewHolder.imgUserPic);

                // Selection is matched by name and phone together, not by user id.
                boolean isPresent = false;
                for (UserLocal selected : invitePeopleListActivity.selectedPeople) {
                    if (selected.getName().equals(user.getName())
                            && selected.getPhone().equals(user.getPhone())) {
                        isPresent = true;
                        break;
                    }
                }
                // setChecked also fires the listener set in ItemViewHolder, but the state set here
                // already equals isPresent, so that listener does not call updateList.
                if (isPresent) {
                    itemViewHolder.checkBox.setChecked(true);
                } else {
                    itemViewHolder.checkBox.setChecked(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    // Maps an adapter position to an index in groupMembers, skipping the header rows
    private int getItemPosition(int position) {
        // First drops the top header, then takes off one more slot for each role header above the
        // position. For example, with 2 admins and 3 editors, position 5 becomes 4, which falls in
        // the editor range (4 > 2 and 4 <= 6), so it ends as 4 - 2 = 2, the first editor.
        int actualPosition = position - 1;
        if(adminsCount > 0 && actualPosition <= adminsCount) {
            actualPosition -= 1;
        }
        if(editorsCount > 0 && (actualPosition > adminsCount) && (actualPosition <= (adminsCount + editorsCount + adminAppender))) {
            actualPosition -= (adminAppender + editorAppender);
        }
        if(subscribersCount > 0 && (actualPosition > (adminsCount + editorsCount)) &&
                (actualPosition <= (adminsCount + editorsCount + subscribersCount + adminAppender + editorAppender))) {
            actualPosition -= (adminAppender + editorAppender + subscriberAppender);
        }
        if(otherContactsCount > 0 && (actualPosition > (adminsCount + editorsCount + subscribersCount)) &&
                (actualPosition <= (adminsCount + editorsCount + subscribersCount + otherContactsCount + adminAppender + editorAppender + subscriberAppender))) {
            actualPosition -= (adminAppender + editorAppender + subscriberAppender + otherContactsAppender);
        }
        return actualPosition;
    }


    @Override
    public int getItemCount() {
        // One top header plus every member, plus one header per non-empty role group. For example,
        // 2 admins and 3 editors give 1 + 5 + 2 = 8.
        int defaultSize = 1 + groupMembers.size();
        if(adminsCount > 0)
            defaultSize += 1;
        if(editorsCount > 0)
            defaultSize += 1;
        if(subscribersCount > 0)
            defaultSize += 1;
        if(otherContactsCount > 0)
            defaultSize += 1;
        return defaultSize;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is the top header. Each role header sits one past the rows of the groups
        // before it. With 2 admins and 3 editors the headers fall at 1 and 4, and positions 2-3
        // and 5-7 are members.
        if (position == 0) {
            return TYPE_HEADER;
        } else if ((adminsCount > 0 && position == 1) ||
                (editorsCount > 0 && position == (adminsCount + adminAppender + 1)) ||
                (subscribersCount > 0 && position == (adminsCount + adminAppender + editorsCount + editorAppender + 1)) ||
                (otherContactsCount > 0 && position == (adminsCount + adminAppender + editorsCount + editorAppender + subscribersCount + subscriberAppender + 1))) {
            return TYPE_USER_ROLE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView txtHeaderTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            txtHeaderTitle = itemView.findViewById(R.id.txtHeaderTitle);
        }
    }

    private class UserRoleHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView txtHeaderTitle;

        UserRoleHeaderViewHolder(View itemView) {
            super(itemView);
            txtHeaderTitle = itemView.findViewById(R.id.txtHeaderTitle);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtUserName, txtUserPhone;
        CircularImageView imgUserPic;
        CheckBox checkBox;
        LinearLayout rootLayout;

        public ItemViewHolder(final View view) {
            super(view);
            txtUserName = view.findViewById(R.id.txtUserName);
            txtUserPhone = view.findViewById(R.id.txtUserPhone);
            imgUserPic = view.findViewById(R.id.imgUserPic);
            checkBox = view.findViewById(R.id.checkBoxSelect);
            rootLayout = view.findViewById(R.id.rootLayout);

            // Tapping anywhere on the row flips the checkbox, and that flip runs the
            // checked-change listener below.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            });

            try {
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // getAdapterPosition gives the holder's current position, which is mapped
                        // to a member index in the same way onBindViewHolder does it.
                        int pos = getItemPosition(getAdapterPosition());
                        UserLocal user = null;
                        try {
                            user = groupMembers.get(pos);
                        } catch(ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        boolean isPresent = false;
                        for (UserLocal selected : invitePeopleListActivity.selectedPeople) {
                            if (selected.getName().equals(user.getName())
                                    && selected.getPhone().equals(user.getPhone())) {
                                isPresent = true;
                                break;
                            }
                        }
                        // updateList is called only when the new checked state differs from the
                        // activity's selection, passing true when the user was not yet selected.
                        if(isPresent != b) {
                            invitePeopleListActivity.updateList(user, !isPresent);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }
}
