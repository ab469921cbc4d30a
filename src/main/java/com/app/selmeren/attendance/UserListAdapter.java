/*
 * Binds each member entry to a row holding a checkable name and a circular picture, with the check
 * state taken from the entry's selected flag. A tap on the name passes the row position to the
 * StudentPresent callback. The activity's callback flips the flag in its own list and calls
 * notifyDataSetChanged, so every row rebinds and shows the new state. The adapter keeps the list
 * reference it is given, so changes the activity makes to that list appear on the next bind.
 */
package com.app.selmeren.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.customviews.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserListView> {
    private Context context;
    private List<UserModel.Data> data;
    StudentPresent studentPresent;

    public UserListAdapter(Context context, List<UserModel.Data> data, StudentPresent studentPresent) {
        this.context = context;
        this.data = data;
        this.studentPresent = studentPresent;
    }

    @NonNull
    @Override
    public UserListView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.student_list, parent, false);
        return new UserListView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserListView holder, final int position) {
        holder.student_name.setText(data.get(position).getName());
        try {
            // An error from loading the picture only clears the picture, so the row still shows
            // its name and check state.
            Picasso.get().load(data.get(position).getPic()).into(holder.studentImage);
        } catch (Exception e) {
            Picasso.get().cancelRequest(holder.studentImage);
            holder.studentImage.setImageDrawable(null);
        }
        // The checked state is set on every bind, both true and false, so a reused row view never
        // keeps the mark of the member it showed before.
        if (data.get(position).isSelected()) {
            holder.student_name.setChecked(true);
        } else {
            holder.student_name.setChecked(false);
        }
        holder.student_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; this stays correct because every change
                // the callbacks make ends in a full data-set refresh that rebinds all rows.
                studentPresent.sendPresernt(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class UserListView extends RecyclerView.ViewHolder {
        CheckedTextView student_name;
        CircularImageView studentImage;
        LinearLayout linearLayout;

        public UserListView(@NonNull View itemView) {
            super(itemView);
            student_name = itemView.findViewById(R.id.student_name);
            studentImage = itemView.findViewById(R.id.studentImage);
            linearLayout = itemView.findViewById(R.id.studentLayout);
        }
    }


    /**
     * Implemented by the activity to turn a row tap into a change to that member's present flag.
     */
    public interface StudentPresent {
        void sendPresernt(int position);
    }
}
