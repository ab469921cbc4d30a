/*
 * Lists per-user form entries in a RecyclerView using the group search row layout, showing each
 * entry's name and image. Tapping a row stores that entry in the static field
 * singleUserFormResponse and then starts ShowAllAnswersActivity with no intent extras.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.ShowAllAnswersActivity;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.model.AllUserFormDetails;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AllUserFormAdapter extends RecyclerView.Adapter<AllUserFormAdapter.CustomViewHolder> {
    private List<AllUserFormDetails> allFormsDetail = new ArrayList<>();
    private Context context;
    private long myUserId;
    String type;
    /**
     * The entry tapped most recently in any instance of this adapter. Because it is static, every
     * instance shares one value, which is replaced on each tap and stays set after the adapter is
     * gone.
     */
    public  static AllUserFormDetails singleUserFormResponse;
    public AllUserFormAdapter(Context context, List<AllUserFormDetails> allFormsDetail) {
        this.context = context;
        this.allFormsDetail = allFormsDetail;

    }

    @NonNull
    @Override
    public AllUserFormAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater v = LayoutInflater.from(context);
        View view = v.inflate(R.layout.single_row_group_search, parent, false);
        CustomViewHolder holder = new CustomViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        try {
            AllUserFormDetails allFormDetails = allFormsDetail.get(position);


            holder.txtGroupName.setText(allFormDetails.getName());


            // A null or empty image falls back to a fixed default URL. The drawable placeholder
            // shows while loading.
            String checkImage = allFormDetails.getImage();
            if (checkImage == null || checkImage.isEmpty()) {
                checkImage = "https://static.example/default/ic_default_group_pic.png";
            }
            Picasso.get()
                    .load(checkImage)
                    .placeholder(R.drawable.ic_default_group_pic)
                    .into(holder.imgGroupImageSearch);

        } catch (Exception ex) {
            // Binding errors are printed and passed to CommonUtils.setErrorMessage instead of
            // being thrown.
            ex.printStackTrace();
            CommonUtils.setErrorMessage(ex.toString());
        }
    }

    @Override
    public int getItemCount() {
        return allFormsDetail.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView txtGroupName;
        TextView txtTotalMembers;
        TextView txtUniqueName;
        CircularImageView imgGroupImageSearch;

        CustomViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            txtGroupName = itemView.findViewById(R.id.txtGroupName);
            txtTotalMembers = itemView.findViewById(R.id.txtTotalMembers);
            txtUniqueName = itemView.findViewById(R.id.txtUniqueName);
            imgGroupImageSearch = itemView.findViewById(R.id.imgGroupImage);

            // Positions are read at click time through getAdapterPosition. NO_POSITION, which
            // occurs during removal or a pending layout, is ignored.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                     // The selected entry is stored in the static field before startActivity is
                     // called. No extras are added to the intent.
                     singleUserFormResponse = allFormsDetail.get(position);
                    Intent intent = new Intent(context, ShowAllAnswersActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }
}
