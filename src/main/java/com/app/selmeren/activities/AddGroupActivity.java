/*
 * Builds a new group from a form and two asynchronous flows. A picture picked from the gallery is
 * copied into app storage, turned into upload copies by CommonUtils and uploaded. The activity
 * implements UploadFileToAWS.Listener and receives its error and completion calls.
 * uploadFilesCount and uploadCompleteFilesCount track that batch, and createGroup refuses to send
 * while a batch is open. On success onGroupCreated writes the local rows, broadcasts, sets the
 * static scrollToTop flag and opens the chat. The create button is disabled during the request and
 * re-enabled on each failure path.
 */
package com.app.selmeren.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.awsmanager.UploadFileToAWS;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.Groups;
import com.app.selmeren.model.OfflineGroupData;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * Creates a group: name, description, picture and public or private. A picture picked from the
 * gallery is uploaded to S3 at once (UploadFileToAWS, as the profile picture is); the group is then
 * sent to GROUP_CREATE as a Groups object. The server's group is stored as the user's own group
 * (admin), the group list hears "groupCreated" and the new group's chat opens.
 */
public class AddGroupActivity extends AppCompatActivity implements View.OnClickListener, UploadFileToAWS.Listener {

    /**
     * Set once a group was created here, so the group list scrolls to its top (where the new
     * group is) when it shows again.
     */
    public static boolean scrollToTop = false;

    /**
     * Ties the gallery pick started in onClick to its result in onActivityResult.
     */
    private static final int RC_PICK_GROUP_PIC = 1201;

    private Context context;
    private Tracker mTracker;
    private DatabaseHandler databaseHandler;
    /**
     * -1 when no id is stored; it is sent as the creator id and used for the local group row.
     */
    private long myUserId;

    private CircularImageView imgGroupPic;
    private EditText edtTxtGroupName;
    private EditText edtTxtGroupDesc;
    private TextView txtDescLength;
    private RadioButton radioBtnPrivate;
    private Button btnCreateGroup;
    private ProgressDialog progressDialog;

