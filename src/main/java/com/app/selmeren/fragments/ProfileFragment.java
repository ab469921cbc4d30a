package com.app.selmeren.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.PaymentProcedureActivity;
import com.app.selmeren.adapter.GroupAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile tab of DisplayGroupActivity, beside GroupFragment: the user's own public profile as a
 * card to feature. The profile ("user") and the public groups the user runs ("group", counted on
 * the card) come from GET_UER_PUBLIC_GROUP; GroupAdapter shows the card, whose Feature button
 * opens PaymentProcedureActivity with the profile plans. A successful payment closes the host.
 * Only a public profile can be featured: otherwise the tab says so and asks nothing.
 */
public class ProfileFragment extends Fragment {

    /** Request code of the payment screen, checked in onActivityResult. */
    private static final int REQUEST_FEATURE_PROFILE = 123;

    private Context context;
    private TextView no_profile_found;
    private RecyclerView recyclerView;
    private GroupAdapter recyclerViewAdapter;
    private SharedPreferences userPreferences;
    private long myUserId;
    private Tracker mTracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        //Google Analytics
        mTracker = CommonUtils.obtainTrackerObject(context);

        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        no_profile_found = v.findViewById(R.id.no_profile_found);
        recyclerView = v.findViewById(R.id.profilerecyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The same rule as FeatureActivity's profile button.
        if (userPreferences.getBoolean("pref_user_is_profile_public", false)) {
            getPublicProfileOfUser();
        } else {
            showMessage("To feature, you need to make your profile public");
        }
        return v;
    }

    //WEBSERVICE
    private void getPublicProfileOfUser() {
        JSONObject profileUserObject = new JSONObject();
        try {
            profileUserObject.put("userID", myUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (CommonUtils.isConnectionAvailable(context)) {
            String encryptedData = null;
            try {
                encryptedData = Encryption.encrypt(profileUserObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }

            WebServices.callPostAPI(context, Constants.GET_UER_PUBLIC_GROUP, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    if (response != null) {
                        handleUserObjectResponse(response);
                    }
                }

                @Override
                public void onFailResponseError(JSONObject responseError) {
                    CommonUtils.showToast(context, context.getString(R.string.somethingWentWrong));
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    CommonUtils.showToast(context, context.getString(R.string.somethingWentWrong));
                }

                @Override
                public void onNetworkError(String message) {
                    CommonUtils.showToast(context, context.getString(R.string.somethingWentWrong));
                }
            });
        } else {
            CommonUtils.showToast(context, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Builds the one card: the profile's name and picture, and the number of its public groups
     * where a group card shows its members. An answer without "user" shows that no public profile
     * was found.
     */
    private void handleUserObjectResponse(JSONObject response) {
        try {
            if (response.has("status") && !response.getString("status").equals("success")) {
                CommonUtils.showErrorAlertDialogWithActivityFinishAction(context, response.getString("reason"));
                return;
            }
            if (!response.has("user")) {
                showMessage("No public profile found");
                return;
            }
            JSONObject user = response.getJSONObject("user");
            GroupListItems profile = new GroupListItems();
            profile.setGroupName(user.getString("name"));
            profile.setGroupPic(user.optString("pic", ""));
            profile.setGroupTotalMembers(response.has("group") ? response.getJSONArray("group").length() : 0);
            List<GroupListItems> profileList = new ArrayList<>();
            profileList.add(profile);

            no_profile_found.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerViewAdapter = new GroupAdapter(getActivity(), profileList, new GroupAdapter.ClickListner() {
                @Override
                public void sendPositin(int position) {
                    // Without a groupID the payment screen features the user's own profile.
                    Intent profileIntent = new Intent(context, PaymentProcedureActivity.class);
                    profileIntent.putExtra("Key", "profile");
                    startActivityForResult(profileIntent, REQUEST_FEATURE_PROFILE);
                }
            });
            recyclerView.setAdapter(recyclerViewAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessage(String message) {
        no_profile_found.setText(message);
        no_profile_found.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    //GOOGLE ANALYTICS
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null && isVisibleToUser) {
            CommonUtils.sendDataToAnalytics(mTracker, "Feature Profile Selection Page");
        }
    }

    //CLOSE HOST SCREEN WHEN PAYMENT PROCEDURE RETURNS OK
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FEATURE_PROFILE && resultCode == Activity.RESULT_OK && getActivity() != null) {
            getActivity().finish();
        }
    }
}
