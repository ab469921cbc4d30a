/*
 * Fills a dashboard list from MI_DashboardModel rows. A row whose data_arrayList has entries shows
 * a nested horizontal list built by Mi_DashboardAdapter_2. Any other row shows a label and a value
 * with a bold or normal typeface. The title, text and value strings are written to every row
 * whichever layout is visible.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.model.MI_MODEL.MI_DashboardModel;
import com.app.selmeren.utils.CommonUtils;

import java.util.List;

public class Mi_DashboardAdapter extends RecyclerView.Adapter<Mi_DashboardAdapter.MyViewHolder> {

    private Context mCtx;
    /**
     * Held by reference; getItemCount reads its size on each call.
     */
    private List<MI_DashboardModel> data;

    public Mi_DashboardAdapter(Context mCtx, List<MI_DashboardModel> data) {
        this.mCtx = mCtx;
        this.data = data;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_mi_dashboard, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // Visibility is set in both branches because holders are recycled and may carry an
            // earlier row's state.
            if (TextUtils.isEmpty(data.get(position).getTitle())) {
                holder.layoutTitle.setVisibility(View.GONE);
            } else {
                holder.layoutTitle.setVisibility(View.VISIBLE);
            }

            // A non-empty nested list takes over the row: the title, text and value views are
            // hidden whatever the title holds.
            if (data.get(position).getData_arrayList() != null && data.get(position).getData_arrayList().size() > 0) {
                holder.layoutTitle.setVisibility(View.GONE);
                holder.txtText.setVisibility(View.GONE);
                holder.txtTextValue.setVisibility(View.GONE);
                holder.layoutRecyclerView.setVisibility(View.VISIBLE);

                // A new nested adapter is made on every bind, while the holder's layout manager is
                // reused.
                Mi_DashboardAdapter_2 mAdapter = new Mi_DashboardAdapter_2(mCtx, data.get(position).getData_arrayList());
                holder.recyclerView_sub.setAdapter(mAdapter);

            } else {
                holder.layoutRecyclerView.setVisibility(View.GONE);
                // With no value, the label is bolded and the value view hidden, as for a section
                // label.
                if (TextUtils.isEmpty(data.get(position).getValue())) {
                    holder.txtTextValue.setVisibility(View.GONE);
                    holder.txtText.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.txtTextValue.setVisibility(View.VISIBLE);
                    holder.txtText.setTypeface(null, Typeface.NORMAL);
                }

                // isBold runs after the empty-value choice above, so it sets txtText's final
                // typeface.
                if (data.get(position).isBold()) {
                    holder.txtText.setTypeface(null, Typeface.BOLD);
                    holder.txtTextValue.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.txtText.setTypeface(null, Typeface.NORMAL);
                    holder.txtTextValue.setTypeface(null, Typeface.NORMAL);
                }
            }


            holder.txtTitle.setText(data.get(position).getTitle());
            holder.txtText.setText(data.get(position).getText());
            // The value is shown after a ": " separator so it reads as "label: value".
            holder.txtTextValue.setText(": " + data.get(position).getValue());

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
        private LinearLayout layoutTitle, layoutRecyclerView;
        private RecyclerView recyclerView_sub;

        private TextView txtTitle, txtText, txtTextValue;

        public MyViewHolder(View view) {
            super(view);
            layoutTitle = view.findViewById(R.id.layoutTitle);
            layoutRecyclerView = view.findViewById(R.id.layoutRecyclerView);
            recyclerView_sub = view.findViewById(R.id.recyclerView_sub);
            // The horizontal layout manager is set up once per holder, so rebinding only swaps the
            // adapter.
            recyclerView_sub.setHasFixedSize(true);
            LinearLayoutManager sublinearLayoutManager = new LinearLayoutManager(mCtx, LinearLayoutManager.HORIZONTAL, false);
            recyclerView_sub.setLayoutManager(sublinearLayoutManager);

            txtTitle = view.findViewById(R.id.txtTitle);
            txtText = view.findViewById(R.id.txtText);
            txtTextValue = view.findViewById(R.id.txtTextValue);
        }
    }

    /**
     * A callback type that receives the position of a clicked row.
     */
    public interface AdapterListner {
        void sendPositionOfClick(int position);
    }

}
