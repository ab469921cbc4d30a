/*
 * Fragment listing the tasks the current user assigned within the group given by
 * TaskManagerAllActivity.groupID(). onCreateView builds an empty task list and an
 * AssignedTaskAdapter over it and a create-time list. Both lists are shared by reference with the
 * adapter and are only cleared and refilled, never replaced. getPendingTask posts an encrypted
 * request on each resume and each time the fragment becomes visible. On a success status it
 * rebuilds the task list, the header list and the empty-state view, then notifies the adapter.
 * Failures show an alert or a toast.
 */
package com.app.selmeren.activities.TASK_MANAGER;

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
import android.content.Context;

public class AllTaskFragment extends Fragment {

    private Context context;
    private RecyclerView rvAllTaskFragment;
    private AssignedTaskAdapter assignedTaskAdapter;
    private List<AssignedTaskModel> lstassignedTaskModels;
    /**
     * Header label for each position, aligned index for index with lstassignedTaskModels. It holds
     * the create time for the first task with that time and "" for later ones; the adapter reads
     * it by position.
     */
    private List<String> lstcreateTime = new ArrayList<>();
    /**
     * Raw create times from the last response, in response order; used only to derive
     * lstcreateTime.
     */
    private List<String> lstBackendCreateTime = new ArrayList<>();
    private SharedPreferences userPreferences;
    /**
     * The user id is -1 when nothing is stored. The group id comes from a static call on
     * TaskManagerAllActivity when the view is created and is not refreshed afterwards.
     */
    private long myUserId, myGroupId;
    private TextView tvEMptyArrayMsgAssignedTaskFragment;
    private LinearLayout linEMptyArrayMsgAssignedTaskFragment;


