/*
 * Shows a list of task models as RecyclerView rows and opens SingleTaskActivity when a row is
 * tapped. onCreateViewHolder inflates a row and MyViewHolder finds its views once.
 * onBindViewHolder reads the model at the row position, turns coded priority, status and
 * photo-visibility strings into labels or an image, and sets a click listener that copies the
 * model's fields into Intent extras.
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

public class MyTaskAdapter extends RecyclerView.Adapter<MyTaskAdapter.MyViewHolder> {

    private Context context;
    /**
     * This list is held by reference, not copied. getItemCount and onBindViewHolder both read it,
     * so its size and contents must match what the RecyclerView was last told.
     */
    private List<MyTaskModel> lstmyTaskModels;

    public MyTaskAdapter(Context context, List<MyTaskModel> lstmyTaskModels) {
        this.context = context;
        this.lstmyTaskModels = lstmyTaskModels;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing false gives the row the parent's layout params but leaves attaching it to the
        // RecyclerView.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.my_task_recyclerview, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

        // The position indexes straight into the list, so it must be below its size.
        final MyTaskModel myTaskModel = lstmyTaskModels.get(i);

        // Type, priority, visibility and status are each compared by calling equals on the model's
        // value, so each must be non-null or binding throws NullPointerException. Both branches
        // set the same views from the same fields.
        if (myTaskModel.getStrTaskType().equals("Complete")) {
        myViewHolder.tvTaskNameMyTaskAdapter.setText(myTaskModel.getStrTaskName());

            String priority = myTaskModel.getStrPriority();

            // "3" gives High Priority and "2" gives Medium Priority. Any other value, such as "1"
            // or "5", gives Low Priority.
            if (priority.equals("3")) {
                myViewHolder.tvPriorityMtTaskAdapter.setText("High Priority");
            } else if (priority.equals("2")) {
                myViewHolder.tvPriorityMtTaskAdapter.setText("Medium Priority");
            } else {
                myViewHolder.tvPriorityMtTaskAdapter.setText("Low Priority");
            }

            final String strPhotoVisibility = myTaskModel.getStrProfilePhotoVisisbility();

            if (strPhotoVisibility.equals("0")) {     // 0 means photo is visible
                Glide.with(context).load(myTaskModel.getStrUserPic()).into(myViewHolder.imgUserPicMyTaskAdapter);

            } else if (strPhotoVisibility.equals("1")) {   // 1 means photo is not visible
                // Glide loads asynchronously into this view, so a reused row shows the new image
                // rather than the previous row's.
                Glide.with(context)
                        .load("https://assets.example/default/ic_default_profile_pic.png")
                        .into(myViewHolder.imgUserPicMyTaskAdapter);
            } else {
                // Any other code, such as "2", shows the user's picture just as "0" does.
                Glide.with(context).load(myTaskModel.getStrUserPic()).into(myViewHolder.imgUserPicMyTaskAdapter);
            }
        myViewHolder.tvNameMyTaskAdapter.setText(myTaskModel.getStrUserName());

            String strCurrentStatus = myTaskModel.getStrCurrentStatus();
            // "1" shows InComplete and "2" shows InProgress. Any other value, for example "3",
            // shows Complete.
            if (strCurrentStatus.equals("1")) {
                myViewHolder.tvStatusMyMyTaskAdapter.setText("InComplete");
            } else if (strCurrentStatus.equals("2")) {
                myViewHolder.tvStatusMyMyTaskAdapter.setText("InProgress");
            } else {
                myViewHolder.tvStatusMyMyTaskAdapter.setText("Complete");
            }

        // Because holders are reused, a new listener is set on every bind. It replaces the one
        // from the row's previous model, so a tap opens the task now shown.
        myViewHolder.linMyTaskAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            String AssignText;

                final String strTaskId = myTaskModel.getStrTaskId();

                AssignText = "";

            // The getters run when the row is tapped, not when it was bound. AssignText is always
            // sent empty.
            Intent intent = new Intent(context, SingleTaskActivity.class);
            intent.putExtra("TaskId", strTaskId);
            intent.putExtra("taskName", myTaskModel.getStrTaskName());
            intent.putExtra("taskDescription", myTaskModel.getStrTaskDescription());
            intent.putExtra("taskStartDate", myTaskModel.getStrTaskStartDate());
            intent.putExtra("taskEndDate", myTaskModel.getStrTaskEndDate());
            intent.putExtra("userPic", myTaskModel.getStrUserPic());
            intent.putExtra("userName", myTaskModel.getStrUserName());
            intent.putExtra("CurrentStatus", myTaskModel.getStrCurrentStatus());
            intent.putExtra("AssignText",AssignText );
            // The raw visibility code is sent, not the chosen image, so the detail screen receives
            // "0", "1" or whatever the model held.
            intent.putExtra("profilePhotoVisibilityStatus", strPhotoVisibility);
            context.startActivity(intent);
            }
        });

        } else {

            // This branch repeats the binding above, so a change to labels or extras in one branch
            // must be made in both.
            myViewHolder.tvTaskNameMyTaskAdapter.setText(myTaskModel.getStrTaskName());

            String priority = myTaskModel.getStrPriority();
            if (priority.equals("3")) {
                myViewHolder.tvPriorityMtTaskAdapter.setText("High Priority");
            } else if (priority.equals("2")) {
                myViewHolder.tvPriorityMtTaskAdapter.setText("Medium Priority");
            } else {
                myViewHolder.tvPriorityMtTaskAdapter.setText("Low Priority");
            }

            final String strPhotoVisibility = myTaskModel.getStrProfilePhotoVisisbility();
            if (strPhotoVisibility.equals("0")) {     // 0 means photo is visible
                Glide.with(context).load(myTaskModel.getStrUserPic()).into(myViewHolder.imgUserPicMyTaskAdapter);
            } else if (strPhotoVisibility.equals("1")) {   // 1 means photo is not visible
                Glide.with(context)
                        .load("https://assets.example/default/ic_default_profile_pic.png")
                        .into(myViewHolder.imgUserPicMyTaskAdapter);
            } else {
                Glide.with(context).load(myTaskModel.getStrUserPic()).into(myViewHolder.imgUserPicMyTaskAdapter);
            }

            myViewHolder.tvNameMyTaskAdapter.setText(myTaskModel.getStrUserName());

            String strCurrentStatus = myTaskModel.getStrCurrentStatus();
            if (strCurrentStatus.equals("1")) {
                myViewHolder.tvStatusMyMyTaskAdapter.setText("InComplete");
            } else if (strCurrentStatus.equals("2")) {
                myViewHolder.tvStatusMyMyTaskAdapter.setText("InProgress");
            } else {
                myViewHolder.tvStatusMyMyTaskAdapter.setText("Complete");
            }

            myViewHolder.linMyTaskAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String AssignText;

                    final String strTaskId = myTaskModel.getStrTaskId();

                    AssignText = "";

                    Intent intent = new Intent(context, SingleTaskActivity.class);
                    intent.putExtra("TaskId", strTaskId);
                    intent.putExtra("taskName", myTaskModel.getStrTaskName());
                    intent.putExtra("taskDescription", myTaskModel.getStrTaskDescription());
                    intent.putExtra("taskStartDate", myTaskModel.getStrTaskStartDate());
                    intent.putExtra("taskEndDate", myTaskModel.getStrTaskEndDate());
                    intent.putExtra("userPic", myTaskModel.getStrUserPic());
                    intent.putExtra("userName", myTaskModel.getStrUserName());
                    intent.putExtra("CurrentStatus", myTaskModel.getStrCurrentStatus());
                    intent.putExtra("AssignText",AssignText );
                    intent.putExtra("profilePhotoVisibilityStatus", strPhotoVisibility);
                    context.startActivity(intent);

                }
            });


        }


    }

    @Override
    public int getItemCount() {
        // With an empty list there are no rows, and onBindViewHolder is never called.
        return lstmyTaskModels.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private CircularImageView imgUserPicMyTaskAdapter;
        private TextView tvTaskNameMyTaskAdapter;
        private TextView tvNameMyTaskAdapter;
        private TextView tvStatusMyMyTaskAdapter;
        private LinearLayout linMyTaskAdapter;
        private TextView tvPriorityMtTaskAdapter;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            // Each ID must exist in my_task_recyclerview. Otherwise findViewById returns null and
            // the first bind that uses the field throws.
            imgUserPicMyTaskAdapter = itemView.findViewById(R.id.imgUserPicMyTaskAdapter);
            tvNameMyTaskAdapter = itemView.findViewById(R.id.tvNameMyTaskAdapter);
            tvTaskNameMyTaskAdapter = itemView.findViewById(R.id.tvTaskNameMyTaskAdapter);
            tvStatusMyMyTaskAdapter = itemView.findViewById(R.id.tvStatusMyMyTaskAdapter);
            tvPriorityMtTaskAdapter = itemView.findViewById(R.id.tvPriorityMtTaskAdapter);
            linMyTaskAdapter = itemView.findViewById(R.id.linMyTaskAdapter);
        }
    }

}
