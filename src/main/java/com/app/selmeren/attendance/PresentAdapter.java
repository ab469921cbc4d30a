/*
 * Shows each absentList entry's name and a Picasso-loaded picture in a present_student_list row.
 * Taps on a row's name are reported to the StudentPresent callback given at construction. The list
 * and the callback are both held by reference.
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

public class PresentAdapter extends RecyclerView.Adapter<PresentAdapter.UserListView> {
    private List<absentList> presentLists;
    private Context context;
    StudentPresent studentPresent;


    public PresentAdapter(Context context, List<absentList> presentLists, StudentPresent studentPresent) {
        this.context = context;
        this.presentLists = presentLists;
        this.studentPresent=studentPresent;
    }

    @NonNull
    @Override
    public UserListView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.present_student_list, parent, false);

        return new UserListView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserListView holder, final int position) {
        holder.student_name.setText(presentLists.get(position).getName());
        try {
            // If starting the load throws, the pending request is cancelled and the image is
            // cleared, so a recycled row does not keep an earlier picture.
            Picasso.get().load(presentLists.get(position).getPic()) .into(holder.studentImage);
        }catch (Exception e){
            Picasso.get().cancelRequest(holder.studentImage);
            holder.studentImage.setImageDrawable(null);
        }

        holder.student_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured at bind time, which is an index into this adapter's
                // list rather than the entry itself.
                studentPresent.sendPresernt(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return presentLists.size();
    }


    /**
     * The screen that owns this adapter implements this to react when a row's name is tapped.
     */
    public interface StudentPresent{
        void sendPresernt(int p);
    }



    class UserListView extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView student_name;
        CircularImageView studentImage;

        public UserListView(@NonNull View itemView) {
            super(itemView);
            student_name = itemView.findViewById(R.id.student_name);
            studentImage = itemView.findViewById(R.id.studentImage);
            linearLayout = itemView.findViewById(R.id.studentLayout);


        }

    }
}