    /**
     * The uploaded picture's "_thumb" URL; empty until a picture is uploaded.
     */
    private String groupPicUrl = "";
    /**
     * Number of files in the current upload batch. A non-zero value means an upload is running,
     * which blocks createGroup.
     */
    private int uploadFilesCount = 0;
    /**
     * How many files of the batch have reported completion; reset together with uploadFilesCount
     * when the batch ends or fails.
     */
    private int uploadCompleteFilesCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        context = this;
        try {
            mTracker = CommonUtils.obtainTrackerObject(context);
            databaseHandler = DatabaseHandler.getInstance(context);
            SharedPreferences userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
            myUserId = userPreferences.getLong("pref_user_id", -1);

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.new_group));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            imgGroupPic = findViewById(R.id.imgGroupPic);
            edtTxtGroupName = findViewById(R.id.edtTxtGroupName);
            edtTxtGroupDesc = findViewById(R.id.edtTxtGroupDesc);
            txtDescLength = findViewById(R.id.txtDescLength);
            radioBtnPrivate = findViewById(R.id.radioBtnPrivate);
            btnCreateGroup = findViewById(R.id.btnCreateGroup);
            imgGroupPic.setOnClickListener(this);
            btnCreateGroup.setOnClickListener(this);

            // Starts at 0 because the description is empty. The watcher below rewrites it with the
            // typed length on each change, so 12 characters fill the format with 12.
            txtDescLength.setText(String.format(getString(R.string.group_short_desc_length), 0));
            edtTxtGroupDesc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    txtDescLength.setText(String.format(getString(R.string.group_short_desc_length), s.length()));
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            progressDialog = new ProgressDialog(context, R.style.ProgressDialogCustomTheme);
            progressDialog.setMessage(getString(R.string.please_wait));
            // Not cancelable, so the user cannot dismiss it while an upload runs; it is closed by
            // onUploadComplete or onUploadError.
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgGroupPic) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, RC_PICK_GROUP_PIC);
        } else if (id == R.id.btnCreateGroup) {
            createGroup();
        }
    }

    //region Picture

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores a cancelled pick, other request codes and results without a content URI.
        if (requestCode == RC_PICK_GROUP_PIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // A failed copy reaches the catch below and shows the generic error, and no upload
                // is started.
                File picFile = copyToInternalStorage(data.getData());
                uploadGroupPic(picFile);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.showErrorAlertDialog(context, getString(R.string.somethingWentWrong));
            }
        }
    }

    /**
     * Copies the picked picture into the app's folder as "..._normal.jpg", the name the upload
     * derives its "_thumb" copy from.
     */
    private File copyToInternalStorage(Uri uri) throws IOException {
        File folder = new File(CommonUtils.getInternalStorageDirectory());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File target = new File(folder, CommonUtils.getFileName(null) + "_normal.jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        // openInputStream can return null, which is turned into an IOException so the caller's
        // catch handles it.
        if (in == null) {
            throw new IOException("No picture at " + uri);
        }
        OutputStream out = new FileOutputStream(target);
        // The streams are closed after the loop even when a read or write throws.
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return target;
    }

    private void uploadGroupPic(File picFile) {
        // Only the thumb type is requested, so the batch size is whatever this call returns.
        List<File> files = CommonUtils.createMultipleCopiesOfFile(picFile, new String[]{Constants.AWS_IMAGE_TYPE_THUMB}, 70, 35);
        // Cleared before each batch so a URL from an earlier pick is not reused and the counters
        // match the new batch.
        groupPicUrl = "";
        uploadCompleteFilesCount = 0;
        uploadFilesCount = files.size();
        try {
            // The preview loads from the local file and does not wait for the upload.
            Picasso.get().load(picFile).placeholder(R.drawable.ic_default_group_pic).into(imgGroupPic);
        } catch (Exception e) {
            // The preview only; the upload goes on.
            e.printStackTrace();
        }
        new UploadFileToAWS().uploadFilesOnAWS(context, files, Constants.FILE_TYPE.image.name(), "group/");
        // Checked first so a second pick does not show the dialog again while it is already up.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onUploadProgressUpdate(int id, String fileName) {
    }

    @Override
    public void onUploadError(Exception ex) {
        ex.printStackTrace();
        // Clearing the counters lets createGroup proceed; with groupPicUrl empty, the group then
        // gets the default picture.
        uploadFilesCount = 0;
        uploadCompleteFilesCount = 0;
        groupPicUrl = "";
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Resets the preview so it matches what will be sent.
        imgGroupPic.setImageResource(R.drawable.ic_default_group_pic);
        CommonUtils.showErrorAlertDialog(context, getString(R.string.somethingWentWrong));
    }

    /**
     * Called once per uploaded file; the "_thumb" URL becomes the group's picture.
     */
    @Override
    public void onUploadComplete(Context context, String url) {
        uploadCompleteFilesCount++;
        // Only a URL containing the thumb type followed by ".jpg" becomes the picture; any other
        // uploaded copy just counts toward completion.
        if (url != null && url.contains(Constants.AWS_IMAGE_TYPE_THUMB + ".jpg")) {
            groupPicUrl = url;
        }
        // With one file, the first call makes 1 >= 1 and closes the batch; >= also ends it if more
        // callbacks arrive than expected.
        if (uploadCompleteFilesCount >= uploadFilesCount) {
            uploadFilesCount = 0;
            uploadCompleteFilesCount = 0;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    //endregion

    //region Create

    private void createGroup() {
        String name = edtTxtGroupName.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is rejected too.
        if (name.isEmpty()) {
            edtTxtGroupName.setError(getString(R.string.please_enter_group_name));
            return;
        }
        // Sending now would use an empty or outdated picture URL, so the user must wait until the
        // batch ends.
        if (uploadFilesCount > 0) {
            CommonUtils.showToast(context, getString(R.string.wait_picture_uploading));
            return;
        }
        if (!CommonUtils.isConnectionAvailable(context)) {
            CommonUtils.showErrorAlertDialog(context, getString(R.string.no_internet_connection));
            return;
        }

        Groups group = new Groups();
        group.setName(name);
        group.setDescription(edtTxtGroupDesc.getText().toString().trim());
        // Falls back to DEFAULT_GROUP_PIC when no picture was uploaded or the upload failed.
        group.setPic(TextUtils.isEmpty(groupPicUrl) ? Constants.DEFAULT_GROUP_PIC : groupPicUrl);
        group.setCreatorUserID(myUserId);
        // Private when the private radio is checked, public otherwise.
        group.setPrivateGroup(radioBtnPrivate.isChecked());

        String encrypted = null;
        try {
            // The Groups object goes out as JSON, encrypted, then wrapped as key-value request
            // data.
            encrypted = Encryption.encrypt(GsonUtils.getInstance().toJson(group));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Blocks a second create request while this one runs; each failure callback below turns it
        // back on.
        btnCreateGroup.setEnabled(false);
        WebServices.callPostAPI(context, Constants.GROUP_CREATE, Encryption.getDataInKeyValuPair(encrypted), true,
                new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        onGroupCreated(response);
                    }

                    @Override
                    public void onFailResponseError(JSONObject response) {
                        btnCreateGroup.setEnabled(true);
                        // Shows the server's "reason" when present, else the generic message.
                        CommonUtils.showErrorAlertDialog(context, response.optString("reason", getString(R.string.somethingWentWrong)));
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        btnCreateGroup.setEnabled(true);
                        error.printStackTrace();
                        CommonUtils.showErrorAlertDialog(context, getString(R.string.somethingWentWrong));
                    }

                    @Override
                    public void onNetworkError(String message) {
                        btnCreateGroup.setEnabled(true);
                        CommonUtils.showErrorAlertDialog(context, message);
                    }
                });
    }

    /**
     * Stores the new group as a push of "groupCreated" does (the creator is its admin, its topic
     * subscribed), keeps the answer as its details for offline use, and opens its chat.
     */
    private void onGroupCreated(JSONObject response) {
        try {
            // The group is read from the response's "data" object. A missing key throws and
            // reaches the catch, which re-enables the button.
            GroupListItems group = GsonUtils.getInstance().fromJson(response.getJSONObject("data").toString(), GroupListItems.class);
            // A missing group or a non-positive id counts as a failed create.
            if (group == null || group.getGroupId() <= 0) {
                btnCreateGroup.setEnabled(true);
                CommonUtils.showErrorAlertDialog(context, getString(R.string.somethingWentWrong));
                return;
            }
            if (group.getGroupDesc() == null) {
                group.setGroupDesc("");
            }
            // The creator is stored with the ADMIN relation, and the latest-message time is set to
            // now for the new row.
            group.setMyGroupRelation(Constants.USER_GROUP_RELATION.ADMIN.ordinal());
            group.setLatestMessageTime(System.currentTimeMillis());
            // Topic subscription and the offline unique name are only set when the server sent a
            // unique name.
            if (!TextUtils.isEmpty(group.getGroupUniqueName())) {
                CommonUtils.subscribeTopicFirebase(group.getGroupUniqueName());
            }
            databaseHandler.createGroup(group, myUserId);

            OfflineGroupData offlineGroupData = new OfflineGroupData();
            offlineGroupData.setGroupId(group.getGroupId());
            if (!TextUtils.isEmpty(group.getGroupUniqueName())) {
                offlineGroupData.setGroupUniqueName(group.getGroupUniqueName());
            }
            // The whole response is stored as the group's details.
            offlineGroupData.setDetails(response.toString());
            databaseHandler.addOfflineGroupDetails(offlineGroupData);

            Intent groupCreated = new Intent("groupCreated");
            // Carries the new group's id to receivers of "groupCreated".
            groupCreated.putExtra("chatMyGroupId", group.getGroupId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(groupCreated);
            scrollToTop = true;

            CommonUtils.sendEventDataToAnalytics(mTracker, "Group", "Created",
                    CommonUtils.getOtherUserNameAndUserId(group.getGroupName(), group.getGroupId()) + ", " + CommonUtils.getMyNameAndUserId(context));

            ChatListActivity1.startActivityForNewGroupCreated(context, group.getGroupId(), group.getGroupName(),
                    group.getGroupPic(), -1L, 0, true, false);
            // Closing the form means going back from the new chat does not return to it.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
            btnCreateGroup.setEnabled(true);
        }
    }

    //endregion

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.sendDataToAnalytics(mTracker, getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        CustomProgressDialog.hideProgressDialog(progressDialog);
        super.onDestroy();
    }
}
