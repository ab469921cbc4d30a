/*
 * Shows one dashboard row's nested items as horizontal cells, one cell for each
 * MI_DashboardModel.Data_Array entry. Values one to three always fill their text views. Values
 * four and five are shown only when non-empty. Mi_DashboardAdapter creates this adapter anew each
 * time it binds a row that has nested data.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.model.MI_MODEL.MI_DashboardModel;
import com.app.selmeren.utils.CommonUtils;

import java.util.List;

public class Mi_DashboardAdapter_2 extends RecyclerView.Adapter<Mi_DashboardAdapter_2.MyViewHolder> {

    private Context mCtx;
    private List<MI_DashboardModel.Data_Array> data;

    public Mi_DashboardAdapter_2(Context mCtx, List<MI_DashboardModel.Data_Array> data) {
        this.mCtx = mCtx;
        this.data = data;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_mi_dashboard_2, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // The first three values are set without an emptiness check, so their views stay
            // visible even when the value is blank.
            holder.txtTitle.setText(data.get(position).getValue_1());
            holder.txtText.setText(data.get(position).getValue_2());
            holder.txtTextValue.setText(data.get(position).getValue_3());

            // Empty or null hides the view; otherwise the text is set and the view is shown again,
            // which undoes the hiding left by a recycled holder.
            if (TextUtils.isEmpty(data.get(position).getValue_4())) {
                holder.txtTextValue4.setVisibility(View.GONE);
            } else {
                holder.txtTextValue4.setText(data.get(position).getValue_4());
                holder.txtTextValue4.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(data.get(position).getValue_5())) {
                holder.txtTextValue5.setVisibility(View.GONE);
            } else {
                holder.txtTextValue5.setText(data.get(position).getValue_5());
                holder.txtTextValue5.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTitle, txtText, txtTextValue, txtTextValue4, txtTextValue5;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtText = view.findViewById(R.id.txtText);
            txtTextValue = view.findViewById(R.id.txtTextValue);
            txtTextValue4 = view.findViewById(R.id.txtTextValue4);
            txtTextValue5 = view.findViewById(R.id.txtTextValue5);
        }
    }

    /**
     * A callback type that receives the position of a clicked cell.
     */
    public interface AdapterListner {
        void sendPositionOfClick(int position);
    }

}