    public AllTaskFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_all_task, container, false);

        rvAllTaskFragment = v.findViewById(R.id.rvAllTaskFragment);
        linEMptyArrayMsgAssignedTaskFragment = v.findViewById(R.id.linEMptyArrayMsgAssignedTaskFragment);
        tvEMptyArrayMsgAssignedTaskFragment = v.findViewById(R.id.tvEMptyArrayMsgAssignedTaskFragment);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvAllTaskFragment.setLayoutManager(mLayoutManager);

        lstassignedTaskModels = new ArrayList<>();

        // The adapter keeps these same list objects, which is why the response handler changes
        // them in place.
        assignedTaskAdapter = new AssignedTaskAdapter(getContext(), lstassignedTaskModels, lstcreateTime);
        rvAllTaskFragment.setAdapter(assignedTaskAdapter);

        userPreferences = getActivity().getSharedPreferences("user_details", getActivity().MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1);
        myGroupId = TaskManagerAllActivity.groupID();


        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached, and the activity check skips the
        // request then. Requests for visibility pass true for progress, unlike onResume.
        if (isVisibleToUser && getActivity() != null){
            getPendingTask(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with progress false, so becoming visible and resuming can each fire
        // a request.
        getPendingTask(false);
    }

    private void getPendingTask(final boolean progress){
        final String strTaskCompleteUrl = Constants.GET_ASSIGNED_TASK;
        String encryptedString = null;

        // The parameters go in as a one-element list of maps, which CommonUtils.getJsonData turns
        // into the text that is encrypted.
        List<HashMap<String, String>> listForComment = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();

        // The current user's id is sent as assignedBy, both values as strings.
        params.put("assignedBy",String.valueOf(myUserId));
        params.put("groupID",String.valueOf(myGroupId));

        listForComment.add(params);
        String getParamListA = CommonUtils.getJsonData(listForComment);

        try {
            //encrypt the request parameters
            encryptedString = Encryption.encrypt(getParamListA);

        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(getActivity(), strTaskCompleteUrl,
                Encryption.getDataInKeyValuPair(encryptedString),
                progress, new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject responseObj) {
                        try {
                            // Only a "success" status changes anything. A response with another
                            // status, or with none, leaves the current rows and the empty-state
                            // view untouched.
                            if (responseObj.has("status")){
                                if (responseObj.get("status").equals("success")){
                                    // All three lists are cleared together so they stay the same
                                    // length. Leftover entries would shift headers against tasks.
                                    lstassignedTaskModels.clear();
                                    lstBackendCreateTime.clear();
                                    lstcreateTime.clear();
                                    JSONArray jsonArray = responseObj.getJSONArray("task");
                                    // An empty array shows the empty-state message. The lists stay
                                    // cleared and notifyDataSetChanged below still runs, so
                                    // earlier rows disappear.
                                    if (jsonArray.length() > 0){
                                        linEMptyArrayMsgAssignedTaskFragment.setVisibility(View.GONE);
                                        for (int i=0; i<jsonArray.length(); i++){
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            // getString throws if any key is missing. The catch
                                            // then shows a toast and notifyDataSetChanged is
                                            // skipped, with the lists holding only the entries
                                            // parsed so far.
                                            String strAssignedTaskName = jsonObject.getString("task");
                                            String strAssignedTaskDescription = jsonObject.getString("taskDescription");
                                            String strAssignedTaskId = jsonObject.getString("taskID");
                                            String strAssignedTaskStartDate = jsonObject.getString("startDate");
                                            String strAssignedTaskEndDate = jsonObject.getString("endDate");
                                            String strAssignedPriority = jsonObject.getString("priority");
                                            String strAssignedUserPic = jsonObject.getString("pic");
                                            String strAssignedUserName = jsonObject.getString("name");
                                            String strAssignedCurrentStatus = jsonObject.getString("currentTaskStatus");
                                            String fomatedTaskStartDate = jsonObject.getString("formatedStartDate");
                                            String fomatedTaskEndDate = jsonObject.getString("formatedEndDate");
                                            String strAssignedTo = jsonObject.getString("assignedTo");
                                            String strCreateDate = jsonObject.getString("createTime");
                                            String strPhotoVisibility = jsonObject.getString("profilePhotoVisibility");

                                            // Kept in the same order as the tasks so header
                                            // positions match task positions.
                                            lstBackendCreateTime.add(strCreateDate);

                                            lstassignedTaskModels.add(new AssignedTaskModel(strAssignedTaskStartDate, strAssignedTaskEndDate, strAssignedTaskName,strAssignedTaskDescription,strAssignedTaskId, strAssignedPriority, strAssignedUserPic,
                                                    strAssignedUserName,strAssignedCurrentStatus, myGroupId, myUserId, fomatedTaskStartDate, fomatedTaskEndDate, strAssignedTo, strCreateDate, strPhotoVisibility));

                                        }

                                    }else {
                                        linEMptyArrayMsgAssignedTaskFragment.setVisibility(View.VISIBLE);
                                        tvEMptyArrayMsgAssignedTaskFragment.setText("Assigned task will appear here");
                                    }

                                    // only the first task of each create time shows the date header
                                    for (String strCreatedTime:lstBackendCreateTime){
                                        // Example: create times "a", "a", "b", "a" give "a", "",
                                        // "b", "". The check is against every earlier entry, so a
                                        // repeat that is not adjacent is blanked too.
                                        if(lstcreateTime.contains(strCreatedTime)){
                                            lstcreateTime.add("");
                                        } else{
                                            lstcreateTime.add(strCreatedTime);
                                        }
                                    }

                                    // Notified once, after both lists are complete, because
                                    // onBindViewHolder reads both at the same position.
                                    assignedTaskAdapter.notifyDataSetChanged();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailResponseError(JSONObject responseObj) {
                        try {
                            // Shows the server's "reason" text; if that key is absent, the toast
                            // shows the exception message instead.
                            CommonUtils.showErrorAlertDialog(getContext(), responseObj.getString("reason"));
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        error.printStackTrace();
                        // A response can arrive after the fragment is detached, when getContext()
                        // is null, and the toast is skipped then.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), ""+error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNetworkError(String errorMessage) {
                        if (getContext() == null) {
                            return;
                        }
                        CommonUtils.showErrorAlertDialog(getContext(), errorMessage);
                    }
                });
    }
}
