/*
 * Binds History_Model entries to rows of the payment_history_list layout. onCreateViewHolder
 * inflates a row, and PaymentAdapterView finds its text views once. onBindViewHolder then fills
 * those views from the entry at the bound position. The list is kept by reference, so later
 * changes show only after the caller notifies the adapter.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.model.History_Model;

import java.util.List;

/**
 * Shows one payment history entry per row: transaction id, status, plan description, date and
 * amount, all as text.
 */
public class History_Adapter extends RecyclerView.Adapter<History_Adapter.PaymentAdapterView> {
    private Context mcontext;
    /**
     * Shared with the caller and read directly by getItemCount and every bind, so its current size
     * is always the row count.
     */
    private List<History_Model> mdata;

    public History_Adapter(Context mcontext, List<History_Model> mdata) {
        this.mcontext = mcontext;
        this.mdata = mdata;
    }

    @NonNull
    @Override
    public PaymentAdapterView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.payment_history_list,parent,false);
        return new PaymentAdapterView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentAdapterView holder, int position) {
        // All five fields come from the entry at the same position, looked up again for each
        // field.
        holder.Id_No.setText(mdata.get(position).getTransactionID());
        holder.Status.setText(mdata.get(position).getStatus());
        holder.Plan.setText(mdata.get(position).getDescription());
        holder.Date.setText(mdata.get(position).getResponseTransactionDate());
        // The amount is prefixed with the R.string.Rs text and a space. For example, an amount of
        // 499 shows as that text, then " 499".
        holder.Amount.setText(mcontext.getResources().getString(R.string.Rs) + " "+ mdata.get(position).getAmount());

    }

    @Override
    public int getItemCount() {
        // One row per entry; an empty list shows no rows.
        return mdata.size();
    }

    /**
     * Finds each view once per inflated row, so recycled rows rebind without new lookups.
     */
    public class PaymentAdapterView extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        TextView Id_No,Status,Plan,Date,Amount;

        public PaymentAdapterView(@NonNull View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.relative);
            Id_No = itemView.findViewById(R.id.id);
            Status = itemView.findViewById(R.id.status);
            Plan  = itemView.findViewById(R.id.plan);
            Date = itemView.findViewById(R.id.date);
            Amount = itemView.findViewById(R.id.amount);
        }
    }
}
