/*
 * Binds each PaginationModel in a list to a row that shows its name and email. The list is read
 * live, so its owner adds items and then calls a notify method.
 */
package com.app.selmeren.Testtt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;

import java.util.List;

public class PaginationAdapter extends RecyclerView.Adapter<PaginationAdapter.MyViewHolder> {
    private Context context;
    private List<PaginationModel> lstpagination;

    public PaginationAdapter(Context context, List<PaginationModel> lstpagination) {
        this.context = context;
        // Keeps the caller's list reference rather than a copy, so getItemCount and
        // onBindViewHolder see later additions.
        this.lstpagination = lstpagination;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.pagination_recyclerview, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        PaginationModel paginationModel = lstpagination.get(position);
        holder.tvName.setText(paginationModel.getStrName());
        holder.tvEmail.setText(paginationModel.getStrEmail());
    }

    @Override
    public int getItemCount() {
        return lstpagination.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both views are looked up once per holder, so binding only has to set text.
         */
        private TextView tvName, tvEmail;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvEmail = (TextView) itemView.findViewById(R.id.tvEmail);
        }
    }
}
