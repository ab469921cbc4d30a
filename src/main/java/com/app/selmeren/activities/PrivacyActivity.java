/*
 * Lets the user choose who sees their last seen, profile photo and about, and pushes each choice
 * to the server. Each of the three rows opens a fresh dialog built from one radio button layout,
 * preselected from the row's current label. Picking a button writes its text to the
 * "MySharedPrefPrivacy" file, updates the label and calls one of three send methods. The send
 * methods share one request shape: a userID from "user_details" and a status code of "0", "2" or
 * "1". That request is turned into JSON, passed through Encryption and posted with
 * WebServices.callPostAPI. All three send methods reassign the sharedPreferences field to
 * "user_details", while the editor used for saving choices stays bound to the privacy file.
 */
package com.app.selmeren.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

import org.json.JSONObject;

public class PrivacyActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout linLastSeenPrivacyActivity;
    private TextView tvlastSeenPrivacyActivity;
    private LinearLayout linProfilePhotoPrivacyActivity;
    private TextView tvProfilePhotoPrivacyActivity;
    /**
     * Current last-seen text. Each time its dialog opens it is refreshed from the label, not from
     * preferences.
     */
    private String strPrivacyLastSeen;
    /**
     * Points at "MySharedPrefPrivacy" after onCreate, but each send method reassigns it to
     * "user_details". The editor that saves choices was taken from the privacy file before any
     * such reassignment.
     */
    private SharedPreferences sharedPreferences;
    private String strPrivacyProfilePic;
    private LinearLayout linAboutPrivacyActivity;
    private TextView tvAboutPrivacyActivity;
    private String strABout;
    /**
     * Boxed id filled from "pref_user_id" by each send method, -1 when nothing is stored.
     */
    private Long myUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        toolbar = findViewById(R.id.toolbar);
        linLastSeenPrivacyActivity = findViewById(R.id.linLastSeenPrivacyActivity);
        linProfilePhotoPrivacyActivity = findViewById(R.id.linProfilePhotoPrivacyActivity);
        linAboutPrivacyActivity = findViewById(R.id.linAboutPrivacyActivity);
        tvProfilePhotoPrivacyActivity = findViewById(R.id.tvProfilePhotoPrivacyActivity);
        tvlastSeenPrivacyActivity = findViewById(R.id.tvlastSeenPrivacyActivity);
        tvAboutPrivacyActivity = findViewById(R.id.tvAboutPrivacyActivity);


        setUpToolbar(toolbar);

        sharedPreferences = getSharedPreferences("MySharedPrefPrivacy", MODE_PRIVATE);
        // One editor is shared by all three dialog listeners. Each apply() writes only the key put
        // just before it.
        SharedPreferences.Editor myEdit = sharedPreferences.edit();

        // A missing or empty stored value is shown as "Everyone", which the send methods also map
        // to status "0".
        strPrivacyLastSeen = sharedPreferences.getString(Constants.PRIVACY_POLICY_LAST_SEEN, "");
        if (strPrivacyLastSeen.equals("")) {
            strPrivacyLastSeen = "Everyone";
        }
        tvlastSeenPrivacyActivity.setText(strPrivacyLastSeen);

        strPrivacyProfilePic = sharedPreferences.getString(Constants.PRIVACY_POLICY_PROFILE_PIC, "");
        if (strPrivacyProfilePic.equals("")) {
            strPrivacyProfilePic = "Everyone";
        }
        tvProfilePhotoPrivacyActivity.setText(strPrivacyProfilePic);


        strABout = sharedPreferences.getString(Constants.PRIVACY_POLICY_ABOUT_SEEN, "");
        if (strABout.equals("")) {
            strABout = "Everyone";
        }
        tvAboutPrivacyActivity.setText(strABout);


        // Each tap builds a new Dialog from the same layout. The three row handlers differ only in
        // headline, preference key, label and send method.
        linProfilePhotoPrivacyActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(PrivacyActivity.this);
                dialog.setContentView(R.layout.last_seen_privacy_custom_dialog);
                final RadioGroup rdLastSeenGroup = dialog.findViewById(R.id.rdLastSeenGroup);
                TextView tvHeadline = dialog.findViewById(R.id.tvHeadline);
                tvHeadline.setText("Profile photo");

                // Preselection comes from the label text rather than preferences, so it reflects
                // the latest choice in this screen.
                strPrivacyProfilePic = tvProfilePhotoPrivacyActivity.getText().toString();

                // "Everyone", "MyContacts" and "Nobody" select the matching buttons; any other
                // text falls back to the Everyone button.
                if (strPrivacyProfilePic.equals("Everyone")) {
                    rdLastSeenGroup.check(R.id.rdEveryone);
                } else if (strPrivacyProfilePic.equals("MyContacts")) {
                    rdLastSeenGroup.check(R.id.rdContacts);
                } else if (strPrivacyProfilePic.equals("Nobody")) {
                    rdLastSeenGroup.check(R.id.rdNobody);
                } else {
                    rdLastSeenGroup.check(R.id.rdEveryone);
                }

                // The listener is attached after check(), so the preselection above does not
                // trigger it. Only a later change by the user saves and sends.
                rdLastSeenGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @SuppressLint("ResourceType")
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // A cleared group reports -1, and an id with no button yields null; both
                        // guards skip saving in those cases.
                        RadioButton btn = radioGroup.findViewById(i);
                        if (btn != null) {
                            if (i > -1) {
                                // The button's visible text is what gets stored, shown and sent.
                                // The status mapping in the send methods therefore depends on
                                // these exact texts.
                                String rdButton = btn.getText().toString();
                                myEdit.putString(Constants.PRIVACY_POLICY_PROFILE_PIC, rdButton);
                                myEdit.apply();
                                dialog.dismiss();

                                tvProfilePhotoPrivacyActivity.setText(rdButton);


                                // Runs after the local save and label update, so both have changed
                                // even if the request later fails.
                                changeProfilePic(rdButton);


                            }
                        }
                    }
                });

                dialog.show();

            }
        });

        linLastSeenPrivacyActivity.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(PrivacyActivity.this);
                dialog.setContentView(R.layout.last_seen_privacy_custom_dialog);
                final RadioGroup rdLastSeenGroup = dialog.findViewById(R.id.rdLastSeenGroup);

                TextView tvHeadline = dialog.findViewById(R.id.tvHeadline);
                // Same flow as the profile photo row, but it stores under
                // PRIVACY_POLICY_LAST_SEEN, updates the last-seen label and sends through
                // changeLastSeen.
                tvHeadline.setText("Last seen");

                strPrivacyLastSeen = tvlastSeenPrivacyActivity.getText().toString();


                if (strPrivacyLastSeen.equals("Everyone")) {
                    rdLastSeenGroup.check(R.id.rdEveryone);
                } else if (strPrivacyLastSeen.equals("MyContacts")) {
                    rdLastSeenGroup.check(R.id.rdContacts);
                } else if (strPrivacyLastSeen.equals("Nobody")) {
                    rdLastSeenGroup.check(R.id.rdNobody);
                } else {
                    rdLastSeenGroup.check(R.id.rdEveryone);
                }


                rdLastSeenGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @SuppressLint("ResourceType")
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        RadioButton btn = radioGroup.findViewById(i);
                        if (btn != null) {
                            if (i > -1) {
                                String rdButton = btn.getText().toString();
                                myEdit.putString(Constants.PRIVACY_POLICY_LAST_SEEN, rdButton);
                                myEdit.apply();
                                dialog.dismiss();
                                tvlastSeenPrivacyActivity.setText(rdButton);


                                changeLastSeen(rdButton);
                            }
                        }
                    }
                });

                dialog.show();
            }
        });


        linAboutPrivacyActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(PrivacyActivity.this);
                dialog.setContentView(R.layout.last_seen_privacy_custom_dialog);
                final RadioGroup rdLastSeenGroup = dialog.findViewById(R.id.rdLastSeenGroup);

                TextView tvHeadline = dialog.findViewById(R.id.tvHeadline);
                // Same flow again for About, storing under PRIVACY_POLICY_ABOUT_SEEN and sending
                // through aboutLastseen.
                tvHeadline.setText("About");

                strABout = tvAboutPrivacyActivity.getText().toString();

                if (strABout.equals("Everyone")) {
                    rdLastSeenGroup.check(R.id.rdEveryone);
                } else if (strABout.equals("MyContacts")) {
                    rdLastSeenGroup.check(R.id.rdContacts);
                } else if (strABout.equals("Nobody")) {
                    rdLastSeenGroup.check(R.id.rdNobody);
                } else {
                    rdLastSeenGroup.check(R.id.rdEveryone);
                }


                rdLastSeenGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @SuppressLint("ResourceType")
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        RadioButton btn = radioGroup.findViewById(i);
                        if (btn != null) {
                            if (i > -1) {
                                String rdButton = btn.getText().toString();
                                myEdit.putString(Constants.PRIVACY_POLICY_ABOUT_SEEN, rdButton);
                                myEdit.apply();
                                dialog.dismiss();
                                tvAboutPrivacyActivity.setText(rdButton);


                                aboutLastseen(rdButton);
                            }
                        }
                    }
                });

                dialog.show();
            }
        });


    }

    /**
     * Sends the About visibility to CHANGE_PROFILE_STATUS_VISIBILITY. It is the only send method
     * whose text comparisons ignore case.
     */
    private void aboutLastseen(String rdButton) {
        String url = Constants.CHANGE_PROFILE_STATUS_VISIBILITY;
        // Switches the shared field to the user details file to read the id. The privacy editor
        // taken in onCreate is unaffected.
        sharedPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        myUserId = sharedPreferences.getLong("pref_user_id", -1);


        List<HashMap<String, String>> params = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", String.valueOf(myUserId));
        // Text-to-status mapping: "Everyone" gives "0" and "MyContacts" gives "2". Anything else,
        // e.g. "Nobody", gives "1".
        if (rdButton.equalsIgnoreCase("Everyone")) {
            map.put("status", "0");
        } else if (rdButton.equalsIgnoreCase("MyContacts")) {
            map.put("status", "2");
        } else {
            map.put("status", "1");
        }
        params.add(map);


        // The single map is wrapped in a list for CommonUtils.getJsonData. The resulting string is
        // what Encryption.encrypt receives.
        String data = CommonUtils.getJsonData(params);
        String postKey = null;
        try {
            postKey = Encryption.encrypt(data);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The value from Encryption.getDataInKeyValuPair is the request body. On success the
        // screen stays as it is, since the label was already updated before the call.
        WebServices.callPostAPI(this, url, Encryption.getDataInKeyValuPair(postKey), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    if (response.has("status")) {
                        String status = response.get("status").toString();
                        if (status.equals("success")) {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PrivacyActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject errorResponse) {
                try {
                    // Shows the response's "reason" field in an alert. If that field is absent,
                    // getString throws and the exception message is toasted instead.
                    CommonUtils.showErrorAlertDialog(PrivacyActivity.this, errorResponse.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PrivacyActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // Volley failures are only logged and toasted. The stored choice and the label
                // keep the new value.
                error.printStackTrace();
                Toast.makeText(PrivacyActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String strMessage) {
                // Network problems reported by WebServices are shown as an alert with the given
                // message.
                CommonUtils.showErrorAlertDialog(PrivacyActivity.this, strMessage);
            }
        });
    }

    /**
     * Configures the toolbar only when the layout provides one. Any exception during setup is
     * logged and passed to CommonUtils.setErrorMessage, so onCreate carries on.
     */
    private void setUpToolbar(Toolbar toolbar) {

        if (toolbar != null) {
            try {
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setTitle("Privacy");
                toolbar.setBackgroundResource(R.color.colorPrimary);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                // Installed as the action bar after its title and icon are set. The navigation
                // click listener is attached afterwards and goes back.
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }

        }
    }

    /**
     * Sends the last-seen choice to CHANGE_LAST_SEEN. Request building and callbacks match
     * aboutLastseen, but text matching here is case-sensitive.
     */
    private void changeLastSeen(String lastSeen_val) {

        String url = Constants.CHANGE_LAST_SEEN;
        sharedPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // Read on every call rather than cached, so each request uses the id stored at that
        // moment.
        myUserId = sharedPreferences.getLong("pref_user_id", -1);


        List<HashMap<String, String>> params = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", String.valueOf(myUserId));
        // Case-sensitive, so "everyone" would not match and would be sent as status "1", the same
        // as "Nobody".
        if (lastSeen_val.equals("Everyone")) {
            map.put("status", "0");
        } else if (lastSeen_val.equals("MyContacts")) {
            map.put("status", "2");
        } else {
            map.put("status", "1");
        }
        params.add(map);


        // The same list-of-one-map shape as the other send methods, so the server receives one
        // object per request.
        String data = CommonUtils.getJsonData(params);
        String postKey = null;
        try {
            postKey = Encryption.encrypt(data);
        } catch (IOException e) {
            e.printStackTrace();
        }


        WebServices.callPostAPI(this, url, Encryption.getDataInKeyValuPair(postKey), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    if (response.has("status")) {
                        String status = response.get("status").toString();
                        if (status.equals("success")) {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PrivacyActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject errorResponse) {
                try {
                    CommonUtils.showErrorAlertDialog(PrivacyActivity.this, errorResponse.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PrivacyActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(PrivacyActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String strMessage) {
                CommonUtils.showErrorAlertDialog(PrivacyActivity.this, strMessage);
            }
        });
    }

    /**
     * Sends the profile photo choice to CHANGE_PROFILE_PIC_PRIVACY. Request building, the
     * case-sensitive status mapping and the callbacks match changeLastSeen.
     */
    private void changeProfilePic(String profileDp_val) {
        String url = Constants.CHANGE_PROFILE_PIC_PRIVACY;
        sharedPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        myUserId = sharedPreferences.getLong("pref_user_id", -1);


        List<HashMap<String, String>> params = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", String.valueOf(myUserId));
        // E.g. choosing "MyContacts" sends status "2", and choosing "Nobody" falls through to "1".
        if (profileDp_val.equals("Everyone")) {
            map.put("status", "0");
        } else if (profileDp_val.equals("MyContacts")) {
            map.put("status", "2");
        } else {
            map.put("status", "1");
        }
        params.add(map);


        String data = CommonUtils.getJsonData(params);
        String postKey = null;
        try {
            postKey = Encryption.encrypt(data);
        } catch (IOException e) {
            e.printStackTrace();
        }


        WebServices.callPostAPI(this, url, Encryption.getDataInKeyValuPair(postKey), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    if (response.has("status")) {
                        String status = response.get("status").toString();
                        if (status.equals("success")) {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PrivacyActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject errorResponse) {
                try {
                    // The same alert-then-toast handling as the other two send methods. A failure
                    // here does not restore the previous label.
                    CommonUtils.showErrorAlertDialog(PrivacyActivity.this, errorResponse.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PrivacyActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(PrivacyActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String strMessage) {
                CommonUtils.showErrorAlertDialog(PrivacyActivity.this, strMessage);
            }
        });
    }
}
