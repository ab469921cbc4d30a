/*
 * Builds a selectable share list of groups followed by contacts, with up to two header rows among
 * them. The list holds GroupListItems first and UserLocal items after, and the constructor is told
 * how many groups there are. getItemViewType, getItemCount, onBindViewHolder and the checkbox
 * listener all map adapter positions to list indexes by subtracting one or two header slots.
 * Checking a row stores the state on the model object and passes the list index to
 * ExternalShareActivity.updateSendList. The context must be that activity.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.ExternalShareActivity;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ExternalShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Object> listItems = new ArrayList<>();
    private List<Object> chekkedlistItems = new ArrayList<>();
    private Context context;
    private ExternalShareActivity externalShareActivity;

    /**
     * groupsSize is the count of leading group entries; contactsSize is the rest of the list as
     * measured at construction.
     */
    private int groupsSize, contactsSize;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private int TYPE_HEADER = 0;
    private int TYPE_ITEM = 1;

    public ExternalShareAdapter(Context context, List<Object> listItems, int groupTypeSize) {
        this.context = context;
        this.listItems = listItems;

        this.groupsSize = groupTypeSize;
        // Assumes the first groupTypeSize entries are groups; if groupTypeSize exceeds the list
        // size, this becomes negative.
        this.contactsSize = listItems.size() - groupsSize; // groups are always at beginning of list

        // Throws ClassCastException unless the context is an ExternalShareActivity.
        this.externalShareActivity = (ExternalShareActivity) context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows get the title layout; all other types get the checkbox row layout.
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.header_list_title_item, parent, false);
            HeaderViewHolder viewHolder = new HeaderViewHolder(itemView);
            return viewHolder;
        }

        View itemView = LayoutInflater.from(this.context).inflate(R.layout.single_row_share_user_list, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // With no groups, only position 0 is a header. With groups, positions 0 and groupsSize + 1
        // are headers. For 3 groups, positions 0 and 4 are headers, 1 to 3 are groups and 5 onward
        // are contacts.
        if (groupsSize == 0) {
            // only contacts: the first element is the header
            if (position == groupsSize) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        } else {
            // first element and the one right after the groups are headers
            if (position == 0 || position == groupsSize + 1)
                return TYPE_HEADER;
            else
                return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {

            if (holder instanceof ItemViewHolder) {
                String name = "", pic = "";

                // Positions after the second header skip two header slots and earlier ones skip
                // one. With 3 groups, position 2 maps to index 1 and position 5 maps to index 3,
                // the first contact.
                if (groupsSize > 0 && position > groupsSize + 1) {
                    position = position - 2;
                } else {
                    position = position - 1;
                }

                ItemViewHolder viewHolder = (ItemViewHolder) holder;

                if (listItems.get(position) instanceof UserLocal) {
                    UserLocal user = (UserLocal) listItems.get(position);

                    // The checkbox is set from the model on every bind because holders are
                    // recycled and would otherwise keep another row's state.
                    if (user.getChecked()) {
                        viewHolder.checkBoxSelect.setChecked(true);
                    } else {
                        viewHolder.checkBoxSelect.setChecked(false);
                    }

                    // Contacts always get the plain, borderless style, which clears any
                    // private-group styling left on a recycled holder.
                    viewHolder.imgPrivatepic.setVisibility(View.GONE);
                    viewHolder.imgUserPic.setBorderColor(CommonUtils.getColor(context, R.color.gray));
                    viewHolder.imgUserPic.setBorderWidth(0);

                    name = user.getName();
                    pic = user.getPic();

                } else {
                    GroupListItems groupListItems = (GroupListItems) listItems.get(position);

                    if (groupListItems.getChecked()) {
                        viewHolder.checkBoxSelect.setChecked(true);
                    } else {
                        viewHolder.checkBoxSelect.setChecked(false);
                    }

                    // Private groups get a 2dp dark border and the private badge; public groups
                    // are reset to the plain style.
                    if (groupListItems.isGroupIsPrivate()) {
                        viewHolder.imgUserPic.setBorderColor(CommonUtils.getColor(context, R.color.colorPrimaryDark));
                        viewHolder.imgUserPic.setBorderWidth(CommonUtils.dpToPx(context, 2));
                        viewHolder.imgPrivatepic.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imgUserPic.setBorderColor(CommonUtils.getColor(context, R.color.gray));
                        viewHolder.imgUserPic.setBorderWidth(0);
                        viewHolder.imgPrivatepic.setVisibility(View.GONE);
                    }

                    name = groupListItems.getGroupName();
                    pic = groupListItems.getGroupPic();
                }

                viewHolder.txtUserName.setText(name);

                // Picasso rejects an empty path with IllegalArgumentException; catching it keeps
                // the name shown without a picture.
                try {
                    Picasso.get().load(pic)
                            .placeholder(R.drawable.ic_default_profile_pic)
                            .centerInside()
                            .resize(CommonUtils.dpToPx(context, 50), CommonUtils.dpToPx(context, 50))
                            .into(viewHolder.imgUserPic);
                } catch (IllegalArgumentException i) {
                    i.printStackTrace();
                }

            } else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

                // Position 0 is titled "other contacts" when there are no groups and "recent
                // chats" otherwise. Position groupsSize + 1 introduces the contacts.
                if (position == 0) {

                    if (groupsSize == 0) {
                        // only contacts displaying
                        viewHolder.txtHeaderTitle.setText(context.getString(R.string.other_contacts));

                    } else {
                        // either only groups are displayed OR both groups and contacts are displayed
                        viewHolder.txtHeaderTitle.setText(context.getString(R.string.recent_chats));
                    }

                } else if (position == groupsSize + 1) {
                    viewHolder.txtHeaderTitle.setText(context.getString(R.string.other_contacts));

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public int getItemCount() {
        // Recomputed from the current list size. For 3 groups and 2 contacts it gives 3 + 2 + 2 =
        // 7. With only one kind it adds one header, and an empty list gives 0 with no header.
        int contactsSize = listItems.size() - groupsSize;
        if (groupsSize == 0 && contactsSize == 0) {
            return 0;
        }
        if (groupsSize == 0 || contactsSize == 0) {
            return groupsSize + contactsSize + 1;
        }
        // To account for additional element GroupsList and ContactsList header
        return groupsSize + contactsSize + 2;
    }


    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView txtUserName;
        CircularImageView imgUserPic;
        Button btnShare;
        LinearLayout rootLayout;
        CheckBox checkBoxSelect;
        private ImageView imgPrivatepic;

        ItemViewHolder(View itemView) {
            super(itemView);
            txtUserName = itemView.findViewById(R.id.txtUserName);
            imgUserPic = itemView.findViewById(R.id.imgUserPic);
            btnShare = itemView.findViewById(R.id.btnShare);
            checkBoxSelect = itemView.findViewById(R.id.checkBoxSelect);
            imgPrivatepic = itemView.findViewById(R.id.imgPrivatepic);

            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Toggling the box here fires the checkbox listener below, so tapping anywhere
                    // on the row goes through the same update path.
                    if (checkBoxSelect.isChecked()) {
                        checkBoxSelect.setChecked(false);
                    } else {
                        checkBoxSelect.setChecked(true);
                    }
                }
            });

            checkBoxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                    // Uses the same header-offset mapping as onBindViewHolder to turn the adapter
                    // position into a list index.
                    int pos = getAdapterPosition();

                    if (groupsSize > 0 && pos > groupsSize + 1) {
                        pos = pos - 2;
                    } else {
                        pos = pos - 1;
                    }
                    // The state is written to the model so that rebinding after scrolling restores
                    // it.
                    if (listItems.get(pos) instanceof UserLocal) {
                        UserLocal user = (UserLocal) listItems.get(pos);
                        user.setChecked(checked);

                    } else {
                        GroupListItems groupListItems = (GroupListItems) listItems.get(pos);
                        groupListItems.setChecked(checked);
                    }

                    // The activity receives the list index, not the adapter position.
                    externalShareActivity.updateSendList(pos, checked);
                }
            });

        }
    }


    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView txtHeaderTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            txtHeaderTitle = itemView.findViewById(R.id.txtHeaderTitle);
        }
    }

}
