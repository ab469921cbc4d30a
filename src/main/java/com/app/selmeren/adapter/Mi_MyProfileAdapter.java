/*
 * Shows a profile screen as a list in which each Mi_MyProfileModel row appears as one of three
 * layouts: a section title, a name/edit pair, or a name/value text pair. The row's fields pick the
 * layout, and every text view is still filled on each bind. Exceptions during binding are logged
 * and reported through CommonUtils instead of being thrown.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.model.Mi_MyProfileModel;
import com.app.selmeren.utils.CommonUtils;

import java.util.List;

public class Mi_MyProfileAdapter extends RecyclerView.Adapter<Mi_MyProfileAdapter.MyViewHolder>  {

    Context mCtx;
    List<Mi_MyProfileModel> mi_myProfileModelList;

    public Mi_MyProfileAdapter(Context mCtx, List<Mi_MyProfileModel> mi_myProfileModelList) {
        this.mCtx = mCtx;
        this.mi_myProfileModelList = mi_myProfileModelList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_mi_my_profile, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // A non-empty title wins over the other fields, so a row with both a title and edit
            // data shows only the title layout.
            if (!TextUtils.isEmpty(mi_myProfileModelList.get(position).getTitle())) {
                holder.layoutTitle.setVisibility(View.VISIBLE);
                holder.layoutEditText.setVisibility(View.GONE);
                holder.layoutText.setVisibility(View.GONE);
            }  else if(!TextUtils.isEmpty(mi_myProfileModelList.get(position).getTxtEditName())){
                //for edit text
                holder.layoutTitle.setVisibility(View.GONE);
                // Each branch sets all three layouts because recycled holders keep the visibility
                // from their last row.
                holder.layoutText.setVisibility(View.GONE);
                holder.layoutEditText.setVisibility(View.VISIBLE);
            } else {
                //for text view
                holder.layoutTitle.setVisibility(View.GONE);
                holder.layoutText.setVisibility(View.VISIBLE);
                holder.layoutEditText.setVisibility(View.GONE);
            }


            // All five views get text on every bind, including the ones in hidden layouts, so a
            // recycled holder never shows stale strings.
            holder.txtTitle.setText(mi_myProfileModelList.get(position).getTitle());
            holder.txtName.setText(mi_myProfileModelList.get(position).getText());
            holder.txtValue.setText(mi_myProfileModelList.get(position).getTextValue());
            holder.txtEditName.setText(mi_myProfileModelList.get(position).getTxtEditName());
            holder.etText.setText(mi_myProfileModelList.get(position).getTxtEditValue());
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return mi_myProfileModelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutTitle, layoutText, layoutEditText;
        /**
         * etText is typed as a TextView, so only setText is used on it here.
         */
        private TextView txtTitle, txtName, txtValue, txtEditName, etText;

        public MyViewHolder(View view) {
            super(view);
            layoutTitle = view.findViewById(R.id.layoutTitle);
            layoutText = view.findViewById(R.id.layoutText);
            layoutEditText = view.findViewById(R.id.layoutEditText);

            txtTitle = view.findViewById(R.id.txtTitle);
            txtName = view.findViewById(R.id.txtName);
            txtValue = view.findViewById(R.id.txtValue);

            txtEditName = view.findViewById(R.id.txtEditName);
            etText = view.findViewById(R.id.etText);
        }
    }
}
