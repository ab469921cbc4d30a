/*
 * Shows a user's profile as a scrolling list whose first row is a profile header and whose
 * remaining rows are the groups in the supplied list. getItemCount reports one more row than there
 * are groups, and getItemViewType marks position 0 as the header. onBindViewHolder therefore
 * subtracts one from every later position to index the group list. The header is filled from the
 * passed User object, and some rows appear only when the signed-in user's stored id matches that
 * user or a local database record for the user exists. Tapping a group row opens either a password
 * screen or the group details screen, depending on what the database says about that group.
 */
package com.app.selmeren.adapter;

import selmeren.models.User;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.GroupDetailsActivity;
import com.app.selmeren.activities.GroupPasswordActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserProfileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, since the constructor assigns it directly. The initial empty
     * list is always replaced in the constructor.
     */
    private List<GroupListItems> groupListItemsList = new ArrayList<>();
    private Context context;
    /**
     * Id of the signed-in user read from preferences, or -1 when none is stored. It is compared
     * with the profile's id to decide which private rows are shown.
     */
    private long myUserId;
    private User userObj;
    private SharedPreferences userPreferences;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; position 0 is
     * the only header.
     */
    private int TYPE_HEADER = 0;
    private int TYPE_ITEM = 1;
    private DatabaseHandler databaseHandler;
    /**
     * Set to true when the profile's user is found in the local database during a header bind.
     * Being a field, it stays true for later binds and lets the call and email rows show for
     * another user's profile.
     */
    Boolean updatecall = false;

    public UserProfileListAdapter(Context context, List<GroupListItems> groupListItemsList, User userObj) {
        this.context = context;
        this.userObj = userObj;
        // The same preferences instance is read again when a group row is tapped, to fetch the
        // saved group password.
        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1);
        this.groupListItemsList = groupListItemsList;
        databaseHandler = DatabaseHandler.getInstance(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows use the profile layout; every other view type gets the group search row
        // layout.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.header_user_profile, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_group_search, parent, false);
            return new CustomViewHolder(view);
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception thrown while binding is printed and passed to CommonUtils.setErrorMessage,
        // and the rest of that row's binding is skipped.
        try {
            if (holder instanceof CustomViewHolder) {
                CustomViewHolder customViewHolder = (CustomViewHolder) holder;
                // Position 0 is the header, so group items are shifted by one
                GroupListItems groupListItems = groupListItemsList.get(position - 1);

                customViewHolder.txtGroupName.setText(groupListItems.getGroupName());
                customViewHolder.txtUniqueName.setText(String.format(context.getString(R.string.group_unique_name_pre_text),
                        groupListItems.getGroupUniqueName()));
                customViewHolder.txtTotalMembers.setText(String.format(context.getString(R.string.number_subscribers),
                        groupListItems.getGroupTotalMembers()));

                // Both branches set the border colour, the border width and the private icon, so a
                // recycled row never keeps the look of the group it showed before. Private groups
                // get a 2 dp border in the dark primary colour and a visible icon; public ones get
                // a zero-width grey border and no icon.
                if (groupListItems.isGroupIsPrivate()) {
                    customViewHolder.imgGroupImageSearch.setBorderColor(CommonUtils.getColor
                            (context, R.color.colorPrimaryDark));
                    customViewHolder.imgGroupImageSearch.setBorderWidth(CommonUtils.
                            dpToPx(context, 2));

                    customViewHolder.imgPrivatepic.setVisibility(View.VISIBLE);
                } else {
                    customViewHolder.imgGroupImageSearch.setBorderColor(CommonUtils.getColor
                            (context, R.color.gray));
                    customViewHolder.imgGroupImageSearch.setBorderWidth(0);

                    customViewHolder.imgPrivatepic.setVisibility(View.GONE);
                }

                // Picasso shows the default group drawable while the picture loads.
                String pic_url = groupListItems.getGroupPic();
                Picasso.get().load(pic_url)
                        .placeholder(R.drawable.ic_default_group_pic)
                        .into(customViewHolder.imgGroupImageSearch);
            } else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder holderView = (HeaderViewHolder) holder;
                // Phone and email are filled here only when a local database record for this user
                // id exists. A null email throws on isEmpty and is caught here, which leaves
                // updatecall unchanged.
                try {
                    long name=userObj.getUserID();
                    UserLocal user = databaseHandler.getUserById(name);
                    if (user != null) {
                        holderView.txtPhone.setText(userObj.getPhone());
                        holderView.txtEmail.setText(userObj.getEmail());
                        if (userObj.getEmail().isEmpty()) {
                            holderView.linEmail.setVisibility(View.GONE);
                        }
                        updatecall = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the exact value "female" shows the female string; any other non-null value,
                // such as "Female", shows male. A null gender throws, and the catch hides both the
                // gender row and its text.
                try {
                    String gender;
                    if (userObj.getGender().equals("female"))
                        gender = context.getString(R.string.female);
                    else
                        gender = context.getString(R.string.male);

                    holderView.txtGender.setText(gender);
                } catch (Exception e) {
                    e.printStackTrace();
                    holderView.layoutGenderView.setVisibility(View.GONE);

                    holderView.txtGender.setVisibility(View.GONE);
                }

                // A date of birth of 0 is treated as missing. The row's final visibility is
                // decided again below by the own-profile check.
                if (userObj.getDob() != 0) {
                    holderView.txtBirthDate.setText(CommonUtils.getBirthDateDDMMYYYY(userObj.getDob()));
                } else {
                    holderView.layoutBirthDateView.setVisibility(View.GONE);
                }

                // A null joining date throws here and is caught by the outer handler, which skips
                // every header field after this point.
                String memberSince = String.format(context.getString(R.string.member_since),
                        getFormattedDate((userObj.getJoiningDate().getTime())));
                holderView.txtMemberSince.setText(memberSince);



                // A value of 1 hides the about row; 0 and every other value show it. The status
                // text is set in both cases.
                int statusVisibility = userObj.getProfileStatusVisibility();

                switch (statusVisibility)
                {
                    case 0:
                        holderView.linABout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holderView.linABout.setVisibility(View.GONE);
                        break;
                    default:
                        holderView.linABout.setVisibility(View.VISIBLE);
                        break;


                }

                holderView.txtAbout.setText(userObj.getProfileStatus());


                // A null or empty place hides the location row. The else branch makes the row
                // visible again, because a previous bind may have hidden it.
                if (userObj.getPlace()==null || userObj.getPlace().isEmpty()) {
                    holderView.layoutLocationView.setVisibility(View.GONE);

                }else {
                    holderView.layoutLocationView.setVisibility(View.VISIBLE);
                    holderView.txtLocation.setText(userObj.getPlace());
                }

                // The website row shows the login type value as it stands, and is hidden when that
                // value is null or empty.
                if (userObj.getLoginType()==null || userObj.getLoginType().equals("")){

                    holderView.lineWebsiteUrl.setVisibility(View.GONE);
                }else {
                    holderView.lineWebsiteUrl.setVisibility(View.VISIBLE);
                    holderView.txtWebsiteUrl.setText(userObj.getLoginType());
                }

                if ((userObj.getBio()==null || userObj.getBio().equals(""))){
                    holderView.lineIndustryType.setVisibility(View.GONE);
                    holderView.lineDicription.setVisibility(View.GONE);

                }else {
                    holderView.lineIndustryType.setVisibility(View.VISIBLE);
                    holderView.lineDicription.setVisibility(View.VISIBLE);

                    // Bio holds the industry type and the description separated by '#'
                    String str=userObj.getBio();
                    // For example, "abc#def" gives ["abc","def"]: the first part goes to
                    // txtIndustrytype and the second to txtWebDiscription. With no second part, as
                    // in "abc" or "abc#", reading result[1] throws. The catch hides the
                    // description row, and txtWebDiscription is then set to null.
                    String [] result=str.split("#");
                    String industry_type=null,discription;
                    discription = result[0];
                    try {
                        industry_type = result[1];
                    }catch (ArrayIndexOutOfBoundsException ex){
                        holderView.lineDicription.setVisibility(View.GONE);

                        ex.printStackTrace();
                    }
                    holderView.txtIndustrytype.setText(discription);
                    holderView.txtWebDiscription.setText(industry_type);
                }


                 // Viewing one's own profile shows the call, email and birth date rows. Any other
                 // profile hides the birth date row even when a date was set above.
                 long myid=userObj.getUserID();

                if (myid==myUserId)
                {
                    holderView.linCall.setVisibility(View.VISIBLE);
                    holderView.linEmail.setVisibility(View.VISIBLE);

                    holderView.txtPhone.setText(userObj.getPhone());

                    // On one's own profile, a null or empty email hides the email row that was
                    // just made visible.
                    if (userObj.getEmail() == null || userObj.getEmail().isEmpty()) {
                        holderView.linEmail.setVisibility(View.GONE);
                    }else
                    {
                        holderView.txtEmail.setText(userObj.getEmail());
                    }

                    holderView.layoutBirthDateView.setVisibility(View.VISIBLE);

                }else
                {
                    holderView.layoutBirthDateView.setVisibility(View.GONE);
                }




                 // This block runs after the own-profile check and overrides its email and call
                 // visibility whenever the email is non-empty.
                 final String s = userObj.getEmail();
                if (s != null && !s.isEmpty()) {

                    // For "12345@host" the split gives the local part "12345", which parses as a
                    // number, so the email row is hidden. For "abc@host" parsing fails and the
                    // full address is shown. Without an '@', the whole string is taken as the
                    // local part.
                    final String[] result = s.split("@");
                    final String e = result.length > 1 ? result[1] : "";
                    final String phone=result[0];

                    if (myid == myUserId || updatecall) {
                            holderView.linCall.setVisibility(View.VISIBLE);

                            // A numeric local part means the address was generated from the phone number
                            try {
                                Long.parseLong(phone);
                                holderView.txtEmail.setText("");
                                holderView.linEmail.setVisibility(View.GONE);

                            } catch (NumberFormatException ex) {

                                holderView.txtEmail.setText(userObj.getEmail());
                                holderView.linEmail.setVisibility(View.VISIBLE);
                            }
                    } else {
                        // For another user's profile with updatecall still false, both contact
                        // rows are hidden, even if something set them visible earlier in this
                        // bind.
                        holderView.linCall.setVisibility(View.GONE);
                        holderView.linEmail.setVisibility(View.GONE);
                    }
                }


                // Fixed English labels chosen from isPublic rather than string resources.
                holderView.txtProfileType.setText(userObj.isPublic()?"Public":"Private");

            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, so the group list maps to positions 1 through its size.
        if (position == 0)
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty group list still shows the profile.
        return groupListItemsList.size() + 1;
    }

    /**
     * Formats epoch milliseconds as day/month/year, using the default locale and the device's
     * default time zone.
     */
    private String getFormattedDate(long date) {
        Date date_obj = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return sdf.format(date_obj);
    }

    /**
     * Row for one group. Its click handler reads the group from the adapter's list using the
     * holder's current adapter position.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView txtGroupName;
        TextView txtTotalMembers;
        TextView txtUniqueName;
        CircularImageView imgGroupImageSearch;
        private ImageView imgPrivatepic;

        CustomViewHolder(View view) {
            super(view);

            rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
            txtGroupName = view.findViewById(R.id.txtGroupName);
            txtTotalMembers = view.findViewById(R.id.txtTotalMembers);
            txtUniqueName = view.findViewById(R.id.txtUniqueName);
            imgGroupImageSearch = view.findViewById(R.id.imgGroupImage);
            imgPrivatepic = view.findViewById(R.id.imgPrivatepic);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Subtracts one because the header takes adapter position 0, matching the
                    // offset used in onBindViewHolder.
                    int position = getAdapterPosition() - 1;
                    GroupListItems groupListItems = groupListItemsList.get(position);
                    // The database decides the route. Password-protected groups open the password
                    // screen with the group's id, name and picture, plus the password saved in
                    // preferences (empty when none). Other groups open the details screen with
                    // only the id.
                    boolean isPasswordExists =
                            databaseHandler.getGroupIsPasswordProtected(groupListItems.getGroupId());
                    String password_saved = userPreferences.getString("pref_group_password", "");

                    if (isPasswordExists) {
                        Intent intent = new Intent(context, GroupPasswordActivity.class);
                        intent.putExtra(Constants.GROUP_ID, groupListItems.getGroupId());
                        intent.putExtra(Constants.GROUP_NAME, groupListItems.getGroupName());
                        intent.putExtra(Constants.GROUP_PIC, groupListItems.getGroupPic());
                        intent.putExtra(Constants.GROUP_PASSWORD_EXISTS, true);
                        intent.putExtra(Constants.EXISTING_GROUP_PASSWORD, password_saved);
                        context.startActivity(intent);

                    } else {
                        Intent intent = new Intent(context, GroupDetailsActivity.class);
                        intent.putExtra(Constants.GROUP_ID, groupListItems.getGroupId());
                        context.startActivity(intent);
                    }

                }
            });

        }
    }

    /**
     * Holds the views of the profile header. Many of its rows are shown or hidden by
     * onBindViewHolder, so each bind sets their visibility explicitly.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView txtMemberSince ;
        private TextView txtPhone ;
        private TextView txtEmail ;
        private TextView txtGender ;
        private TextView txtBirthDate ;
        private TextView txtLocation ;
        private TextView txtAbout ;
        private LinearLayout layoutBirthDateView ;
        private LinearLayout layoutGenderView ;
        private LinearLayout layoutLocationView;
        private LinearLayout linCall;
        private LinearLayout linEmail;
        private LinearLayout lineWebsiteUrl;
        private LinearLayout lineIndustryType;
        private LinearLayout lineDicription;
        private TextView txtWebsiteUrl;
        private TextView txtIndustrytype;
        private TextView txtWebDiscription;
        private TextView txtProfileType;

        private LinearLayout linABout;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            txtMemberSince = itemView.findViewById(R.id.txtMemberSince);
            txtPhone = itemView.findViewById(R.id.txtPhone);
            txtEmail = itemView.findViewById(R.id.txtEmail);
            txtGender = itemView.findViewById(R.id.txtGender);
            txtBirthDate = itemView.findViewById(R.id.txtBirthDate);
            txtLocation = itemView.findViewById(R.id.txtLocation);
            layoutBirthDateView = itemView.findViewById(R.id.layoutBirthDateView);
            layoutGenderView = itemView.findViewById(R.id.layoutGenderView);
            layoutLocationView = (LinearLayout) itemView.findViewById(R.id.layoutLocationView);
            linCall =  itemView.findViewById(R.id.linCall);
            linEmail =  itemView.findViewById(R.id.linEmail);
            lineWebsiteUrl =  itemView.findViewById(R.id.lineWebsiteUrl);
            lineIndustryType =  itemView.findViewById(R.id.lineIndustryType);
            lineDicription =  itemView.findViewById(R.id.lineDicription);
            txtWebsiteUrl =   itemView.findViewById(R.id.txtWebsiteUrl);
            txtIndustrytype =  itemView.findViewById(R.id.txtIndustrytype);
            txtWebDiscription =  itemView.findViewById(R.id.txtWebDiscription);
            txtProfileType =  itemView.findViewById(R.id.txtProfileType);
            txtAbout=itemView.findViewById(R.id.txtAbout);
            linABout=itemView.findViewById(R.id.linABout);

        }
    }

}
