/*
 * Binds PendingTaskModel entries to rows of pending_task_recyclerview. Numeric priority and status
 * codes become readable labels, and a visibility flag picks the source of the profile picture. The
 * list passed in is held by reference, so item count and binding follow whatever its owner puts in
 * it, and the owner must notify the adapter after changing it. Tapping a row opens
 * SingleTaskActivity with the task's fields as extras.
 */
package com.app.selmeren.activities.TASK_MANAGER;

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
import com.app.selmeren.customviews.CircularImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class PendingTaskAdapter extends RecyclerView.Adapter<PendingTaskAdapter.MyViewHolder> {

    private Context context;
    private List<PendingTaskModel> lstpendingTaskModels;





    public PendingTaskAdapter(Context context, List<PendingTaskModel> pendingTaskModels) {
        this.context = context;
        this.lstpendingTaskModels = pendingTaskModels;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; the
        // stored context is used, not the parent's.
        return new PendingTaskAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.pending_task_recyclerview, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        PendingTaskModel pendingTaskModel = lstpendingTaskModels.get(position);
        holder.tvTaskNamePendingTaskAdapter.setText(pendingTaskModel.getStrPendingTaskName());


        String strPendingPriority = pendingTaskModel.getStrPendingPriority();

        // Codes map "3" to High and "2" to Medium; every other value, "1" or unexpected text
        // included, shows Low.
        if (strPendingPriority.equals("3")){
            holder.tvPriorityPendingTaskAdapter.setText("High Priority");
        }else if (strPendingPriority.equals("2")){
            holder.tvPriorityPendingTaskAdapter.setText("Medium Priority");
        }else {
            holder.tvPriorityPendingTaskAdapter.setText("Low Priority");
        }


        String strPhotoVisibility = pendingTaskModel.getStrPhotoVisibility();

        // Only "1" swaps in the fixed default picture; "0" and every other value load the user's
        // own picture, so the first and last branches do the same thing.
        if (strPhotoVisibility.equals("0")){
            Glide.with(context).load(pendingTaskModel.getStrPendingUserPic()).into(holder.imgUserPicPendingTaskAdapter);

        }else if (strPhotoVisibility.equals("1")){
            Glide.with(context).load("https://cdn.example/default/ic_default_profile_pic.png").into(holder.imgUserPicPendingTaskAdapter);
        }else {
            Glide.with(context).load(pendingTaskModel.getStrPendingUserPic()).into(holder.imgUserPicPendingTaskAdapter);

        }


        holder.tvNamePendingTaskAdapter.setText(pendingTaskModel.getStrPendingUserName());
        // This raw code is shown only until the mapping just below overwrites it with a label.
        holder.tvStatusPendingTaskAdapter.setText(pendingTaskModel.getStrPendingCurrentStatus());


        String strPendingCurrentStatus = pendingTaskModel.getStrPendingCurrentStatus();
        // "1" maps to InComplete and "2" to InProgress; any other value shows Complete.
        if (strPendingCurrentStatus.equals("1")) {
            holder.tvStatusPendingTaskAdapter.setText("InComplete");
        }else if (strPendingCurrentStatus.equals("2")) {
            holder.tvStatusPendingTaskAdapter.setText("InProgress");
        } else {
            holder.tvStatusPendingTaskAdapter.setText("Complete");
        }




        // A new listener is set on each bind and replaces the one from the row's previous item, so
        // a recycled row opens the task it now shows.
        holder.linPendingTaskAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPendingTaskId = pendingTaskModel.getStrPendingTaskId();

                Intent intent = new Intent(context, SingleTaskActivity.class);
                intent.putExtra("TaskId", strPendingTaskId);
                intent.putExtra("taskName", pendingTaskModel.getStrPendingTaskName());
                intent.putExtra("taskDescription", pendingTaskModel.getStrPendingTaskDescription());
                intent.putExtra("taskStartDate", pendingTaskModel.getStrPendingTaskStartDate());
                intent.putExtra("taskEndDate", pendingTaskModel.getStrPendingTaskEndDate());
                intent.putExtra("userPic", pendingTaskModel.getStrPendingUserPic());
                intent.putExtra("userName", pendingTaskModel.getStrPendingUserName());
                // The raw status code is sent, not the label shown in the row, and AssignText is
                // always empty from this adapter.
                intent.putExtra("CurrentStatus", pendingTaskModel.getStrPendingCurrentStatus());
                intent.putExtra("AssignText", "");
                // The visibility flag read at bind time, so it matches the picture choice made
                // above.
                intent.putExtra("profilePhotoVisibilityStatus",strPhotoVisibility);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return lstpendingTaskModels.size();
    }

    /**
     * Looks up every view once per inflated row, so binding never searches the row's view tree
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private CircularImageView imgUserPicPendingTaskAdapter;
        private TextView tvNamePendingTaskAdapter, tvTaskNamePendingTaskAdapter, tvStatusPendingTaskAdapter, tvPriorityPendingTaskAdapter;
        private LinearLayout linPendingTaskAdapter;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgUserPicPendingTaskAdapter = itemView.findViewById(R.id.imgUserPicPendingTaskAdapter);
            tvNamePendingTaskAdapter = itemView.findViewById(R.id.tvNamePendingTaskAdapter);
            tvTaskNamePendingTaskAdapter = itemView.findViewById(R.id.tvTaskNamePendingTaskAdapter);
            tvStatusPendingTaskAdapter = itemView.findViewById(R.id.tvStatusPendingTaskAdapter);
            tvPriorityPendingTaskAdapter = itemView.findViewById(R.id.tvPriorityPendingTaskAdapter);
            linPendingTaskAdapter = itemView.findViewById(R.id.linPendingTaskAdapter);
        }
    }
}
