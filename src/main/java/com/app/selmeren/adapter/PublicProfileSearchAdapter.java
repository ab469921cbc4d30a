/*
 * Shows public profile search results as rows with a name, a detail line taken from the bio and a
 * profile picture. The row belonging to the user whose id was passed as myUserId is hidden. Both
 * the row and its View button open NewUserProfileActivity for the tapped user, the button by
 * forwarding to the row's click listener.
 */
package com.app.selmeren.adapter;

import selmeren.models.User;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.NewUserProfileActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PublicProfileSearchAdapter extends RecyclerView.Adapter<PublicProfileSearchAdapter.CustomViewHolder> {

    private Context context;
    private List<User> profileList;
    private long myUserId;

    public PublicProfileSearchAdapter(Context context, List<User> profileList, long userId) {
        this.context = context;
        this.profileList = profileList;
        this.myUserId = userId;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewChat = LayoutInflater.from(context).inflate(R.layout.single_row_public_users_list, parent, false);
        return new CustomViewHolder(viewChat);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        try {
            // Uses the holder's adapter position instead of the position parameter; the two match
            // during a normal bind.
            int pos = holder.getAdapterPosition();
            // The own profile stays in the list and in getItemCount; only its layout is hidden, so
            // show and hide must pair here because holders are recycled.
            if (profileList.get(pos).getUserID() != myUserId) {
                holder.rootLayout.setVisibility(View.VISIBLE);
                holder.txtUserName.setText(profileList.get(pos).getName());

                String details;
                try {
                    // The detail is the text between the first and second "#": "a#b#c" gives "b"
                    // and "#b" gives "b". A bio with no "#" throws ArrayIndexOutOfBoundsException
                    // and a null bio throws NullPointerException. Both fall back to the bio with
                    // every "#" removed, or to an empty string when the bio is null.
                    details = profileList.get(pos).getBio().split("#")[1];
                } catch (Exception e) {
                    details = profileList.get(pos).getBio() == null ? "" : profileList.get(pos).getBio().replace("#","");
                }

                holder.txtDetail.setText(details);

                String pic = profileList.get(pos).getPic();
                // A null or empty picture is replaced by a fixed default image URL before loading.
                if (TextUtils.isEmpty(pic)) {
                    pic = "https://cdn.example/default/ic_default_group_pic.png";
                }

                Picasso.get().load(pic)
                        .placeholder(R.drawable.ic_default_profile_pic)
                        .into(holder.imgUserPic);
            } else {
                holder.rootLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return profileList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        TextView txtUserName;
        TextView txtDetail;
        CircularImageView imgUserPic;
        View contact_list_divider;
        AppCompatButton btnView;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.rootLayout);
            txtUserName = itemView.findViewById(R.id.txtUserName);
            txtDetail = itemView.findViewById(R.id.txtDetails);
            imgUserPic = itemView.findViewById(R.id.imgUserPic);
            contact_list_divider = itemView.findViewById(R.id.contact_list_divider);
            btnView = itemView.findViewById(R.id.btnView);

            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the tap so the button and the row share one handler.
                    rootLayout.performClick();
                }
            });

            rootLayout.setOnClickListener(view -> {
                try {
                    // Read at click time; a NO_POSITION value of -1 makes get throw, which is
                    // caught and printed.
                    int pos = getAdapterPosition();
                    long user_id = profileList.get(pos).getUserID();
                    Intent intent=new Intent(context, NewUserProfileActivity.class);
                    intent.putExtra(Constants.USER_ID,user_id);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
