/*
 * Shows group search results held in a JSON array as a list of rows, each with the group's name,
 * unique name, subscriber count and picture, and opens GroupDetailsActivity for the tapped row.
 * onBindViewHolder reads fields straight from the array at the bound position. The view holder's
 * click listener reads the same array again at click time to get the groupID. No copy of the array
 * is kept, so the adapter always reflects the array object it was given.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.GroupDetailsActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupSearchAdapter extends RecyclerView.Adapter<GroupSearchAdapter.CustomViewHolder>
{
    /**
     * Array of group objects read by key ("name", "uniqueName", "totalMembers", "pic", "groupID");
     * the row count is its length at each getItemCount call.
     */
    private JSONArray groupListItemsList;
    private Context               context;
    private SharedPreferences userPreferences;
    private long myUserId;

    public GroupSearchAdapter(Context context, JSONArray groupListItemsList)
    {
        this.context = context;
        this.groupListItemsList = groupListItemsList;
        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // Falls back to -1 when no "pref_user_id" has been stored under "user_details".
        myUserId = userPreferences.getLong("pref_user_id", -1L);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(context).inflate(R.layout.single_row_group_search, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position)
    {
        // Fields are set in order, so a missing or mistyped key stops the rest of this row's
        // binding; later fields keep whatever a recycled holder showed before.
        try{
            holder.txtGroupName.setText(groupListItemsList.getJSONObject(position).getString("name"));
            holder.txtUniqueName.setText(String.format(context.getString(R.string.group_unique_name_pre_text),groupListItemsList.getJSONObject(position).getString("uniqueName")));
            holder.txtTotalMembers.setText(String.format(context.getString(R.string.number_subscribers),groupListItemsList.getJSONObject(position).getInt("totalMembers")));
            String picURL = groupListItemsList.getJSONObject(position).getString("pic");
            // An empty "pic" value switches to a fixed default picture URL; the placeholder
            // drawable shows while Picasso loads either one.
            if (picURL == null || picURL.isEmpty())
            {
                picURL = "https://files.example/default/ic_default_group_pic.png";
            }
            Picasso.get().load(picURL).placeholder(R.drawable.ic_default_group_pic).into(holder.imgGroupImageSearch);
        }catch(Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public int getItemCount()
    {
        return groupListItemsList.length();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout                                  rootLayout;
        TextView txtGroupName, txtTotalMembers, txtUniqueName;
        CircularImageView imgGroupImageSearch;

        CustomViewHolder(View itemView)
        {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
            txtGroupName = (TextView) itemView.findViewById(R.id.txtGroupName);
            txtTotalMembers = (TextView) itemView.findViewById(R.id.txtTotalMembers);
            txtUniqueName = (TextView) itemView.findViewById(R.id.txtUniqueName);
            // The layout id imgGroupImage is cast to CircularImageView, so the row layout must
            // declare that view type there.
            imgGroupImageSearch = (CircularImageView) itemView.findViewById(R.id.imgGroupImage);

            rootLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent groupChatActivity;
                    // If the row has no adapter position (NO_POSITION, -1) or lacks "groupID", the
                    // JSONException is only printed and the activity still starts without the
                    // GROUP_ID extra.
                    final int selectedPosition = getAdapterPosition();
                    groupChatActivity = new Intent(context, GroupDetailsActivity.class);

                    try{
                        groupChatActivity.putExtra(Constants.GROUP_ID, groupListItemsList.getJSONObject(selectedPosition).getLong("groupID"));
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                    context.startActivity(groupChatActivity);
                }
            });
        }
    }



}
