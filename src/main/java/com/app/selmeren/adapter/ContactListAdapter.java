/*
 * Shows phone contacts in a RecyclerView, one row per UserLocal, and turns taps into chat,
 * profile, call or invite actions. Binding looks up each contact that has a user ID in
 * DatabaseHandler so the stored name can be shown, and picks a chat or an invite button depending
 * on whether the ID is -1. Click listeners are attached once per view holder and read the current
 * item by adapter position when tapped. A contact without an ID can still be chatted with: an
 * encrypted NonSelmerenChat is posted to the server, and the user it returns opens the chat
 * screen.
 */
package com.app.selmeren.adapter;

import selmeren.models.User;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.UserProfileActivity;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.NonSelmerenChat;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.CustomViewHolder> {

    private Context context;

    /**
     * Holds the list passed to the constructor, which replaces this initial empty list; rows are
     * read from it by position at bind and click time.
     */
    private List<UserLocal> contactArrayList = new ArrayList<>();
    private DatabaseHandler databaseHandler;
    private SharedPreferences userPreferences;
    /**
     * The signed-in user's ID, read once at construction; -1 when the preference is missing. It is
     * used only as the sender when starting a chat with a contact who has no account.
     */
    private long myUserId;


    public ContactListAdapter(Context context, List<UserLocal> contactArrayList) {
        this.context = context;
        this.contactArrayList = contactArrayList;
        this.databaseHandler = DatabaseHandler.getInstance(context);
        // The "user_details" preferences file and its "pref_user_id" key are where the signed-in
        // user's ID is read from.
        this.userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        this.myUserId = userPreferences.getLong("pref_user_id", -1);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_contacts_list, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        try {
            // A user ID of -1 marks a contact with no account. Any other ID is looked up in the
            // local database so that the stored name can replace the phone-book name.
            UserLocal contactModel = contactArrayList.get(position);
            UserLocal userLocal = null;
            try {
                if (contactModel.getUserID() != -1)
                    userLocal = databaseHandler.getUserById(contactModel.getUserID());

                if (userLocal != null) {
                    String name = userLocal.getName();
                    holder.txtUserName.setText(name);
                } else {
                    holder.txtUserName.setText(contactModel.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.txtUserName.setText(contactModel.getName());
            }
            holder.txtNumber.setText(contactModel.getPhone());

            try {
                // Loads the contact's picture scaled to a 60dp square, showing the default profile
                // image until it arrives.
                Picasso.get().load(contactModel.getPic()).centerInside().resize(CommonUtils.dpToPx(context, 60), CommonUtils.dpToPx(context, 60)) .placeholder(R.drawable.ic_default_profile_pic).into(holder.imgUserPic);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Registered contacts get only the chat button and others only the invite button, so
            // at most one is visible per row.
            if (contactModel.getUserID() != -1) {
                holder.btnChat.setVisibility(View.VISIBLE);
                holder.btnInvite.setVisibility(View.GONE);
            } else {
                holder.btnChat.setVisibility(View.GONE);
                holder.btnInvite.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return contactArrayList.size();
    }

    /**
     * Listeners are set once here, not in onBindViewHolder, so each handler fetches its item with
     * getAdapterPosition() at click time; holders are reused, so the position they were created
     * for may no longer be correct.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView txtUserName, txtNumber;
        CircularImageView imgUserPic;
        ImageView btnInvite, btnChat;
        LinearLayout linearDetail;

        CustomViewHolder(View view) {
            super(view);
            this.txtUserName = view.findViewById(R.id.txtUserName);
            this.txtNumber = view.findViewById(R.id.txtNumber);
            this.imgUserPic = view.findViewById(R.id.imgUserPic);
            this.btnInvite = view.findViewById(R.id.btnInvite);
            this.btnChat = view.findViewById(R.id.btnChat);
            this.linearDetail = view.findViewById(R.id.linearDetail);

            this.btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chat button is shown only for contacts with a user ID, so this menu
                    // assumes a registered user.
                    final UserLocal user = contactArrayList.get(getAdapterPosition());
                    String strChatOption[] = {context.getString(R.string.chat), context.getString(R.string.profile), context.getString(R.string.call)};
                    AlertDialogUtils.showAlertDialogWithListOptions(context, strChatOption, new AlertDialogUtils.OptionsListener() {
                        @Override
                        public void onOptionClick(DialogInterface dialog, int which) {
                            // The option index follows the order of strChatOption: 0 chat, 1
                            // profile, 2 call.
                            if (which == 0) {
                                long userId = user.getUserID();
                                String nameTitle = user.getName();
                                String pic = user.getPic();
                                // The chat screen receives the negated user ID, e.g. user 42 is
                                // opened as -42, with -1 as the final argument.
                                ChatListActivity1.startActivity(context, (userId * -1), nameTitle, pic, -1);
                            } else if(which == 1) {
                                long userId = user.getUserID();
                                Intent intent = new Intent(context, UserProfileActivity.class);
                                intent.putExtra(Constants.USER_ID, userId);
                                context.startActivity(intent);
                            } else if(which == 2) {
                                CommonUtils.callPhone(context, user.getPhone());
                            }
                        }
                    });
                }
            });

            this.linearDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row opens the same three-option menu as the chat button for
                    // registered contacts, and an invite menu otherwise.
                    final UserLocal user = contactArrayList.get(getAdapterPosition());

                    if (user.getUserID() != -1) {
                        String strChatOption[] = {context.getString(R.string.chat), context.getString(R.string.profile), context.getString(R.string.call)};
                        AlertDialogUtils.showAlertDialogWithListOptions(context, strChatOption, new AlertDialogUtils.OptionsListener() {
                            @Override
                            public void onOptionClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    long userId = user.getUserID();
                                    String nameTitle = user.getName();
                                    String pic = user.getPic();
                                    ChatListActivity1.startActivity(context, (userId * -1), nameTitle, pic, -1);
                                } else if(which == 1) {
                                    long userId = user.getUserID();
                                    Intent intent = new Intent(context, UserProfileActivity.class);
                                    intent.putExtra(Constants.USER_ID, userId);
                                    context.startActivity(intent);
                                } else if(which == 2) {
                                    CommonUtils.callPhone(context, user.getPhone());
                                }
                            }
                        });
                    } else {
                        // This is the same item as user above, fetched again for the invite
                        // branch.
                        final UserLocal userLocal = contactArrayList.get(getAdapterPosition());
                        final String phoneNumber = userLocal.getPhone();

                        // Five entries, matched by index below: 0 chat with a contact who has no
                        // account, 1 WhatsApp, 2 SMS, 3 call, 4 other share targets.
                        String strInviteOption[] = {context.getString(R.string.non_selmeren), context.getString(R.string.invite_via) + " " + context.getString(R.string.whatsapp), context.getString(R.string.invite_via) + " " + context.getString(R.string.sms), context.getString(R.string.invite_via) + " " + context.getString(R.string.call), context.getString(R.string.invite_via) + " " + context.getString(R.string.other)};

                        AlertDialogUtils.showAlertDialogWithListOptions(context, strInviteOption, new AlertDialogUtils.OptionsListener() {
                            @Override
                            public void onOptionClick(DialogInterface dialog, int which) {
                                if (which == 1) {
                                    CommonUtils.shareWhatsApp(context);
                                } else if (which == 2) {
                                    // Spaces are stripped, e.g. "+91 98765 43210" becomes
                                    // "sms:+919876543210".
                                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber.replace(" ", "")));
                                    smsIntent.putExtra("sms_body", CommonUtils.getTextForSharing(context));

                                    // resolveActivity returns null when no installed app handles
                                    // the sms: URI; a toast is shown instead so startActivity does
                                    // not fail.
                                    if (smsIntent.resolveActivity(context.getPackageManager()) != null) {
                                        context.startActivity(smsIntent);
                                    } else {
                                        CommonUtils.showToast(context, context.getString(R.string.no_application_browser));
                                    }
                                } else if (which == 3) {
                                    CommonUtils.callPhone(context, userLocal.getPhone());
                                } else if (which == 4) {
                                    CommonUtils.shareApp_(context, MainActivity.mTracker, context.getString(R.string.contact));
                                } else if(which == 0) {
                                    // The sender is identified only by the signed-in user's ID
                                    // from preferences. The recipient is described by phone, name
                                    // and a default picture because it has no user ID.
                                    User fromUser = new User();
                                    fromUser.setUserID(myUserId);

                                    User toUser = new User();

                                    try {
                                        toUser.setPhone(phoneNumber);
                                        toUser.setName(userLocal.getName());
                                        toUser.setPic("https://assets.example/default/ic_default_profile_pic.png");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    NonSelmerenChat nonSelmerenChat = new NonSelmerenChat();
                                    // The request asks the server to send an SMS to the recipient.
                                    nonSelmerenChat.setToSendSms(true);
                                    nonSelmerenChat.setFromUser(fromUser);
                                    nonSelmerenChat.setToUser(toUser);

                                    String msg = null;
                                    try {
                                        // The request is serialized with Gson, encrypted, then
                                        // wrapped as key-value form data for the POST below.
                                        msg = Encryption.encrypt(GsonUtils.getInstance().toJson(nonSelmerenChat));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    WebServices.callPostAPI(context, Constants.SELMEREN_NON_CHAT, Encryption.getDataInKeyValuPair(msg), true, new WebServiceResponseListener() {
                                        @Override
                                        public void onSuccessResponse(JSONObject response) {
                                            try {
                                                // The server's reply carries the recipient, now with
                                                // an assigned user ID, under data.toUser. Its ID is
                                                // negated in the same way as a normal chat before
                                                // the chat screen opens.
                                                JSONObject jsonObject = response.getJSONObject("data");
                                                if (jsonObject != null) {
                                                    String nonSelmerenUserData = jsonObject.getString("toUser");
                                                    User user = GsonUtils.getInstance().fromJson(nonSelmerenUserData, User.class);
                                                    long userId = (user.getUserID() * -1);
                                                    Toast.makeText(context, context.getString(R.string.no_selmeren_user_toast), Toast.LENGTH_LONG).show();
                                                    ChatListActivity1.startActivity(context, userId, user.getName(), user.getPic(),-1);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onFailResponseError(JSONObject response) {
                                            try {
                                                // Server-side failures show the reply's "reason"
                                                // text. Volley errors are only logged, and network
                                                // errors show their message.
                                                CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onVolleyError(VolleyError error) {
                                            error.printStackTrace();
                                        }

                                        @Override
                                        public void onNetworkError(String strError) {
                                            CommonUtils.showErrorAlertDialog(context, strError);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });

            imgUserPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the picture behaves like tapping the row, so the same menu logic
                    // applies.
                    linearDetail.performClick();
                }
            });
            this.btnInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The invite button goes straight to an SMS invite, skipping the menu. Spaces
                    // are removed from the number the same way as in the SMS menu option.
                    String phoneNumber = contactArrayList.get(getAdapterPosition()).getPhone();
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber.replace(" ", "")));
                    smsIntent.putExtra("sms_body", CommonUtils.getTextForSharing(context));

                    if (smsIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(smsIntent);
                    } else {
                        CommonUtils.showToast(context, context.getString(R.string.no_application_browser));
                    }
                }
            });
        }
    }

}
