/*
 * Binds a list of groups to recycler rows, showing each group's name, unique name, subscriber
 * count and picture. For each row it looks the group up in the local database: a found group gets
 * its relation copied into the list item and the subscribe button hidden, and an unknown group
 * shows the button. Tapping the button subscribes through CommonUtils with the stored user id, and
 * tapping the row opens GroupDetailsActivity for that group id. The adapter keeps the caller's
 * list reference, so it reads the list's current contents on every bind and click.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserPublicGroupsAdapterNew extends RecyclerView.Adapter<UserPublicGroupsAdapterNew.MyViewHolder> {

    private Context context;
    private List<GroupListItems> groupListItems;
    /**
     * Queried on every bind to decide whether the current user already has a relation with the
     * group.
     */
    private DatabaseHandler databaseHandler;
    /**
     * Passed unchanged to CommonUtils.subscribeGroup when the subscribe button is tapped.
     */
    private long myUserId;

    public UserPublicGroupsAdapterNew(Context context, List<GroupListItems> groupListItems, DatabaseHandler databaseHandler, long myUserId) {
        this.context = context;
        this.groupListItems = groupListItems;
        this.databaseHandler = databaseHandler;
        this.myUserId = myUserId;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params resolve.
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.single_row_trending_group_block_, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {
        // Any exception while binding is printed and the row's texts and actions are cleared, so
        // it shows nothing from a previously bound group.
        try {

            myViewHolder.txtGroupName.setText(groupListItems.get(position).getGroupName());
            // The resource string is a format pattern that gets the group's unique name as its
            // single argument.
            myViewHolder.txtUniqueName.setText(String.format(context.getString(R.string.group_unique_name_pre_text), groupListItems.get(position).getGroupUniqueName()));

            myViewHolder.txtTotalMembers.setText(String.format(context.getString(R.string.number_subscribers), groupListItems.get(position).getGroupTotalMembers()));


            String picUrl = groupListItems.get(position).getGroupPic();
            // A null or empty picture falls back to a fixed default URL, and the local default
            // drawable shows while Picasso loads.
            if (picUrl == null || picUrl.isEmpty()) { // no pic, set to default pic
                picUrl = "https://storage.example/default/ic_default_group_pic.png";
            }

            // load group pic in background
            Picasso.get().load(picUrl)
                    .placeholder(R.drawable.ic_default_group_pic)
                    .into(myViewHolder.imgGroupImage);

            // A non-null database row means the group is already known locally; the same lookup
            // runs again on the next line to copy its relation.
            if(databaseHandler.getGroupFromGroupId(groupListItems.get(position).getGroupId())!=null)
            {

                groupListItems.get(position).setMyGroupRelation(databaseHandler.getGroupFromGroupId(groupListItems.get(position).getGroupId())
                        .getMyGroupRelation());
                // INVISIBLE rather than GONE keeps the button's space, so known and unknown groups
                // keep the same row layout.
                myViewHolder.btnSubscribe.setVisibility(View.INVISIBLE);

            }
            else {
                // Set explicitly because a recycled holder may still be invisible from an earlier
                // group.
                myViewHolder.btnSubscribe.setVisibility(View.VISIBLE);
            }

            // The listener reads the list at click time using the position captured at bind, not
            // the holder's current position.
            myViewHolder.btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtils.subscribeGroup(context, groupListItems.get(position), myUserId,
                            databaseHandler, NewUserProfileActivity.mTracker);
                }
            });

            myViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, GroupDetailsActivity.class);
                    // Only the group id is passed; GroupDetailsActivity receives nothing else from
                    // this row.
                    intent.putExtra(Constants.GROUP_ID, groupListItems.get(position).getGroupId());
                    context.startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            myViewHolder.txtGroupName.setText("");
            myViewHolder.txtUniqueName.setText("");
            myViewHolder.txtTotalMembers.setText("");
            myViewHolder.imgGroupImage.setImageResource(R.drawable.ic_default_group_pic);
            myViewHolder.btnSubscribe.setOnClickListener(null);
            myViewHolder.btnSubscribe.setVisibility(View.INVISIBLE);
            myViewHolder.rootLayout.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Rows match list entries one to one; an empty list shows no rows.
        return groupListItems.size();
    }

    /**
     * Looks up each row's views once at creation, so binds only set values and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtUniqueName, txtGroupName, txtTotalMembers;
        CircularImageView imgGroupImage;
        Button btnSubscribe;
        LinearLayout rootLayout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
            txtUniqueName = (TextView) itemView.findViewById(R.id.txtUniqueName);
            txtGroupName = (TextView) itemView.findViewById(R.id.txtGroupName);
            txtTotalMembers = (TextView) itemView.findViewById(R.id.txtTotalMembers);
            imgGroupImage = (CircularImageView) itemView.findViewById(R.id.imgGroupImage);
            btnSubscribe = itemView.findViewById(R.id.btnSubscribe);
        }
    }
}
