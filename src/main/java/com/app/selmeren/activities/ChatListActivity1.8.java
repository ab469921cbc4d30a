package com.app.selmeren.activities;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.android.volley.VolleyError;
import com.app.selmeren.adapter.ChatListAdapter;
import com.app.selmeren.awsmanager.DownloadFileFromAWS;
import com.app.selmeren.awsmanager.UploadFileToAWS;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.AudioStatus;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.MediaPlayerUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListActivity1 extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, UploadFileToAWS.Listener, MediaPlayerUtils.Listener, DownloadFileFromAWS.Listener, SearchView.OnQueryTextListener {

    private ChatListAdapter adapter;
    private List<ChatListItems> chatArrayList = new ArrayList<>();
    private List<ChatListItems> selectedChatsArrayList = new ArrayList<>();
    private MediaRecorder mediaRecorder;
    public boolean invalidTime = false;
    private Timer timer;
    public List<AudioStatus> audioStatusList = new ArrayList<>();
    public long groupId, myUserId;
    public long scheduleTimeChat = 0, startTime = 0;
    private Context context;
    private Calendar selectedTime;
    public String AudioSavePathInDevice = null;
    public int finalSender = 0, finalReceiver = 0;
    private FloatingActionButton fab;
    private TextView recordTimeText;
    private DatabaseHandler databaseHandler;
    private GoogleApiClient mGoogleApiClient;
    private static int RC_ENABLE_GPS = 1012;

    /**
     * Asks Play services to check location settings for a high-accuracy request (30 s interval, 5
     * s fastest). Does nothing when mGoogleApiClient is null.
     */
    public void showEnableGPSDialog() {
        try {
            if (mGoogleApiClient != null) {
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(30 * 1000);
                locationRequest.setFastestInterval(5 * 1000);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                // Shows the enable-location dialog without the option to dismiss it permanently.
                builder.setAlwaysShow(true);
                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(@NonNull LocationSettingsResult result) {
                        final com.google.android.gms.common.api.Status status = result.getStatus();
                        result.getLocationSettingsStates();
                        int code = status.getStatusCode();
                        switch (code) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                // Location is already on, so the place picker opens straight away.
                                startPlacePicker();
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // Shows the system dialog. Its outcome arrives in
                                    // onActivityResult under RC_ENABLE_GPS, so context must be an
                                    // Activity here. Other status codes are ignored and nothing
                                    // opens.
                                    status.startResolutionForResult(((Activity) context), RC_ENABLE_GPS);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });

            }
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    private void vibrate() {
        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 200 milliseconds
            v.vibrate(200);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startrecord() {
        try {
            // uptimeMillis is unaffected by wall-clock changes, so elapsed recording time stays
            // monotonic.
            startTime = SystemClock.uptimeMillis();
            timer = new Timer();
            MyTimerTask myTimerTask = new MyTimerTask();
            // First tick after 1 s, then every 1 s, so the displayed time starts moving one second
            // after recording begins.
            timer.schedule(myTimerTask, 1000, 1000);
            vibrate();
            // Fixed file name, so each recording overwrites the previous one.
            AudioSavePathInDevice = CommonUtils.getInternalStorageDirectory() + "/Audio.mp3";
            // The recorder must be configured here before prepare(), and prepared before start(),
            // as MediaRecorder's state order requires.
            MediaRecorderReady();
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels a recording without sending it: releases the recorder, stops the timer and resets
     * the displayed time.
     */
    private void stopVibrate() {
        try {
            if (mediaRecorder != null) {
                try {
                    // stop() throws a RuntimeException when no audio was captured, for example on
                    // a very short press. The catch keeps that from reaching the outer handler.
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    // Cleared so later stop paths see no active recorder.
                    mediaRecorder = null;
                }catch (RuntimeException e){
                    e.printStackTrace();
                }
            }
            if (timer != null) {
                timer.cancel();
            }
            // Vibrates a second time only if some recording time had been displayed.
            if (recordTimeText.getText().toString().equals("00:00")) {
                return;
            } else {
                recordTimeText.setText("00:00");
                vibrate();
            }
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Finishes a recording and sends the file at AudioSavePathInDevice.
     */
    private void stoprecord() {
        try {
            // Adds an IDLE status entry with value 0 for the new audio message.
            audioStatusList.add(new AudioStatus(AudioStatus.AUDIO_STATE.IDLE.ordinal(), 0));
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        try {
            // If stop() throws, the following reset/release/null steps are skipped, but sendAudio
            // still runs.
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        try {
            sendAudio(AudioSavePathInDevice);
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }


    }


    /**
     * Date picker for scheduling a chat. The same Calendar object is mutated by both pickers and
     * later stored as selectedTime.
     */
    private void showDatePicker(final Calendar calendar) {
        try {
            // Clears any stale flag from an earlier attempt.
            invalidTime = false;
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Suggests a time 10 minutes ahead. If this goes past 59 it is rolled into the hour
            // below, e.g. 14:55 gives 14:65, shown as 15:05.
            final int minute = calendar.get(Calendar.MINUTE) + 10;

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    if (minute >= 60) {
                        showTimePicker(hour + 1, minute - 60, calendar);
                    } else {
                        showTimePicker(hour, minute, calendar);
                    }

                }
            }, year, month, day);
            // Blocks days before the calendar's current moment.
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            datePickerDialog.show();
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Time picker in 12-hour mode (last constructor argument false). A time before now marks the
     * selection invalid.
     */
    private void showTimePicker(int hour, int minute, final Calendar calendar) {

        TimePickerDialog timePicker;
        timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                Calendar cal = Calendar.getInstance();
                // Compared with the current moment at the time of selection, not when the dialog
                // opened.
                if (calendar.getTimeInMillis() < cal.getTimeInMillis()) {
                    invalidTime = true;

                }
                selectedTime = calendar;
                String dateTime = getFormattedDate(selectedTime);
                String timeIs = null;
                try {
                    // The flag is reset right after being reported, so the next selection starts
                    // valid.
                    if (invalidTime) {
                        invalidTime = false;
                        CommonUtils.showErrorAlertDialog(context, "Please Select valid time");
                    } else {
                        if ((!dateTime.isEmpty()) && (dateTime != null)) {
                            timeIs = String.valueOf(selectedTime.getTimeInMillis());
                            Toast.makeText(context, "Please Schedule chat now.", Toast.LENGTH_SHORT).show();
                        } else {
                            CommonUtils.showErrorAlertDialog(context, "First Select Date And Time");
                        }
                    }
                    // When the time was invalid or dateTime was empty, timeIs is still null.
                    // parseLong then throws, and the catch leaves scheduleTimeChat unchanged.
                    long scheduleTime = Long.parseLong(timeIs);
                    scheduleTimeChat = scheduleTime;
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, hour, minute, false);
        timePicker.show();
    }

    private String getFormattedDate ( Calendar calendar){
        Date date = new Date(calendar.getTimeInMillis());
        // 24-hour day/month/two-digit-year pattern in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
        String dateString = sdf.format(date);
        return dateString;
    }

    /**
     * Builds the delete menu from who sent the selected messages. finalSender/finalReceiver record
     * that mix for the click handler.
     */
    void deleteDialog () {
        Boolean sender = false, receiver = false;
        for (int i = 0; i < selectedChatsArrayList.size(); i++) {
            // A message counts as sent by this user only when its sender id equals myUserId.
            // Everything else counts as received.
            if (selectedChatsArrayList.get(i).getChatFromId() == myUserId) {
                sender = true;
            } else {
                receiver = true;
            }
        }
        CharSequence options[] = null;
        // "Delete for everyone" is offered only when every selected message is this user's own.
        // With an empty selection no branch matches and options stays null.
        if (sender && !receiver) {
            finalSender = 1;
            finalReceiver = 0;
            options = new CharSequence[]{"Delete", "Delete for everyone"};
        } else if (!sender && receiver) {
            finalSender = 0;
            finalReceiver = 1;
            options = new CharSequence[]{"Delete"};
        } else if (sender && receiver) {
            finalSender = 1;
            finalReceiver = 1;
            options = new CharSequence[]{"Delete"};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONArray input = null;
                String url = null;
                // Index 0 is always "Delete". Any other index can only be "Delete for everyone".
                if (which == 0) {
                    // A negative groupId marks a one-to-one chat. Any other value uses the group
                    // endpoint.
                    if (groupId < 0) {
                        url = Constants.P2P_DELETE_MESSAGE;
                        if (finalSender == 1 && finalReceiver == 0) {
                            input = new JSONArray();
                            for (ChatListItems chatListItems : selectedChatsArrayList) {
                                JSONObject json = new JSONObject();
                                try {
                                    // Own message: sender id is sent with toUserID 0, deleting it
                                    // only on the sender's side.
                                    json.put("fromUserID", chatListItems.getChatFromId());
                                    json.put("toUserID", 0);
                                    json.put("chatID", chatListItems.getChatId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                input.put(json);
                            }

                        } else if (finalSender == 0 && finalReceiver == 1) {
                            input = new JSONArray();
                            for (ChatListItems chatListItems : selectedChatsArrayList) {
                                JSONObject json = new JSONObject();
                                try {
                                    // Received message: fromUserID is 0 and the recipient id is
                                    // sent, deleting it only on the receiving side.
                                    json.put("fromUserID", 0);
                                    json.put("toUserID", chatListItems.getChatToId());
                                    json.put("chatID", chatListItems.getChatId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                input.put(json);
                            }

                        } else if (finalSender == 1 && finalReceiver == 1) {
                            input = new JSONArray();
                            for (ChatListItems chatListItems : selectedChatsArrayList) {
                                if (chatListItems.getChatFromId() == myUserId) {
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("fromUserID", chatListItems.getChatFromId());
                                        json.put("toUserID", 0);
                                        json.put("chatID", chatListItems.getChatId());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    input.put(json);
                                } else {
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("fromUserID", 0);
                                        json.put("toUserID", chatListItems.getChatToId());
                                        json.put("chatID", chatListItems.getChatId());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    input.put(json);
                                }
                            }
                        }
                    } else {
                        url = Constants.GROUP_DELETE_MESSAGE;
                        if (finalSender == 1 && finalReceiver == 0) {
                            input = new JSONArray();
                            for (ChatListItems chatListItems : selectedChatsArrayList) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("groupChatID", chatListItems.getChatId());
                                    json.put("userID", myUserId);
                                    // Plain delete in a group always sends deleteAll false with
                                    // this user's id, whatever the message direction.
                                    json.put("deleteAll", false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                input.put(json);
                            }
                        } else if (finalSender == 0 && finalReceiver == 1) {
                            input = new JSONArray();
                            for (ChatListItems chatListItems : selectedChatsArrayList) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("groupChatID", chatListItems.getChatId());
                                    json.put("userID", myUserId);
                                    json.put("deleteAll", false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                input.put(json);
                            }

                        } else if (finalSender == 1 && finalReceiver == 1) {
                            input = new JSONArray();
                            for (ChatListItems chatListItems : selectedChatsArrayList) {
                                if (chatListItems.getChatFromId() == myUserId) {
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("groupChatID", chatListItems.getChatId());
                                        json.put("userID", myUserId);
                                        json.put("deleteAll", false);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    input.put(json);
                                } else {
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("groupChatID", chatListItems.getChatId());
                                        json.put("userID", myUserId);
                                        json.put("deleteAll", false);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    input.put(json);
                                }

                            }
                        }
                    }
                } else {
                    if (groupId < 0) {
                        url = Constants.P2P_DELETE_MESSAGE;
                        input = new JSONArray();
                        for (ChatListItems chatListItems : selectedChatsArrayList) {
                            JSONObject json = new JSONObject();
                            try {
                                // Delete for everyone in a one-to-one chat sends both ids.
                                json.put("fromUserID", chatListItems.getChatFromId());
                                json.put("toUserID", chatListItems.getChatToId());
                                json.put("chatID", chatListItems.getChatId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            input.put(json);
                        }
                    } else {
                        url = Constants.GROUP_DELETE_MESSAGE;
                        input = new JSONArray();
                        for (ChatListItems chatListItems : selectedChatsArrayList) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("groupChatID", chatListItems.getChatId());
                                json.put("userID", myUserId);
                                // deleteAll true removes the group messages for all members.
                                json.put("deleteAll", true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            input.put(json);
                        }
                    }
                }
                try {
                    deleteMessage(input, url);
                }
                catch (Exception e){
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        });
        builder.show();
    }

    /**
     * Encrypts the JSON payload and posts it. On success, local state is updated to match.
     */
    private void deleteMessage (JSONArray input, String url) {
        String encryptedInput = null;
        try {
            // If encryption throws, encryptedInput stays null and is still passed to the request.
            encryptedInput = Encryption.encrypt(input.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encryptedInput), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        // Local rows are removed before the latest chat is queried, so the group's
                        // latest time reflects only remaining messages.
                        databaseHandler.removeSelectedChatsOfGroup(groupId, selectedChatsArrayList);
                        adapter.removeChats(selectedChatsArrayList);
                        ChatListItems chatListItem = databaseHandler.getLatestChatForGroup(groupId);
                        if (chatListItem!= null) {
                            databaseHandler.updateGroupLatestMessageTime(groupId, chatListItem.getChatCreateTime(), chatListItem);
                        } else {
                            // With no messages left, the group's latest time falls back to the
                            // current time.
                            databaseHandler.updateGroupLatestMessageTime(groupId, System.currentTimeMillis(), chatListItem);
                        }
                        adapter.notifyDataSetChanged();
                        showRecyclerView(chatArrayList.size() > 0 ? true : false);
                        if (fab.isShown()) {
                            fab.hide();
                        }

                        // Sets a shared static flag before broadcasting "clearChats" for this
                        // group.
                        Constants.GROUP_FRAGMENT_STATUS = true;
                        sendBroadcastMessage("clearChats", groupId);
                        clearContextMode();
                        updateGroupLatestMessageTime();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                try {
                    CommonUtils.showErrorAlertDialog(context, jsonObject.getString("reason"));
                }
                catch (Exception e){
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
            @Override
            public void onVolleyError(VolleyError volleyError) {
                // Volley errors are only logged. The user sees no message and the selection stays
                // as it was.
                volleyError.printStackTrace();
            }

            @Override
            public void onNetworkError(String error) {
                CommonUtils.showErrorAlertDialog(context, error);
            }
        });
    }

}
