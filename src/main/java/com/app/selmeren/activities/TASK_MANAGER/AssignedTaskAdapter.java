/*
 * Binds AssignedTaskModel rows into the all_task_recyclerview layout: a date header from a
 * parallel create-time list, the task name, priority and status labels mapped from numeric codes,
 * and the assignee's name and photo loaded with Glide. A tap opens SingleTaskActivity with the
 * task's fields as extras. A long press shows a popup menu whose edit item opens
 * CreateTaskActivity, but only when the task's end date is not before today. Both lists are read
 * at the same position, so the caller must keep them the same length.
 */
package com.app.selmeren.activities.TASK_MANAGER;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.customviews.CircularImageView;
import com.bumptech.glide.Glide;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AssignedTaskAdapter extends RecyclerView.Adapter<AssignedTaskAdapter.MyViewHolder>{

    private Context context;
    private List<AssignedTaskModel> lstassignedTaskModels;
    /**
     * Overwritten on every bind, so it holds only the menu of the row bound most recently. Each
     * row's listener uses its own local copy.
     */
    PopupMenu popupMenu;
    /**
     * Shared with the owning fragment; entry i is the header text for row i, or "" for no header.
     */
    List<String> lstcreateTime;

    public AssignedTaskAdapter(Context context, List<AssignedTaskModel> lstassignedTaskModels, List<String> lstcreateTime) {
        this.context = context;
        this.lstassignedTaskModels = lstassignedTaskModels;
        this.lstcreateTime = lstcreateTime;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.all_task_recyclerview, parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final AssignedTaskModel assignedTaskModel = lstassignedTaskModels.get(position);
        // Throws IndexOutOfBoundsException if this list is shorter than the task list at this
        // position.
        if(lstcreateTime.get(position).isEmpty()){
            holder.dateHeaderViewAssignedTaskAdapter.setVisibility(View.GONE);
        }else{
            holder.dateHeaderViewAssignedTaskAdapter.setVisibility(View.VISIBLE);
            holder.dateHeaderViewAssignedTaskAdapter.setText(lstcreateTime.get(position));
        }

        holder.tvTaskNameAssignedTaskAdapter.setText(assignedTaskModel.getStrAssignedTaskName());

        String strAssignedPriority = assignedTaskModel.getStrAssignedPriority();
        // Priority codes: "3" is high, "2" medium, and anything else, unknown codes included, low.
        if (strAssignedPriority.equals("3")){
            holder.tvPriorityAssignedTaskAdapter.setText("High Priority");
        }else if (strAssignedPriority.equals("2")){
            holder.tvPriorityAssignedTaskAdapter.setText("Medium Priority");
        }else {
            holder.tvPriorityAssignedTaskAdapter.setText("Low Priority");
        }

        final String strPhotoVisibility = assignedTaskModel.getStrPhotoVisibility();
        // "1" loads a shared default picture instead of the user's; "0" and any other value load
        // the user's own picture.
        if (strPhotoVisibility.equals("0")){
            Glide.with(context).load(assignedTaskModel.getStrAssignedUserPic()).into(holder.imgUserAssignedTaskAdapter);
        }else if (strPhotoVisibility.equals("1")){
            Glide.with(context).load("https://storage.example/appdata/default/ic_default_profile_pic.png").into(holder.imgUserAssignedTaskAdapter);
        }else {
            Glide.with(context).load(assignedTaskModel.getStrAssignedUserPic()).into(holder.imgUserAssignedTaskAdapter);
        }

        holder.tvNameAssignedTaskAdapter.setText(assignedTaskModel.getStrAssignedUserName());

        // The raw code set here is replaced right away by one of the labels below: "1" InComplete,
        // "2" InProgress, anything else Complete.
        holder.tvStatusAssignedTaskAdapter.setText(assignedTaskModel.getStrAssignedCurrentStatus());
        String strAssignedCurrentStatus = assignedTaskModel.getStrAssignedCurrentStatus();
        if (strAssignedCurrentStatus.equals("1")){
            holder.tvStatusAssignedTaskAdapter.setText("InComplete");
        }else if (strAssignedCurrentStatus.equals("2")){
            holder.tvStatusAssignedTaskAdapter.setText("InProgress");
        }else {
            holder.tvStatusAssignedTaskAdapter.setText("Complete");
        }


        holder.linAssignedTaskAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strAssignedTaskId = assignedTaskModel.getStrAssignedTaskId();
                // The detail screen gets the raw status code and the photo-visibility code, not
                // the display labels, with "Assigned" as AssignText.
                Intent intent = new Intent(context, SingleTaskActivity.class);
                intent.putExtra("TaskId", strAssignedTaskId);
                intent.putExtra("taskName", assignedTaskModel.getStrAssignedTaskName());
                intent.putExtra("taskDescription", assignedTaskModel.getStrAssignedTaskDescription());
                intent.putExtra("taskStartDate", assignedTaskModel.getStrAssignedTaskStartDate());
                intent.putExtra("taskEndDate", assignedTaskModel.getStrAssignedTaskEndDate());
                intent.putExtra("userPic", assignedTaskModel.getStrAssignedUserPic());
                intent.putExtra("userName", assignedTaskModel.getStrAssignedUserName());
                intent.putExtra("CurrentStatus", assignedTaskModel.getStrAssignedCurrentStatus());
                intent.putExtra("AssignText", "Assigned");
                intent.putExtra("profilePhotoVisibilityStatus", strPhotoVisibility);
                context.startActivity(intent);
            }
        });

        // A fresh menu is built on every bind, including when a recycled holder is rebound, so
        // each row's menu belongs to the task it shows now.
        final PopupMenu popupMenu = this.popupMenu = new PopupMenu(context, holder.linAssignedTaskAdapter);
        popupMenu.getMenuInflater().inflate(R.menu.assigned_task_menu_edit, popupMenu.getMenu());

        holder.linAssignedTaskAdapter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The item listener is set each time the menu opens and captures the task bound to
                // this holder at that time.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int menuId = menuItem.getItemId();
                        Date todayday = Calendar.getInstance().getTime();
                        String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(todayday);

                        // The end date is read as a dd-MM-yyyy day, as today's date is. When it is
                        // before today, any menu item is refused with a toast.
                        SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                        // Example: a task ending yesterday is before today and is refused; one
                        // ending today is not before today and may be edited.
                        if(dayFormat.parse(assignedTaskModel.getStrAssignedTaskEndDate(), new ParsePosition(0)).before(dayFormat.parse(currentDate, new ParsePosition(0)))){
                            Toast.makeText(context, "Not able to Edit this task", Toast.LENGTH_SHORT).show();
                        }else{
                            // Other menu items do nothing beyond closing the menu.
                            if (menuId == R.id.edit){
                                String strAssignedTaskId = assignedTaskModel.getStrAssignedTaskId();
                                Intent intent = new Intent(context, CreateTaskActivity.class);
                                intent.putExtra("TaskId", strAssignedTaskId);
                                intent.putExtra("taskName", assignedTaskModel.getStrAssignedTaskName());
                                intent.putExtra("taskDescription", assignedTaskModel.getStrAssignedTaskDescription());
                                intent.putExtra("taskStartDate", assignedTaskModel.getStrAssignedTaskStartDate());
                                intent.putExtra("taskEndDate", assignedTaskModel.getStrAssignedTaskEndDate());
                                intent.putExtra("userPic", assignedTaskModel.getStrAssignedUserPic());
                                intent.putExtra("userName", assignedTaskModel.getStrAssignedUserName());
                                // Here the "CurrentStatus" extra carries the priority code, and
                                // the status code goes under "currentTaskStatus".
                                intent.putExtra("CurrentStatus", assignedTaskModel.getStrAssignedPriority());
                                intent.putExtra("GroupID", assignedTaskModel.getStrAssignedGroupID());
                                intent.putExtra("UserID", assignedTaskModel.getStrAssignedUserId());
                                intent.putExtra("FormattedStartDate", assignedTaskModel.getStrAssignedFormatedStartDate());
                                intent.putExtra("FormattedEndDate", assignedTaskModel.getGetStrAssignedFormatedEndDate());
                                intent.putExtra("AssignedTo", assignedTaskModel.getStrAssignedTo());
                                intent.putExtra("currentTaskStatus", assignedTaskModel.getStrAssignedCurrentStatus());
                                intent.putExtra("createTime", assignedTaskModel.getStrCreateDate());
                                context.startActivity(intent);
                            }
                        }
                        // Returning true marks the item click as handled.
                        return true;
                    }
                });
                popupMenu.show();
                // Consuming the long press keeps it from also firing the tap listener.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the task list only; lstcreateTime must have at least as many
        // entries.
        return lstassignedTaskModels.size();
    }

    /**
     * Looks up each row view once, when the holder is created, so binding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linAssignedTaskAdapter;
        private TextView tvTaskNameAssignedTaskAdapter, tvPriorityAssignedTaskAdapter, tvNameAssignedTaskAdapter, tvStatusAssignedTaskAdapter, dateHeaderViewAssignedTaskAdapter;
        private CircularImageView imgUserAssignedTaskAdapter;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            linAssignedTaskAdapter = itemView.findViewById(R.id.linAssignedTaskAdapter);
            imgUserAssignedTaskAdapter = itemView.findViewById(R.id.imgUserAssignedTaskAdapter);
            tvNameAssignedTaskAdapter = itemView.findViewById(R.id.tvNameAssignedTaskAdapter);
            tvTaskNameAssignedTaskAdapter = itemView.findViewById(R.id.tvTaskNameAssignedTaskAdapter);
            tvStatusAssignedTaskAdapter = itemView.findViewById(R.id.tvStatusAssignedTaskAdapter);
            tvPriorityAssignedTaskAdapter = itemView.findViewById(R.id.tvPriorityAssignedTaskAdapter);
            dateHeaderViewAssignedTaskAdapter = itemView.findViewById(R.id.dateHeaderViewAssignedTaskAdapter);
        }
    }
}
