/*
 * Sets, checks or removes a group lock password, depending on the intent extras. onCreate reads
 * those extras, and getProcessToDo picks one of four modes, keeping its ordinal in processToDo,
 * and writes the prompt. The save button and the keyboard's Done action both run
 * verifyEnteredPassword. That method compares the input with the single password saved under
 * "pref_group_password" in the "user_details" preferences, so every group shares one password. On
 * success it updates the group's lock flag through DatabaseHandler, sets the result extras
 * "group_lock_status" and "groupId", and finishes.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.app.selmeren.R;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.PasswordEditText;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

public class GroupPasswordActivity extends AppCompatActivity implements View.OnClickListener,
        PasswordEditText.HandleDismissingKeyboard {

    private Button btnSave;
    private TextView txtGroupName;
    private PasswordEditText edtTxtGroupPassword;
    private SharedPreferences userPreferences;
    private DatabaseHandler databaseHandler;
    private Context context;
    private Tracker mTracker;

    /**
     * Stored and compared only by ordinal, through processToDo.
     */
    private enum PASSWORD_PROCESS {
        SET_NEW_PASSWORD,
        SET_EXISTING_PASSWORD,
        VERIFY_PASSWORD,
        REMOVE_PASSWORD
    }

    /**
     * Defaults to 0 when the extra is absent; in remove mode 0 unlocks every group instead of one.
     */
    private long groupId;
    private String groupName;
    private String groupPic;
    private int processToDo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_password);

        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        try {
            databaseHandler = DatabaseHandler.getInstance(context);
            userPreferences = context.getSharedPreferences("user_details",
                    Context.MODE_PRIVATE);

            Intent intent = getIntent();
            boolean isArrivedFromSettings = intent.getBooleanExtra(Constants.IS_ARRIVED_FROM_SETTINGS, false);
            String existingGroupPassword = intent.getStringExtra(Constants.EXISTING_GROUP_PASSWORD);
            boolean isGroupPasswordRemove = intent.getBooleanExtra(Constants.GROUP_PASSWORD_REMOVE, false);
            boolean isPasswordExist = intent.getBooleanExtra(Constants.GROUP_PASSWORD_EXISTS, false);


            txtGroupName = findViewById(R.id.txtGroupName);
            edtTxtGroupPassword = findViewById(R.id.edtTxtGroupPassword);
            edtTxtGroupPassword.requestFocus();
            // Dismissing the keyboard calls dismissKeyboard, which closes this screen.
            edtTxtGroupPassword.setHandleDismissingKeyboard(this);
            btnSave = findViewById(R.id.btnSave);
            groupId = intent.getLongExtra(Constants.GROUP_ID, 0);
            groupName = intent.getStringExtra(Constants.GROUP_NAME);
            groupPic = intent.getStringExtra(Constants.GROUP_PIC);

            processToDo = getProcessToDo(isArrivedFromSettings, existingGroupPassword,
                    isPasswordExist, isGroupPasswordRemove);


            btnSave.setOnClickListener(this);
            edtTxtGroupPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done submits the password just like the save button; returning false leaves
                    // the editor's default handling in place.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        verifyEnteredPassword();
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Decision order: from settings it picks new or remove, depending only on whether an existing
     * password was passed. Otherwise: no existing password gives new, then the remove flag gives
     * remove, then the exists flag gives verify, else set-existing. Example: not from settings, a
     * password passed, remove false, exists true gives VERIFY_PASSWORD.
     */
    private int getProcessToDo(boolean isArrivedFromSettings, String existingGroupPassword,
                               boolean isPasswordExist, boolean isGroupPasswordRemove) {
        if (isArrivedFromSettings) {
            // The passed password is only checked for null; input is always compared with the
            // stored preference, never with this extra.
            if (existingGroupPassword == null) {
                txtGroupName.setText(getString(R.string.enter_password_to_enable_group_lock));
                return PASSWORD_PROCESS.SET_NEW_PASSWORD.ordinal();
            } else {
                txtGroupName.setText(getString(R.string.enter_password_to_disable_group_lock));
                return PASSWORD_PROCESS.REMOVE_PASSWORD.ordinal();
            }
        }

        if (existingGroupPassword == null) {
            txtGroupName.setText(String.format(getString(R.string.string_set_password), groupName));
            return PASSWORD_PROCESS.SET_NEW_PASSWORD.ordinal();
        }

        if (isGroupPasswordRemove) {
            txtGroupName.setText(String.format(getString(R.string.string_remove_password), groupName));
            return PASSWORD_PROCESS.REMOVE_PASSWORD.ordinal();
        }

        if (isPasswordExist) {
            txtGroupName.setText(String.format(getString(R.string.string_enter_password), groupName));
            return PASSWORD_PROCESS.VERIFY_PASSWORD.ordinal();
        } else {
            txtGroupName.setText(String.format(getString(R.string.string_set_existing_password), groupName));
            return PASSWORD_PROCESS.SET_EXISTING_PASSWORD.ordinal();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSave) verifyEnteredPassword();
    }

    private void verifyEnteredPassword() {
        SharedPreferences.Editor userEditor = userPreferences.edit();

        String enteredPassword = edtTxtGroupPassword.getText().toString();
        String storedPassword = userPreferences.getString("pref_group_password", "");

        // Empty input is rejected only when setting a new password; the other modes compare it
        // with the stored value.
        if (processToDo == PASSWORD_PROCESS.SET_NEW_PASSWORD.ordinal() && enteredPassword.isEmpty()) {
            showErrorAlertDialog(context, getString(R.string.please_enter_valid_password));
        } else if (processToDo == PASSWORD_PROCESS.SET_NEW_PASSWORD.ordinal()) {
            // finish() only schedules closing, so the password put below is still applied at the
            // end of this method.
            databaseHandler.setGroupPassword(groupId, true);
            setIntentResult("lock");
            finish();
            Toast.makeText(this, getString(R.string.password_enabled), Toast.LENGTH_SHORT).show();
            userEditor.putString("pref_group_password", enteredPassword);
        } else if (processToDo == PASSWORD_PROCESS.SET_EXISTING_PASSWORD.ordinal()) {
            // Locks this group with the password already saved, which must be typed correctly; the
            // stored value is not changed.
            if (enteredPassword.equals(storedPassword)) {
                databaseHandler.setGroupPassword(groupId, true);
                setIntentResult("lock");
                finish();
            } else {
                showErrorAlertDialog(context, getString(R.string.please_enter_valid_password));
            }
        } else if (processToDo == PASSWORD_PROCESS.VERIFY_PASSWORD.ordinal()) {
            if (enteredPassword.equals(storedPassword)) {
                // A correct password opens the group's chat screen in place of this one.
                finish();
                ChatListActivity1.startActivity(context, groupId, groupName, groupPic, -1L);
            } else {
                showErrorAlertDialog(context, getString(R.string.please_enter_valid_password));
            }
        } else if (processToDo == PASSWORD_PROCESS.REMOVE_PASSWORD.ordinal()) {
            if (enteredPassword.equals(storedPassword)) {
                // groupId 0 unlocks all groups, clears the stored password and returns
                // "unlockAll". Any other id unlocks only that group and keeps the password.
                if (groupId == 0) {
                    databaseHandler.removeAllGroupPasswords();
                    userEditor.putString("pref_group_password", "");
                    edtTxtGroupPassword.setText("");
                    Toast.makeText(this, getString(R.string.password_disabled), Toast.LENGTH_SHORT).show();
                    setIntentResult("unlockAll");
                } else {
                    databaseHandler.setGroupPassword(groupId, false);
                    setIntentResult("unlock");
                }
                finish();
            } else {
                showErrorAlertDialog(context, getString(R.string.please_enter_valid_password));
            }
        }

        // Runs on every path; when no branch put a value, applying the editor changes nothing.
        userEditor.apply();
    }

    /**
     * Callers read "group_lock_status" ("lock", "unlock" or "unlockAll") together with "groupId".
     */
    private void setIntentResult(String lockStatus) {
        Intent intent = new Intent();
        intent.putExtra("group_lock_status", lockStatus);
        intent.putExtra("groupId", groupId);
        setResult(RESULT_OK, intent);
    }


    /**
     * Pressing the dialog's button clears the field so the user types the password again.
     */
    public void showErrorAlertDialog(Context context, String errorMsg) {
        AlertDialogUtils.showAlertDialogWithSingleButton(context, errorMsg, new AlertDialogUtils.SingleListener() {
            @Override
            public void onButtonClick(DialogInterface dialog) {
                edtTxtGroupPassword.setText("");
                dialog.dismiss();
            }
        });
    }

    @Override
    public void dismissKeyboard() {
        // Closes without setting a result.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // As in the gallery screen, the close hook runs only when the app as a whole is in the
            // background.
            if (CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.closeAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());

            if (!CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.openAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
