/*
 * Lists the users who voted in a poll, each row showing a name and a round profile picture, with
 * the viewer's own row labelled with the "you" string. The adapter must be built with a
 * ViewPollActivity as its context, since the constructor casts to it and rows compare each user
 * against that activity's myUserId. Tapping another user's row offers chat or profile through a
 * list dialog; tapping one's own row does nothing.
 */
package com.app.selmeren.adapter;

import selmeren.models.User;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.UserProfileActivity;
import com.app.selmeren.activities.ViewPollActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PollVotersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<User> blockedUsersList = new ArrayList<>();
    private ViewPollActivity viewPollActivity;

    private DatabaseHandler databaseHandler;
    private SharedPreferences userPreferences;
    private long myUserId;

    public PollVotersAdapter(Context context, List<User> list) {
        this.context = context;
        blockedUsersList = list;
        // Throws ClassCastException if the context is not a ViewPollActivity.
        viewPollActivity = (ViewPollActivity) context;

        databaseHandler = DatabaseHandler.getInstance(context);
        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_row_poll_voters_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                final User user = blockedUsersList.get(position);

                if (user.getUserID() == viewPollActivity.myUserId)
                    itemHolder.txtUserName.setText(context.getString(R.string.you));
                else
                    itemHolder.txtUserName.setText(user.getName());

                // Center-cropped and resized to a 50 dp square converted to pixels, so large
                // sources are scaled down before display; the default profile drawable shows until
                // the image arrives.
                Picasso.get().load(user.getPic())
                        .centerCrop()
                        .resize(CommonUtils.dpToPx(context, 50), CommonUtils.dpToPx(context, 50))
                        .placeholder(R.drawable.ic_default_profile_pic)
                        .into(itemHolder.imgUserPic);
            }
        } catch (Exception e) {
            // A failure in one row is printed and reported through CommonUtils.setErrorMessage
            // instead of crashing the list.
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return blockedUsersList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView txtUserName;
        CircularImageView imgUserPic;
        LinearLayout rootLayout;

        ItemViewHolder(View itemView) {
            super(itemView);

            txtUserName = itemView.findViewById(R.id.txtUserName);
            imgUserPic = itemView.findViewById(R.id.imgUserPic);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at click time with getAdapterPosition rather than
                    // captured at bind time, so it follows items that moved after binding.
                    final User user = blockedUsersList.get(getAdapterPosition());
                    if (user.getUserID() != viewPollActivity.myUserId) {
                        String[] OPTIONS = {context.getString(R.string.chat), context.getString(R.string.profile)};

                        AlertDialogUtils.showAlertDialogWithListOptions(context, OPTIONS, new AlertDialogUtils.OptionsListener() {
                            @Override
                            public void onOptionClick(DialogInterface dialog, int position) {
                                // Indexes follow the OPTIONS array: 0 is chat and 1 is profile, so
                                // reordering that array means changing these checks.
                                if (position == 0) {
                                    long otherUserId = user.getUserID();
                                    String otherUserName = user.getName();
                                    String otherUserPic = user.getPic();
                                    // The user id is passed negated, e.g. 42 becomes -42, with -1
                                    // as the final argument.
                                    ChatListActivity1.startActivity(context, otherUserId * (-1), otherUserName, otherUserPic, -1);
                                } else if (position == 1) {
                                    long user_id = user.getUserID();
                                    // Opens the profile screen with the user id stored under
                                    // Constants.USER_ID; context can start activities because it
                                    // is the ViewPollActivity.
                                    Intent intent=new Intent(context, UserProfileActivity.class);
                                    intent.putExtra(Constants.USER_ID,user_id);
                                    context.startActivity(intent);
                                }
                            }
                        });
                    }
                }
            });
        }
    }


}
