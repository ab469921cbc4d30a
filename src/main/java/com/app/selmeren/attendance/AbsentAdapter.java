/*
 * Binds a list of absentList rows into RecyclerView rows, each showing a name and a circular
 * picture loaded with Picasso. The list and a StudentPresent callback come from the constructor.
 * The adapter keeps the same list reference, so the owner can change items and then call
 * notifyDataSetChanged to redraw. A tap on a row's name reports that row's position back through
 * the callback.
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

/**
 * Class used for displaying Absent member list
 * <p>
 */
public class AbsentAdapter extends RecyclerView.Adapter<AbsentAdapter.UserListView> {

    private Context                 context;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so it
     * must not be null.
     */
    private List<absentList> absentModels;
    /**
     * Receives the position of a tapped name; the owner decides what the tap changes.
     */
    StudentPresent studentPresent;

    public AbsentAdapter(Context context, List<absentList> awayModel ,StudentPresent studentPresent) {
        this.context = context;
        this.absentModels = awayModel;

        this.studentPresent = studentPresent;

    }

    @Override
    @NonNull
    public UserListView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.absent_student_list, parent, false);
        return new UserListView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserListView holder, int position) {
        holder.student_name.setText(absentModels.get(position).getName());
        try{
            // An exception from loading the picture only clears the picture, so a row still shows
            // its name when the picture fails.
            Picasso.get().load(absentModels.get(position).getPic()).into(holder.studentImage);
        }catch (Exception e){
            Picasso.get().cancelRequest(holder.studentImage);
            holder.studentImage.setImageDrawable(null);
        }

        // A new listener is set on each bind and replaces the one from the view's previous row, so
        // a recycled view reports the position it was last bound to.
        holder.student_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                studentPresent.sendPresernt(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return absentModels.size();
    }


    class UserListView extends RecyclerView.ViewHolder {
        TextView    student_name;

        CircularImageView studentImage;

        LinearLayout linearLayout;

        public UserListView(@NonNull View itemView) {
            super(itemView);
            student_name            = itemView.findViewById(R.id.student_name);
            studentImage =itemView.findViewById(R.id.studentImage);
            linearLayout=itemView.findViewById(R.id.studentLayout);
        }
    }

  /**
   * Implemented by the owning screen to react to a tap on a row, given the adapter position.
   */
  public   interface  StudentPresent{
        void sendPresernt(int position);
    }



}
