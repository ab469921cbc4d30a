/*
 * Shows the stored user's public groups in a three-column grid and fetches them from the server
 * each time the view is created. The request body {"userID": id} is encrypted and posted through
 * WebServices.callPostAPI. The JSON reply is checked for a status and parsed with Gson into
 * GroupListItems, which then fill the grid or bring up the no-groups text. Tapping a group opens
 * PaymentProcedureActivity for a result; an OK result, like any detach of this fragment, finishes
 * the host activity.
 */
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
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends Fragment {

    private Context context;
    private TextView no_groups_found;
    private RecyclerView recyclerView;
    private GroupAdapter recyclerViewAdapter;
    private SharedPreferences userPreferences;
    private long myUserId;
    /**
     * Tracker from CommonUtils.obtainTrackerObject, used for the screen-view hit in
     * setUserVisibleHint.
     */
    private Tracker mTracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        //Google Analytics
        mTracker = CommonUtils.obtainTrackerObject(context);

        userPreferences = context.getSharedPreferences("user_details", context.MODE_PRIVATE);
        // Falls back to -1 when no user id has been stored; that value is still sent in the
        // request.
        myUserId = userPreferences.getLong("pref_user_id",-1L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group, container, false);
        no_groups_found = (TextView)v.findViewById(R.id.no_groups_found);

        //recyclerviewconnection
        recyclerView = (RecyclerView)v.findViewById(R.id.grouprecyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));

        // The request runs on every view creation, so coming back to this fragment fetches the
        // groups again.
        getPublicGroupsCreatedByUser();
        return v;
    }

    //WEBSERVICE
    private void getPublicGroupsCreatedByUser() {
        JSONObject profileUserObject = new JSONObject();
        try {
            profileUserObject.put("userID",myUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When offline, only a toast is shown and the grid keeps whatever it showed before.
        if(CommonUtils.isConnectionAvailable(context)){
            String encryptedData = null;
            try {
                encryptedData = Encryption.encrypt(profileUserObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The encrypted body is sent as the key/value form built by
            // Encryption.getDataInKeyValuPair. All three failure callbacks show the same generic
            // toast.
            WebServices.callPostAPI(context, Constants.GET_UER_PUBLIC_GROUP, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            // Errors thrown while handling the reply are swallowed here, leaving
                            // the grid as it was.
                            handleUserObjectResponse(response);
                        } catch (Exception e) {

                        }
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

    private void handleUserObjectResponse(JSONObject response) {
        try {
            // A reply without "status" is treated as success. Any other status shows the "reason"
            // text in an error dialog and returns before the grid is touched.
            if(response.has("status")){
                if (!response.getString("status").equals("success")) {
                    CommonUtils.showErrorAlertDialogWithActivityFinishAction(context, response.getString("reason"));
                    return;
                }
            }
            JSONArray groupsJsonArray = new JSONArray();
            // With no "group" array, the grid and the no-groups text are left unchanged.
            if(response.has("group")){
                groupsJsonArray = response.getJSONArray("group");

                //GSON
                Gson gson = GsonUtils.getInstance();
                Type listType = new TypeToken<List<GroupListItems>>() {}.getType();
                // Gson maps each array entry to a GroupListItems; an empty array gives size 0 and
                // shows the no-groups text.
                List<GroupListItems> groupListItemsList = gson.fromJson(groupsJsonArray.toString(), listType);
                if(groupListItemsList.size() > 0) {
                    no_groups_found.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerViewAdapter = new GroupAdapter(getActivity(), groupListItemsList, new GroupAdapter.ClickListner() {
                        @Override
                        public void sendPositin(int position) {
                            Intent profileIntent = new Intent(context, PaymentProcedureActivity.class);
                            profileIntent.putExtra("groupID", groupListItemsList.get(position).getGroupId());
                            profileIntent.putExtra("groupname", groupListItemsList.get(position).getGroupName());
                            profileIntent.putExtra("grouppic", groupListItemsList.get(position).getGroupPic());
                            profileIntent.putExtra("Key","Group");
                            startActivityForResult(profileIntent,123);
                        }
                    });
                    recyclerView.setAdapter(recyclerViewAdapter);
                } else {
                    no_groups_found.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //GOOGLE ANALYTICS
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null && isVisibleToUser) {
            CommonUtils.sendDataToAnalytics(mTracker, "Feature Groups Selection Page");
        }
    }

    //CLOSE HOST SCREEN WHEN PAYMENT PROCEDURE RETURNS OK
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 123 closes anything; a cancel or other codes leave the
        // grid open.
        if (requestCode == 123){
            if (resultCode == Activity.RESULT_OK){
                // Called directly because onDetach finishes the host activity.
                onDetach();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Finishing on detach means that removing this fragment also closes its host screen. The
        // null check covers an activity that is already gone.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

}
