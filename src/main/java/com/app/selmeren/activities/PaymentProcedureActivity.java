/*
 * Shows the three featuring plans (top 50, 20, 10) for either a group or the signed-in user's own
 * profile, and hands the chosen plan to MainActivity.getParamsFromAPI. onCreate reads the intent
 * extras and the "user_details" preferences once. It fills the header and the plan labels, and
 * binds each plan row to a fixed plan index. groupID, read in onCreate, decides both the header
 * source and the analytics screen name reported on every resume.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.selmeren.R;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

public class PaymentProcedureActivity extends AppCompatActivity {

    private LinearLayout rankingTop50,rankingTop20,rankingTop10;
    private Context context;
    /**
     * Taken from the "groupID" extra. 0, the default when the extra is absent, or any value below
     * it selects profile mode everywhere in this class.
     */
    private long groupID;
    private TextView title;
    private CircularImageView imgGroupPic;
    private SharedPreferences userPreferences;
    private String name;
    private long myUserId;
    private Tracker mTracker;
    private TextView tvFeatureFifty, tvFeatureTwenty, tvFeatureTen;
    String strProfileKey;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_procedure);
        context = PaymentProcedureActivity.this;
        //Get the tracker object
        mTracker = CommonUtils.obtainTrackerObject(context);



        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // -1 when no user id has been stored. It is passed on unchanged to getParamsFromAPI.
        myUserId = userPreferences.getLong("pref_user_id", -1);

        setToolBar();

        groupID = getIntent().getLongExtra("groupID", 0);
        String pic;
        // A positive id means a group is featured, so its name and picture come from the intent.
        // Otherwise the user's stored name and picture are used, both defaulting to "".
        if (groupID > 0) {
            name = getIntent().getStringExtra("groupname");
            pic = getIntent().getStringExtra("grouppic");

        } else {
            name = userPreferences.getString("pref_user_name", "");
            pic = userPreferences.getString("pref_user_pic", "");
        }

        title = findViewById(R.id.title);
        title.setText(name);

        imgGroupPic = findViewById(R.id.imgGroupPic);
        rankingTop50 = findViewById(R.id.Top50);
        rankingTop20 = findViewById(R.id.Top20);
        rankingTop10 = findViewById(R.id.Top10);
        tvFeatureFifty = findViewById(R.id.tvFeatureFifty);
        tvFeatureTwenty = findViewById(R.id.tvFeatureTwenty);
        tvFeatureTen = findViewById(R.id.tvFeatureTen);
        // Picasso rejects an empty path string, so an empty value is turned into null, which
        // Picasso treats as no image to load.
        Picasso.get().load(pic == null || pic.isEmpty() ? null : pic)
                .into(imgGroupPic);

        strProfileKey = getIntent().getStringExtra("Key");
        // Only the exact key "profile" selects the profile wording; any other value shows the
        // group wording.
        if(strProfileKey.equals("profile")){
            tvFeatureFifty.setText("Feature Your Profile in top 50");
            tvFeatureTwenty.setText("Feature Your Profile in top 20");
            tvFeatureTen.setText("Feature Your Profile in top 10");
        } else {
            tvFeatureFifty.setText("Feature Your Group in top 50");
            tvFeatureTwenty.setText("Feature Your Group in top 20");
            tvFeatureTen.setText("Feature Your Group in top 10");
        }


        // The rows pass plan indices 3, 2 and 1 for top 50, top 20 and top 10 respectively.
        rankingTop50.setOnClickListener(view -> goTonextPage(3));

        rankingTop20.setOnClickListener(view -> goTonextPage(2));

        rankingTop10.setOnClickListener(view -> goTonextPage(1));
    }

    /**
     * Forwards the plan index together with groupID (0 in profile mode), the stored user id and
     * the displayed name. This activity does nothing more after the tap.
     */
    private void goTonextPage(int i){
        MainActivity.getParamsFromAPI(context, i, groupID, myUserId, name);
    }

    private void setToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recomputed on each resume from groupID. groupID is set in onCreate, which runs before
        // the first onResume.
        String screenName = groupID > 0 ? "Group Featuring Payment Plan" : "Profile Featuring Payment Plan";
        CommonUtils.sendDataToAnalytics(mTracker, screenName);
    }
}
