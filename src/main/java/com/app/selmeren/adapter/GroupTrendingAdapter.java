/*
 * Lists trending groups as titled sections, where each RecyclerView item is one TrendingSection
 * whose groups are inflated as blocks into a LinearLayout. Binding a section checks the local
 * database for each group: a stored group gets its relation copied over and its subscribe button
 * hidden. A subscribe tap hands the group to CommonUtils.subscribeGroup and then tells the
 * GroupSubscribeListener. A block tap opens GroupDetailsActivity for that group. After each
 * section is bound, the shared progress dialog of PublicGroupsFragment is hidden.
 */
package com.app.selmeren.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.GroupDetailsActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.fragments.PublicGroupsFragment;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.TrendingSection;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupTrendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor's list; the adapter keeps the caller's reference, so changes to
     * it show up after a notify call.
     */
    List<TrendingSection> trendingSectionList = new ArrayList<>();
    Context context;
    public static HashMap<String, String> groupIdMap = new HashMap<>();
    public Dialog                       progressDialog;
    private DatabaseHandler              databaseHandler;
    /**
     * Receives true after every subscribe tap, once CommonUtils.subscribeGroup has returned.
     */
    GroupSubscribeListener           groupSubscribeListener;
    private Tracker mTracker;

    private long myUserId;
    private SharedPreferences userPreferences;


    public GroupTrendingAdapter(Context context, List<TrendingSection> trendingSectionList,Tracker mTracker,GroupSubscribeListener groupSubscribeListener) {
        this.context = context;
        this.trendingSectionList = trendingSectionList;
        this.mTracker = mTracker;
        databaseHandler = DatabaseHandler.getInstance(context);

        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1L);
        this.groupSubscribeListener = groupSubscribeListener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).
                inflate(R.layout.single_row_trending_section, parent, false);

        return new ItemViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // onCreateViewHolder only makes ItemViewHolder, so this check passes for every holder
            // created here.
            if (holder instanceof ItemViewHolder) {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                final TrendingSection trendingSection = trendingSectionList.get(position);
                final List<GroupListItems> groupListItemsList = trendingSection.getGroupListItemsList();

                // Recycled holders still hold the blocks of the section they showed before, so
                // they are cleared before the blocks for this section are added.
                itemViewHolder.layoutGroups.removeAllViews();
                itemViewHolder.txtSectionTitle.setText(trendingSection.getSectionTitle());
                for (int i = 0; i < groupListItemsList.size(); i++) {
                    final GroupListItems groupListItems = groupListItemsList.get(i);
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflating with no parent means the block root's own layout parameters are
                    // not applied; addView then gives it the LinearLayout defaults.
                    View view = layoutInflater.inflate(R.layout.single_row_trending_group_block_, null);

                    LinearLayout rootLayout = view.findViewById(R.id.rootLayout);
                    TextView txtUniqueName = view.findViewById(R.id.txtUniqueName);
                    TextView txtGroupName = view.findViewById(R.id.txtGroupName);
                    TextView txtTotalMembers = view.findViewById(R.id.txtTotalMembers);
                    CircularImageView imgGroupImage = view.findViewById(R.id.imgGroupImage);
                    Button btnSubscribe = view.findViewById(R.id.btnSubscribe);

                    txtGroupName.setText(groupListItems.getGroupName());
                    txtUniqueName.setText(String.format(context.getString(R.string.group_unique_name_pre_text), groupListItems.getGroupUniqueName()));
                    txtTotalMembers.setText(String.format(context.getString(R.string.number_subscribers), groupListItems.getGroupTotalMembers()));

                    String picURL = groupListItems.getGroupPic();
                    if(picURL == null || picURL.isEmpty())
                    {
                        picURL = "https://files.example/default/ic_default_group_pic.png";
                    }
                    Picasso.get().load(picURL).placeholder(R.drawable.ic_default_group_pic).into(imgGroupImage);

                  // A group already stored locally takes its relation from the stored copy;
                  // INVISIBLE keeps the button's space so block layouts line up with subscribable
                  // ones.
                  if(databaseHandler.getGroupFromGroupId(groupListItems.getGroupId()) != null)
                    {
                        groupListItems.setMyGroupRelation(databaseHandler.getGroupFromGroupId(groupListItems.getGroupId()).getMyGroupRelation());
                        btnSubscribe.setVisibility(View.INVISIBLE);
                    }else{
                        btnSubscribe.setVisibility(View.VISIBLE);

                    }

                    btnSubscribe.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                            // groupListItems is captured per block, so each button subscribes its
                            // own group.
                            CommonUtils.subscribeGroup(context, groupListItems, myUserId, databaseHandler,mTracker);
                            groupSubscribeListener.isGroupsSubscribed(true);

                        }
                    });


                    // The tag holds the block's index within this section, e.g. the third block
                    // gets 2, and the click handler uses it to pick the group from this section's
                    // list.
                    rootLayout.setTag(i);
                    itemViewHolder.layoutGroups.addView(view);
                    rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final int selectedPosition = (Integer) v.getTag();

                            GroupListItems groupListItems = groupListItemsList.get(selectedPosition);
                            Intent groupChatActivity = new Intent(context, GroupDetailsActivity.class);
                            groupChatActivity.putExtra(Constants.GROUP_ID, groupListItems.getGroupId());
                            context.startActivity(groupChatActivity);
                        }
                    });
                }

                // Runs after every bound section, not just the first; any exception above skips it
                // and leaves the section partly filled.
                CustomProgressDialog.hideProgressDialog(PublicGroupsFragment.progressDialog);

            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }


    }

    @Override
    public int getItemCount() {
        return trendingSectionList.size();
    }



    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtSectionTitle;
        LinearLayout layoutGroups;

        public ItemViewHolder(View itemView) {
            super(itemView);

            txtSectionTitle = itemView.findViewById(R.id.txtSectionTitle);
            layoutGroups = (LinearLayout) itemView.findViewById(R.id.layoutGroups);
        }
    }

    /**
     * Implemented by the screen that hosts the adapter, so it learns that a subscribe was
     * requested.
     */
    public interface GroupSubscribeListener{

        void isGroupsSubscribed(boolean isSubscribed);

    }

}
