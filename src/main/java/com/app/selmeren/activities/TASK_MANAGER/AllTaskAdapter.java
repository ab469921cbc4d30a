/*
 * RecyclerView adapter that inflates the all_task_recyclerview row layout, the same layout
 * AssignedTaskAdapter uses, once for each AllTaskModel in the list it is given. Binding sets
 * nothing, so each row shows the layout's own content.
 */
package com.app.selmeren.activities.TASK_MANAGER;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;

import java.util.List;

public class AllTaskAdapter extends RecyclerView.Adapter<AllTaskAdapter.MyViewHolder>{

    private Context context;
    private List<AllTaskModel> lstallTaskModel;

    public AllTaskAdapter(Context context, List<AllTaskModel> lstallTaskModel) {
        this.context = context;
        this.lstallTaskModel = lstallTaskModel;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.all_task_recyclerview, parent,false);

        return new MyViewHolder(view);
    }

    /**
     * No data is copied into the row, so every row looks the same.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so the count follows later changes, though RecyclerView
        // must still be notified of them. A null list throws here.
        return lstallTaskModel.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
