/*
 * Binds a list of percentageList rows to percentage_list item views. Each row shows a name, the
 * present and absent values followed by a percent sign, and a picture loaded with Picasso. The
 * list is held by reference and not copied, so a caller that replaces the list must set a new
 * adapter, as the percentage screen does.
 */
package com.app.selmeren.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.customviews.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PercentageAdapter extends RecyclerView.Adapter<PercentageAdapter.UserListView> {
    private List<percentageList> present;
    private Context context;


    public PercentageAdapter(Context context, List<percentageList> present) {
        this.context = context;
        this.present = present;
    }

    @NonNull
    @Override
    public UserListView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.percentage_list, parent, false);

        return new UserListView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserListView holder, final int position) {
        // Values are shown as received, so a present value of 75 displays as 75 %; nothing here
        // rounds or parses them.
        holder.student_name.setText(present.get(position).getName());
        holder.student_percentage.setText(present.get(position).getPercent() + " %");
        holder.student_absent.setText(present.get(position).getAbsent() + " %");
        // If starting the Picasso load throws, the row's pending request is cancelled and its
        // image is cleared. This keeps a recycled view from showing an earlier member's picture.
        try {
            Picasso.get().load(present.get(position).getPic()).into(holder.userPic);
        } catch (Exception e) {
            Picasso.get().cancelRequest(holder.userPic);
            holder.userPic.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return present.size();
    }


    class UserListView extends RecyclerView.ViewHolder {
        CircularImageView userPic;
        TextView student_name;
        TextView student_count;
        TextView student_percentage;
        TextView student_absent;
        LinearLayout percentageLayout;


        public UserListView(@NonNull View itemView) {
            super(itemView);

            student_name = itemView.findViewById(R.id.student_name);
            student_percentage = itemView.findViewById(R.id.student_percentage);
            student_absent = itemView.findViewById(R.id.student_absent);
            student_count = itemView.findViewById(R.id.student_count);
            userPic = itemView.findViewById(R.id.userPic);
            percentageLayout = itemView.findViewById(R.id.percentage_layout);
            // The count field exists in the layout but is hidden in every row.
            student_count.setVisibility(View.GONE);

        }

    }
}
