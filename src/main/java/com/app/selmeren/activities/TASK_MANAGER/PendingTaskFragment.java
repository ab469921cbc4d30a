/*
 * Shows the signed-in user's pending tasks for the current group in a RecyclerView. onCreateView
 * builds the list, its adapter and the empty-message views. It also reads the user id from the
 * "user_details" preferences and the group id from TaskManagerAllActivity's static field.
 * getPendingTask posts an encrypted {assignedTo, groupID} request. onResume calls it without a
 * loader, and setUserVisibleHint calls it with one when the tab becomes visible. The success
 * handler clears and refills the one shared list in place and then notifies the adapter. It relies
 * on the views, list and adapter that onCreateView has already created.
 */
package com.app.selmeren.activities.TASK_MANAGER;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingTaskFragment extends Fragment {

    /**
     * myUserId is -1 when no "pref_user_id" is stored. myGroupId is copied once per view creation,
     * so a later change to the static group id is not seen until the view is rebuilt.
     */
    private long myUserId, myGroupId;
    private RecyclerView rvPendingTaskFragment;
    private LinearLayout linEMptyArrayMsgPendingTaskFragment;
    private TextView tvEMptyArrayMsgPendingTaskFragment;
    private SharedPreferences userPreferences;
    private PendingTaskAdapter pendingTaskAdapter;
    /**
     * The adapter is built over this exact list instance, so refreshes must clear and add to it;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<PendingTaskModel> lstpendingTaskModels;

    public PendingTaskFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pending_task, container, false);
        rvPendingTaskFragment = (RecyclerView) view.findViewById(R.id.rvPendingTaskFragment);
        linEMptyArrayMsgPendingTaskFragment = view.findViewById(R.id.linEMptyArrayMsgPendingTaskFragment);
        tvEMptyArrayMsgPendingTaskFragment = view.findViewById(R.id.tvEMptyArrayMsgPendingTaskFragment);
        rvPendingTaskFragment.setLayoutManager(new LinearLayoutManager(getContext()));
        lstpendingTaskModels = new ArrayList<>();
        pendingTaskAdapter = new PendingTaskAdapter(getContext(), lstpendingTaskModels);
        rvPendingTaskFragment.setAdapter(pendingTaskAdapter);

        userPreferences = getActivity().getSharedPreferences("user_details", Context.MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1L);
        // The static group id is set in TaskManagerAllActivity.onCreate from its intent. If that
        // intent had no group id, the value from an earlier launch stays, and it is 0 on first
        // load. The boxed Long is unboxed into the long field here.
        myGroupId = TaskManagerAllActivity.groupID();


        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getActivity() != null) {
            getPendingTask(true);


        }
    }


    @Override
    public void onResume() {
        super.onResume();


        // Refreshes without a loader each time the fragment resumes, so changes made on other
        // screens appear when the user comes back.
        getPendingTask(false);
    }

    private void getPendingTask(boolean bLoader) {

        String strUrl = Constants.GET_PENDING_TASK;

        // The request is a one-element list holding one map whose ids are sent as strings. For
        // example, user 42 in group 7 gives {"assignedTo":"42","groupID":"7"}.
        // CommonUtils.getJsonData turns it into JSON, which is then encrypted and wrapped as
        // key-value data.
        List<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("assignedTo", String.valueOf(myUserId));
        hashMap.put("groupID", String.valueOf(myGroupId));
        list.add(hashMap);
        String dataParams = CommonUtils.getJsonData(list);
        String encryptedData = null;
        // If encrypt throws IOException, the trace is printed and encryptedData stays null; the
        // post below is still made with that null value.
        try {
            encryptedData = Encryption.encrypt(dataParams);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(getActivity(), strUrl, Encryption.getDataInKeyValuPair(encryptedData), bLoader, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject responseObject) {


                try {
                    // get("status") returns an Object, and only a String equal to "success"
                    // matches. Any other status leaves the list and views as they were, with no
                    // message.
                    if (responseObject.has("status") && responseObject.get("status").equals("success")) {
                        // Clearing first makes a refresh replace old rows. If a later element
                        // fails to parse, the rows added so far stay in the list,
                        // notifyDataSetChanged is skipped and a toast shows the error.
                        lstpendingTaskModels.clear();
                        JSONArray jsonArray = responseObject.getJSONArray("task");
                        // A non-empty array hides the empty message; an empty one shows it with
                        // fixed text while the list stays empty after the clear.
                        if (jsonArray.length() > 0) {
                            linEMptyArrayMsgPendingTaskFragment.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                // Each key is read with getString, which throws JSONException when
                                // the key is missing, so one incomplete element ends the loop in
                                // the catch. "task" names both the array and each element's
                                // task-name field.
                                String strTaskName = jsonObj.getString("task");
                                String strTaskDescription = jsonObj.getString("taskDescription");
                                String strTaskID = jsonObj.getString("taskID");
                                String strstartDate = jsonObj.getString("startDate");
                                String strendDate = jsonObj.getString("endDate");
                                String strpriority = jsonObj.getString("priority");
                                String strpic = jsonObj.getString("pic");
                                String strname = jsonObj.getString("name");
                                String strcurrentTaskStatus = jsonObj.getString("currentTaskStatus");
                                String strprofilePhotoVisibility = jsonObj.getString("profilePhotoVisibility");

                                // The constructor takes the start and end dates first. Its
                                // argument order differs from the order the fields are read above,
                                // and since all ten are Strings a swap would not fail to compile.
                                lstpendingTaskModels.add(new PendingTaskModel(strstartDate, strendDate, strTaskName, strTaskDescription, strTaskID, strpriority, strpic, strname, strcurrentTaskStatus, strprofilePhotoVisibility));
                            }
                        } else {
                            linEMptyArrayMsgPendingTaskFragment.setVisibility(View.VISIBLE);
                            tvEMptyArrayMsgPendingTaskFragment.setText("Pending task will appear here");
                        }
                        // This runs after both branches, so an empty response also clears rows
                        // shown by an earlier fetch.
                        pendingTaskAdapter.notifyDataSetChanged();


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailResponseError(JSONObject responseObject) {
                // Returns early when the fragment is no longer attached, since both the dialog and
                // the toast need a context.
                if (getContext() == null) {
                    return;
                }
                try {
                    // The failure body's "reason" text is shown in a dialog; a body without that
                    // key ends in the catch and shows a toast instead.
                    CommonUtils.showErrorAlertDialog(getContext(), responseObject.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                if (getContext() == null) {
                    return;
                }
                // getMessage may be null; the "" + concatenation then shows the text "null" rather
                // than throwing.
                Toast.makeText(getContext(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String errorMsg) {
                if (getContext() == null) {
                    return;
                }
                CommonUtils.showErrorAlertDialog(getContext(), errorMsg);
            }
        });
    }
}
