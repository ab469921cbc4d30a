/*
 * Shows the signed-in user's tasks in a RecyclerView, split into a complete tab and an incomplete
 * tab. onCreateView sets up the views and the list shared with MyTaskAdapter, and reads the user
 * id from the "user_details" preferences and the group id from TaskManagerAllActivity. A tab tap,
 * onResume and a visible hint each post an encrypted body with assignedTo and groupID to
 * Constants.GET_MY_TASK. On a "success" status, the response's array of the chosen kind refills
 * the shared list, the empty-state message is toggled and the adapter is notified. strType carries
 * the last chosen tab between these entry points, and every request path depends on the ids and
 * views that onCreateView sets.
 */
package com.app.selmeren.activities.TASK_MANAGER;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class MyTaskFragment extends Fragment {

    private RecyclerView rvMyTaskFragment;
    /**
     * The same instance is handed to MyTaskAdapter in onCreateView; each response clears and
     * refills it in place rather than assigning a new list, then notifies the adapter.
     */
    private List<MyTaskModel> lstmyTaskModels;
    private MyTaskAdapter myTaskAdapter;
    private TextView tvCompleteMyTaskFragment,tvInCompleteMyTaskFragment;
    private LinearLayout linEMptyArrayMsgMyTaskFragment;
    /**
     * Last tab tapped: "Complete", "InComplete", or null before any tap; reloads treat every value
     * other than "Complete" as the incomplete tab.
     */
    private String strType;
    private TextView tvEMptyArrayMsgMyTaskFragment;
    private SharedPreferences userPreferences;
    /**
     * Holds -1 when "pref_user_id" is absent, and that value is sent unchanged as assignedTo.
     */
    private long myUserId;
    /**
     * Read once when the view is created, so a group change elsewhere is seen only after the view
     * is rebuilt.
     */
    private long myGroupId;

    public MyTaskFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_task, container, false);

        rvMyTaskFragment = view.findViewById(R.id.rvMyTaskFragment);
        tvCompleteMyTaskFragment = view.findViewById(R.id.tvCompleteMyTaskFragment);
        tvInCompleteMyTaskFragment = view.findViewById(R.id.tvInCompleteMyTaskFragment);
        linEMptyArrayMsgMyTaskFragment = view.findViewById(R.id.linEMptyArrayMsgMyTaskFragment);
        tvEMptyArrayMsgMyTaskFragment = view.findViewById(R.id.tvEMptyArrayMsgMyTaskFragment);

        rvMyTaskFragment.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts with an empty list, so no rows show until the first successful
        // response fills it.
        lstmyTaskModels  = new ArrayList<>();
        myTaskAdapter = new MyTaskAdapter(getContext(),lstmyTaskModels);
        rvMyTaskFragment.setAdapter(myTaskAdapter);

        userPreferences = getActivity().getSharedPreferences("user_details", Context.MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1);
        myGroupId = TaskManagerAllActivity.groupID();

        tvCompleteMyTaskFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the request is made, so that a later onResume or visible hint
                // reloads this same tab.
                strType = "Complete";
                tvCompleteMyTaskFragment.setBackgroundColor(Color.parseColor("#44AEE5"));
                tvInCompleteMyTaskFragment.setBackgroundColor(Color.parseColor("#808080"));
                getCompleteTaskNew(strType);
            }
        });

        tvInCompleteMyTaskFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strType = "InComplete";
                tvInCompleteMyTaskFragment.setBackgroundColor(Color.parseColor("#44AEE5"));
                tvCompleteMyTaskFragment.setBackgroundColor(Color.parseColor("#808080"));
                getInCompleteMyTask(strType);
            }
        });

        return view;
    }

    /**
     * Posts the user and group ids and, on success, replaces the list with entries from
     * "incompleteTaskList". The type argument is never sent; it is only stored in each model
     * built.
     */
    private void getInCompleteMyTask(String type) {
        String strRequestUrl = Constants.GET_MY_TASK;
        // CommonUtils.getJsonData receives a list holding one map, e.g. assignedTo "42" and
        // groupID "7", both as strings.
        List<HashMap<String,String>> myHashMap = new ArrayList<>();
        HashMap<String,String> objHashMap = new HashMap<>();

        objHashMap.put("assignedTo", String.valueOf(myUserId));
        objHashMap.put("groupID", String.valueOf(myGroupId));
        myHashMap.add(objHashMap);

        // The JSON text is encrypted and then wrapped by getDataInKeyValuPair into the form that
        // callPostAPI posts.
        String dataString = CommonUtils.getJsonData(myHashMap);
        String strEncryptData = null;
        try {
            strEncryptData = Encryption.encrypt(dataString);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(getActivity(), strRequestUrl, Encryption.getDataInKeyValuPair(strEncryptData), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject json) {
                try {
                    // json.get returns an Object that is compared with the string, so only a
                    // status of exactly "success" passes; any other status leaves the list and
                    // screen as they were.
                    if (json.has("status") && json.get("status").equals("success")) {

                        // Cleared only after a success status, so a failed request keeps the rows
                        // already shown.
                        lstmyTaskModels.clear();

                        JSONArray mainJsonArray = new JSONArray();
                        JSONObject childJsonObject = null;
                        // getJSONArray throws if the key is missing, which lands in the catch
                        // below and shows the exception message as a toast.
                        mainJsonArray = json.getJSONArray("incompleteTaskList");

                        // An empty array shows the message view instead of hiding it; the adapter
                        // is still notified below so that old rows disappear.
                        if (mainJsonArray.length() > 0) {
                            linEMptyArrayMsgMyTaskFragment.setVisibility(View.GONE);

                            for (int i = 0; i < mainJsonArray.length(); i++) {
                                childJsonObject = mainJsonArray.getJSONObject(i);

                                // Every field is read as a string, priority and status included;
                                // any missing key throws and stops the loop.
                                String task = childJsonObject.getString("task");
                                String taskDescription = childJsonObject.getString("taskDescription");
                                String taskId = childJsonObject.getString("taskID");
                                String startDate = childJsonObject.getString("startDate");
                                String endDate = childJsonObject.getString("endDate");
                                String priority = childJsonObject.getString("priority");
                                String pic = childJsonObject.getString("pic");
                                String name = childJsonObject.getString("name");
                                String currentTaskStatus = childJsonObject.getString("currentTaskStatus");
                                String profilePhotoVisibility = childJsonObject.getString("profilePhotoVisibility");

                                // Positional order must match MyTaskModel's constructor: dates
                                // first, then name, description, id, priority, pic, user name,
                                // status, the tab type and photo visibility.
                                lstmyTaskModels.add(new MyTaskModel(startDate, endDate, task, taskDescription, taskId, priority, pic, name,currentTaskStatus, type,profilePhotoVisibility));


                            }


                        } else {
                            linEMptyArrayMsgMyTaskFragment.setVisibility(View.VISIBLE);
                            tvEMptyArrayMsgMyTaskFragment.setText("InComplete task will appeare here");
                        }

                        myTaskAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailResponseError(JSONObject json) {
                // The callback can arrive after the fragment is detached, when getContext()
                // returns null, so nothing is shown then.
                if (getContext() == null) {
                    return;
                }
                try {
                    // The error body is expected to carry a "reason"; if it is absent, getString
                    // throws and a toast with the exception message appears instead.
                    CommonUtils.showErrorAlertDialog(getContext(), json.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // The trace is printed even when the fragment is no longer attached.
                error.printStackTrace();
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String message) {
                if (getContext() == null) {
                    return;
                }
                CommonUtils.showErrorAlertDialog(getContext(), message);
            }
        });
    }

    /**
     * Sends the same request body as getInCompleteMyTask; only the array read,
     * "completedTaskList", and the empty-state text differ.
     */
    private void getCompleteTaskNew(String type) {
        String strRequestUrl = Constants.GET_MY_TASK;

        List<HashMap<String,String>> myHashMap = new ArrayList<>();
        HashMap<String,String> objHashMap = new HashMap<>();

        objHashMap.put("assignedTo", String.valueOf(myUserId));
        objHashMap.put("groupID", String.valueOf(myGroupId));
        myHashMap.add(objHashMap);

        String dataString = CommonUtils.getJsonData(myHashMap);
        String strEncryptData = null;
        try {
            strEncryptData = Encryption.encrypt(dataString);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(getActivity(), strRequestUrl, Encryption.getDataInKeyValuPair(strEncryptData), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject json) {
                try {
                    if (json.has("status") && json.get("status").equals("success")) {

                        lstmyTaskModels.clear();

                        // json.length() counts the response's top-level keys, not the tasks in the
                        // list.
                        System.out.println("Respomse lenght: " + json.length());
                        JSONArray mainJsonArray = new JSONArray();
                        JSONObject childJsonObject = null;
                        mainJsonArray = json.getJSONArray("completedTaskList");

                        if (mainJsonArray.length() > 0) {
                            linEMptyArrayMsgMyTaskFragment.setVisibility(View.GONE);

                            for (int i = 0; i < mainJsonArray.length(); i++) {
                                childJsonObject = mainJsonArray.getJSONObject(i);

                                String task = childJsonObject.getString("task");
                                String taskDescription = childJsonObject.getString("taskDescription");
                                String taskId = childJsonObject.getString("taskID");
                                String startDate = childJsonObject.getString("startDate");
                                String endDate = childJsonObject.getString("endDate");
                                String priority = childJsonObject.getString("priority");
                                String pic = childJsonObject.getString("pic");
                                String name = childJsonObject.getString("name");
                                String currentTaskStatus = childJsonObject.getString("currentTaskStatus");
                                String profilePhotoVisibility = childJsonObject.getString("profilePhotoVisibility");

                                lstmyTaskModels.add(new MyTaskModel(startDate, endDate, task, taskDescription, taskId, priority, pic, name,currentTaskStatus, type,profilePhotoVisibility));

                            }

                        } else {
                            linEMptyArrayMsgMyTaskFragment.setVisibility(View.VISIBLE);
                            tvEMptyArrayMsgMyTaskFragment.setText("Complete task will appeare here");
                        }

                        myTaskAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailResponseError(JSONObject json) {
                if (getContext() == null) {
                    return;
                }
                try {
                    CommonUtils.showErrorAlertDialog(getContext(), json.getString("reason"));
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
                Toast.makeText(getContext(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String message) {
                if (getContext() == null) {
                    return;
                }
                CommonUtils.showErrorAlertDialog(getContext(), message);
            }
        });
    }

    /**
     * Every resume reloads the list of the tab last chosen (the incomplete one until a tab is
     * tapped), and the tab colours are not reset here.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("Jordan My Task Screen called");
        if ("Complete".equals(strType)) {
            getCompleteTaskNew(strType);
        } else {
            // The literal is passed instead of strType, so models are tagged "InComplete" even
            // while strType is still null.
            getInCompleteMyTask("InComplete");
        }
    }

    /**
     * Runs in addition to onResume, so one appearance of the page can issue two identical
     * requests for the tab last chosen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The getActivity() check skips hints delivered while the fragment is not attached.
        if(isVisibleToUser && getActivity() != null){
            if ("Complete".equals(strType)) {
                getCompleteTaskNew(strType);
            } else {
                getInCompleteMyTask("InComplete");
            }
        }
    }
}
