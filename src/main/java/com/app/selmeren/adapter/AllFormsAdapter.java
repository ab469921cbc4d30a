/*
 * Shows forms in a RecyclerView using the group search row layout, with each form's name, creation
 * date and image. A creation date passes through two helpers: epoch milliseconds become
 * "dd/MM/yyyy", and that text is parsed again and written as "dd MMM yyyy". Tapping a row opens
 * ShowAllUsersWhoFilledFormActivity with the form's id under Constants.FORM_ID.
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
import com.app.selmeren.activities.ShowAllUsersWhoFilledFormActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.model.AllFormDetails;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllFormsAdapter extends RecyclerView.Adapter<AllFormsAdapter.CustomViewHolder> {
    private List<AllFormDetails> allFormsDetail = new ArrayList<>();
    private Context context;

    public AllFormsAdapter(Context context, List<AllFormDetails> allFormsDetail) {
        this.context = context;
        this.allFormsDetail = allFormsDetail;

    }

    @NonNull
    @Override
    public AllFormsAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater v = LayoutInflater.from(context);
        View view = v.inflate(R.layout.single_row_group_search, parent, false);
        CustomViewHolder holder = new CustomViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        try {
            AllFormDetails allFormDetails = allFormsDetail.get(position);


            holder.txtGroupName.setText(allFormDetails.getName());
            // A create date of 0 means unknown. The date label is then cleared.
            if (allFormDetails.getFormCreateDate() != 0) {
                // The value is treated as milliseconds since the epoch and formatted in the
                // default time zone and locale. For example, day 5 of month 3 first becomes text
                // starting "05/03/" and then "05 Mar", with the month name taken from the default
                // locale.
                String str = convertEpochToString(allFormDetails.getFormCreateDate());
                String date = changeDateFormat(str);
                holder.txtTotalMembers.setText("Created on: " + date);
            } else {
                holder.txtTotalMembers.setText("");
            }


            String checkImage = allFormDetails.getImage();
            // A null or empty image falls back to a fixed default URL. The drawable placeholder
            // shows while Picasso loads the image.
            if (checkImage == null || checkImage.isEmpty()) {
                checkImage = "https://static.example/default/ic_default_group_pic.png";
            }
            Picasso.get()
                    .load(checkImage)
                    .placeholder(R.drawable.ic_default_group_pic)
                    .into(holder.imgGroupImageSearch);

        } catch (Exception ex) {
            // Binding errors are printed and passed to CommonUtils.setErrorMessage, and the row
            // keeps whatever had been set before the error.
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

            // The listener is attached once per holder, not on each bind. getAdapterPosition is
            // read at click time, so it follows insertions and removals. It returns NO_POSITION
            // while the row is being removed or awaiting layout, and such clicks are ignored.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    AllFormDetails allFormDetails = allFormsDetail.get(position);

                    Intent intent = new Intent(context, ShowAllUsersWhoFilledFormActivity.class);
                    intent.putExtra(Constants.FORM_ID, allFormDetails.getFormID());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Formats epoch milliseconds as "dd/MM/yyyy" using the default time zone and locale.
     */
    private String convertEpochToString(long time) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date(time);
        return format.format(date);
    }

    /**
     * Parses text in the "dd/MM/yyyy" form produced by convertEpochToString and writes it as "dd
     * MMM yyyy". A parse error is only printed.
     */
    public String changeDateFormat(String time) {
        DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String outputText = outputFormat.format(date);
        return outputText;
    }
}
