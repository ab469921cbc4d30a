/*
 * Shows the members of one group as checkable rows, lets the user mark who is present, and posts
 * those marks to the server. onCreate reads groupId, groupName, editValue and a JSON list of
 * earlier attendance from the intent, then StudentList fetches the members. The response becomes
 * userModel, the state shared by the row callbacks, the select-all menu, the search filter and
 * both submit paths. Earlier records are merged in by user ID, so an edit starts from the saved
 * marks. After confirmation, the submit button calls EditAttendance when editValue is set and
 * SubmitAttendance otherwise.
 */
package com.app.selmeren.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeAttendanceActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private Context context;
    private SharedPreferences userPreferences;
    /**
     * Logged-in user's ID from the "user_details" preferences, or -1 when none is stored; it is
     * sent as userID in every request.
     */
    private long myUserId;
    /**
     * Holds the fetched members; each Data entry's selected flag is the present mark that the
     * submit methods send as attendanceStatus.
     */
    private UserModel userModel = new UserModel();
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private UserListAdapter recyclerViewAdapter;
    private long groupId;
    public Dialog progressDialog;
    private Tracker mTracker;
    private boolean booleanSelectAll;
    private FloatingActionButton attendanceSubmit;
    /**
     * Direction of the next select-all tap: true means the next tap clears every mark, false means
     * it sets every mark. StudentList sets its first value from the server's present count.
     */
    private boolean deselect = false;
    private TextView txtNoResult;
    private SearchView searchView;
    private Toolbar toolbar;
    private String groupName;
    /**
     * When true, the confirmed submit goes to the edit endpoint with dates and attendance IDs
     * instead of creating new records.
     */
    private boolean editValue;

    /**
     * Earlier attendance records from the "exsistingList" intent extra; StudentList reads them
     * only to restore each member's status, ID and date.
     */
    private List<absentList> exsistingList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_attendance);

        context = TakeAttendanceActivity.this;

        mTracker = CommonUtils.obtainTrackerObject(context);
        setToolBar();

        userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1);

        recyclerView = findViewById(R.id.student_list_recycler);
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        attendanceSubmit = findViewById(R.id.btnSubmitAttendance);
        txtNoResult = findViewById(R.id.txtNoResult);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getLong("groupId");
            groupName = bundle.getString("groupName");
            editValue = bundle.getBoolean("editValue");

        }
        Type exsistingAttendance = new TypeToken<List<absentList>>() {
        }.getType();
        String exsistingattendance = getIntent().getStringExtra("exsistingList");

        // Gson needs the TypeToken so that the generic List element type survives erasure and the
        // entries are built as absentList objects.
        exsistingList = GsonUtils.getInstance().fromJson(exsistingattendance, exsistingAttendance);


        attendanceSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice between edit and submit waits until the dialog's positive button is
                // pressed; cancel only dismisses it.
                AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, "Submit The Attendance ?", "OK", getString(R.string.cancel), new AlertDialogUtils.Listener() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog) {
                        dialog.dismiss();
                        if (editValue) {
                            EditAttendance();
                        } else {
                            SubmitAttendance();

                        }

                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

            }
        });

        // The member list is requested once per creation, after the views and intent values above
        // are set, because the request reads groupId and the response fills recyclerView.
        StudentList();


    }

    /**
     * Shows a non-cancelable result dialog whose OK button always finishes the activity. Only when
     * isCongratsMsg is false does it first set RESULT_OK, so the caller sees a success result
     * after a submit but not after the empty-group notice.
     */
    public void showPopUpMeaaege(String msg, boolean isCongratsMsg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_attendance, viewGroup, false);

        alertDialog.setView(dialogView);
        AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        // Because the dialog is not cancelable, back and outside taps do nothing, and OK is the
        // only way out.
        alert.setCancelable(false);

        alert.show();

        //for dynamic setting width,height for aler dialog
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().
                getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new
                WindowManager.LayoutParams();
        layoutParams.copyFrom(alert.getWindow().getAttributes());
        // Sizes the window to 80% of the display width and 30% of its height; on a 1080 by 1920
        // display that is 864 by 576 pixels.
        int dialogWindowWidth = (int) (displayWidth * 0.8f);
        int dialogWindowHeight = (int) (displayHeight * 0.3f);
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        // Attributes are copied from the shown window and then overwritten, so only width and
        // height change.
        alert.getWindow().setAttributes(layoutParams);
        Button btnOK;
        // The views are looked up after show() so that the dialog's custom layout is in place.
        btnOK = (Button) alert.findViewById(R.id.button1);
        TextView error_msg = (TextView) alert.findViewById(R.id.text1);

        error_msg.setText(msg);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCongratsMsg) {
                    Intent resultIntent = new Intent();
                    setResult(Activity.RESULT_OK, resultIntent);
                }
                finish();

            }
        });

    }


    /**
     * Sets the toolbar title to the current date, formatted as two-digit day, short month name and
     * four-digit year in the default locale. The back arrow routes through onBackPressed so that
     * an open search closes first.
     */
    private void setToolBar() {
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);
        calendar.get(Calendar.DAY_OF_MONTH);
        Date myDate = calendar.getTime();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(new SimpleDateFormat("dd MMM yyyy").format(myDate));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Set in onCreateOptionsMenu and retitled both by the select-all handler and by StudentList
     * once the member list arrives.
     */
    MenuItem selectAll;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.takeattendencestudent, menu);
        selectAll = menu.findItem(R.id.selectAll);

        // Search setup is wrapped so that a failure is logged and reported through CommonUtils
        // while the menu is still shown.
        try {

            MenuItem searchItem = menu.findItem(R.id.Search);
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);
            // Closing the search rebuilds the adapter over the full member list; marks made while
            // filtered remain, because they live on the shared Data objects.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {

                    setUserListAdapter();
                    return false;
                }
            });
            searchView.setPadding(0, 0, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }


        return true;
    }

    /**
     * Returns true for every item. Only the select-all item changes state: it sets or clears every
     * member's flag according to deselect, flips deselect and the title, then redraws the whole
     * list.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.selectAll) {
            booleanSelectAll = true;
            if (userModel != null) {
                if (userModel.getData().size() > 0) {
                    if (deselect) {

                        for (int i = 0; i < userModel.getData().size(); i++) {
                            userModel.getData().get(i).setSelected(false);
                        }

                        selectAll.setTitle("Select All");
                        deselect = false;
                    } else {

                        for (int i = 0; i < userModel.getData().size(); i++) {

                            userModel.getData().get(i).setSelected(true);
                        }

                        selectAll.setTitle("DeSelect All");
                        deselect = true;
                    }
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            }

        }
        return true;
    }


    /**
     * Fetches the group's members. A one-entry list with userID and groupID is turned into JSON,
     * encrypted and posted. On success it sets the select-all state, parses the members, restores
     * earlier marks and installs the adapter. Parsing errors in the success path end in a toast.
     */
    private void StudentList() {
        String apiString = Constants.USER_LIST;
        List<HashMap<String, String>> paramsList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", String.valueOf(myUserId));
        params.put("groupID", String.valueOf(groupId));
        paramsList.add(params);

        String dataStringJson = CommonUtils.getJsonData(paramsList);

        String dataRequestString = null;
        try {
            dataRequestString = Encryption.encrypt(dataStringJson);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, apiString, Encryption.getDataInKeyValuPair(dataRequestString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {


                try {
                    // getInt throws when "present" is missing, so such a response goes straight to
                    // the catch and its toast without showing any list.
                    int present = response.getInt("present");

                    if (response.has("status") && response.get("status").equals("success")) {
                        if (response.has("data")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            if (jsonArray == null) {
                                return;
                            }
                            // When the present count equals the member count, everyone is already
                            // marked, so the menu offers deselect. With 12 members and present 12,
                            // the next tap clears all 12; with present 9 it offers select all.
                            if (jsonArray.length() == present) {
                                selectAll.setTitle("DeSelect All");
                                deselect = true;
                            } else {
                                selectAll.setTitle("Select All");
                                deselect = false;
                            }
                            if (jsonArray.length() > 0) {
                                Type studentListType = new TypeToken<UserModel>() {
                                }.getType();
                                // The whole response object, not only the data array, is mapped
                                // onto UserModel, whose getData() then holds the member entries.
                                userModel = GsonUtils.getInstance().fromJson(response.toString(), studentListType);

                                // restore the existing attendance state of each member
                                if (exsistingList.size() > 0) {
                                    // For each member, the first earlier record with the same
                                    // userID supplies the status, the attendanceID and the date;
                                    // the break ignores any later duplicates. Members with no
                                    // match keep the values parsed from the server.
                                    for (int i = 0; i < userModel.getData().size(); i++) {

                                        for (int j = 0; j < exsistingList.size(); j++) {
                                            if (userModel.getData().get(i).getUserID() == exsistingList.get(j).getUserID()) {
                                                userModel.getData().get(i).setSelected(exsistingList.get(j).attendanceStatus);
                                                userModel.getData().get(i).setAttendanceID(exsistingList.get(j).attendanceID);
                                                userModel.getData().get(i).setDate(exsistingList.get(j).getDate());
                                                break;
                                            }

                                        }


                                    }
                                }


                                // Tapping a row flips that member's flag in userModel and redraws
                                // every row; the position indexes userModel.data, which is the
                                // list this adapter shows.
                                recyclerViewAdapter = new UserListAdapter(context, userModel.getData(), new UserListAdapter.StudentPresent() {
                                    @Override
                                    public void sendPresernt(int position) {
                                        if (userModel.data.get(position).isSelected()) {
                                            userModel.data.get(position).setSelected(false);
                                        } else {
                                            userModel.data.get(position).setSelected(true);
                                        }

                                        recyclerViewAdapter.notifyDataSetChanged();

                                    }
                                });
                                recyclerView.setAdapter(recyclerViewAdapter);

                                txtNoResult.setVisibility(View.GONE);
                            } else {
                                txtNoResult.setVisibility(View.VISIBLE);
                                // With isCongratsMsg true, pressing OK finishes the activity
                                // without setting RESULT_OK.
                                showPopUpMeaaege("Please Add Members", true);

                            }

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TakeAttendanceActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {


                try {
                    // The server's failure reason is shown in an error dialog; if the "reason" key
                    // is missing, getString throws and a toast is shown instead.
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TakeAttendanceActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(TakeAttendanceActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String errorMsg) {
                CommonUtils.showErrorAlertDialog(TakeAttendanceActivity.this, errorMsg);
            }
        });
    }

    /**
     * Posts new attendance: one object per member with the member's ID, the group, its name, the
     * selected flag as attendanceStatus and the picture. These are wrapped with the group ID and
     * the logged-in user's ID, encrypted and sent. Success shows the popup that returns RESULT_OK.
     */
    private void SubmitAttendance() {
        String apiString = Constants.SUBMIT_ATTENDANCE;
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            for (int i = 0; i < userModel.data.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("userID", userModel.data.get(i).getUserID());
                object.put("groupID", groupId);
                object.put("groupName", groupName);
                object.put("attendanceStatus", userModel.data.get(i).isSelected);
                object.put("pic", userModel.data.get(i).getPic());
                jsonArray.put(object);
            }

            jsonObject.put("groupID", groupId);
            jsonObject.put("userID", myUserId);
            jsonObject.put("attendance", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        String dataRequestString = null;
        try {
            dataRequestString = Encryption.encrypt(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, apiString, Encryption.getDataInKeyValuPair(dataRequestString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                showPopUpMeaaege("Message Sent To All Members", false);
            }

            @Override
            public void onFailResponseError(JSONObject response) {

                try {
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // Volley errors on this path are only printed; no dialog or toast appears.
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String errorMsg) {
                CommonUtils.showErrorAlertDialog(TakeAttendanceActivity.this, errorMsg);
            }
        });
    }

    /**
     * Reformats a member's date from the "MMM dd, yyyy hh:mm:ss a" form into "yyyy-MM-dd
     * HH:mm:ss". If parsing fails, currect stays null and format throws.
     */
    private String convertDateFormat(String dateTime) {
        SimpleDateFormat inputFormat = null;
        Date currect = null;
        SimpleDateFormat outputFormat = null;
        try {
            // Input hh is a 1–12 hour read together with the AM/PM marker, and output HH is 0–23,
            // so 02:30:15 PM becomes 14:30:15. Both formats use the default locale, which also
            // decides how month abbreviations are parsed.
            inputFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
            outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            currect = inputFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputFormat.format(currect);
    }

    /**
     * Posts changed attendance. Besides the fields SubmitAttendance sends, each member carries its
     * date, converted to "yyyy-MM-dd HH:mm:ss", its name and the attendanceID. The date and ID
     * come from the earlier records that StudentList merged in.
     */
    private void EditAttendance() {
        String apiString = Constants.EDIT_ATTENDANCE;
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            for (int i = 0; i < userModel.data.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("userID", userModel.data.get(i).getUserID());
                object.put("groupID", groupId);
                object.put("groupName", groupName);
                object.put("attendanceStatus", userModel.data.get(i).isSelected);
                object.put("pic", userModel.data.get(i).getPic());
                // A conversion failure throws, and the generic catch below ends the loop and
                // returns, so nothing is sent.
                object.put("date", convertDateFormat(userModel.data.get(i).getDate()));
                object.put("name", userModel.data.get(i).getName());

                // Reads the attendanceID field directly; for a member matched to an earlier record
                // it is the value copied in StudentList.
                object.put("attendanceID", userModel.data.get(i).attendanceID);
                jsonArray.put(object);
            }

            jsonObject.put("groupID", groupId);
            jsonObject.put("userID", myUserId);
            jsonObject.put("attendance", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(TakeAttendanceActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }


        String dataRequestString = null;
        try {
            dataRequestString = Encryption.encrypt(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, apiString, Encryption.getDataInKeyValuPair(dataRequestString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                showPopUpMeaaege("Message Sent To All Members", false);
            }

            @Override
            public void onFailResponseError(JSONObject response) {

                try {
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // As in SubmitAttendance, a Volley error is only printed.
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String errorMsg) {
                CommonUtils.showErrorAlertDialog(TakeAttendanceActivity.this, errorMsg);
            }
        });
    }

    /**
     * Filters the list by a case-insensitive substring match on names. The filtered list holds the
     * same Data objects as userModel, so marks set while filtering stay on the full list. An empty
     * query changes nothing here; onQueryTextChange restores the full list when the text is
     * cleared. Returns false in every case.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!TextUtils.isEmpty(query)) {
            List<UserModel.Data> dataList = new ArrayList<UserModel.Data>();
            for (int i = 0; i < userModel.getData().size(); i++) {
                if (userModel.getData().get(i).getName().toLowerCase().contains(query.toLowerCase())) {
                    dataList.add(userModel.getData().get(i));
                }
            }

            if (dataList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                txtNoResult.setVisibility(View.GONE);
                recyclerViewAdapter = new UserListAdapter(context, dataList, new UserListAdapter.StudentPresent() {
                    @Override
                    public void sendPresernt(int position) {

                        // The position indexes the filtered list, not the full list, so the flag
                        // is flipped on dataList's entry.
                        if (dataList.get(position).isSelected()) {
                            dataList.get(position).setSelected(false);
                        } else {
                            dataList.get(position).setSelected(true);
                        }
                        // The new flag is copied to the full list's entry with the same userID, so
                        // that entry's flag matches when the filter is cleared.
                        for (int i = 0; i < userModel.getData().size(); i++) {

                            if (dataList.get(position).getUserID() == userModel.getData().get(i).getUserID()) {
                                userModel.getData().get(i).setSelected(dataList.get(position).isSelected);
                                break;
                            }

                        }

                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                });

                recyclerView.setAdapter(recyclerViewAdapter);
            } else {
                // No matching name hides the list and shows the no-result text until the query
                // changes.
                txtNoResult.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the search text restores the full list; non-empty text only filters when it is
        // submitted.
        if (TextUtils.isEmpty(newText)) {
            setUserListAdapter();
        }
        return false;
    }

    /**
     * Rebuilds the adapter over the full member list with a flip-and-redraw callback; with no
     * members it shows the no-result text instead. Used when search text is cleared or the search
     * view closes.
     */
    private void setUserListAdapter() {
        if (userModel.getData().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            txtNoResult.setVisibility(View.GONE);
            recyclerViewAdapter = new UserListAdapter(context, userModel.getData(), new UserListAdapter.StudentPresent() {
                @Override
                public void sendPresernt(int position) {
                    if (userModel.data.get(position).isSelected()) {
                        userModel.data.get(position).setSelected(false);
                    } else {
                        userModel.data.get(position).setSelected(true);
                    }

                    recyclerViewAdapter.notifyDataSetChanged();

                }
            });
            recyclerView.setAdapter(recyclerViewAdapter);

        } else {
            txtNoResult.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The first back press collapses an expanded search view; only a press with the search
     * collapsed leaves the activity.
     */
    @Override
    public void onBackPressed() {

        if (!searchView.isIconified()) {
            searchView.setIconified(true);

        } else {
            super.onBackPressed();
        }


    }

}
