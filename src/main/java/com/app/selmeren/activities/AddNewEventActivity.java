/*
 * Lets the user enter an event name, a date and time, and a description, and returns them to the
 * calling screen as a ChatEvent. onCreate wires the views and fills the date field from the
 * current time. Tapping the date field opens a date picker and then a time picker, whose choice is
 * stored in selectedTime and shown in the field. The floating button checks the three inputs and,
 * if all are present, puts the event in the result Intent and finishes. onResume and onStop also
 * log screen views to analytics and call the app-wide open and close helpers, depending on whether
 * the app is in the background.
 */
package com.app.selmeren.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.selmeren.R;
import com.app.selmeren.model.ChatEvent;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This Activity is used to create the new event details by the user and sends the new added event
 * data to the previous screen
 *
 */

public class AddNewEventActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edtTxtEventName, edtTxtEventDate, edtTxtEventDesc;
    private FloatingActionButton fabAddEvent;
    private Context context;
    /**
     * Holds the moment sent back as the event time. It starts as the time the screen was created
     * and is replaced only when a time is confirmed in the time picker.
     */
    private Calendar selectedTime;
    private Toolbar toolbar;
    private Tracker mTracker;
    /**
     * One-shot flag: onTimeSet raises it for a past time and clears it again in the same call
     * before showing the alert.
     */
    Boolean invalidTime = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the layout to the activity
        setContentView(R.layout.activity_add_new_event);
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            toolbar = findViewById(R.id.toolbar);
            setUpToolbar(toolbar);
            edtTxtEventName = findViewById(R.id.edtTxtEventName);
            edtTxtEventDate = findViewById(R.id.edtTxtEventDate);
            edtTxtEventDesc = findViewById(R.id.edtTxtEventDesc);
            fabAddEvent = findViewById(R.id.fabAddEvent);
            //Added onClickListener to the view
            edtTxtEventDate.setOnClickListener(this);
            fabAddEvent.setOnClickListener(this);

            // Get the instance of the Calender class to get the current date for seting it to the UI
            selectedTime = Calendar.getInstance();
            // The field starts with the current date and time, down to the minute, in the same
            // format later used for picked times.
            String currentDate = getFormattedDate(selectedTime);
            edtTxtEventDate.setText(currentDate);

            // Lets the description box scroll its own text. While a finger is down, the parent is
            // told not to intercept the gesture, and interception is handed back on ACTION_UP.
            edtTxtEventDesc.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v.getId() == R.id.edtTxtEventDesc) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // ACTION_MASK strips the pointer index bits, so the comparison also
                        // matches events from multi-touch gestures.
                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    // Returning false leaves the event unconsumed, so the EditText still receives
                    // it for cursor placement and its own scrolling.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * This method is used to get the formatted date string
     */
    private String getFormattedDate(Calendar selectedTime) {
        Date date = new Date(selectedTime.getTimeInMillis());
        // Uses the device locale with a two-digit day, month and year and 24-hour time. A new
        // formatter is built on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
        return sdf.format(date);
    }

    @Override
    public void onClick(View view) {
        // Each branch catches its own exceptions, so a failure in one action is reported through
        // setErrorMessage instead of ending the activity.
        switch (view.getId()) {
            case R.id.fabAddEvent:
                try {
                    performAddEvent();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.edtTxtEventDate:
                try {
                    showDatePicker(selectedTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
        }
    }

    /**
     * This method is used to validate the entered data
     */
    private void performAddEvent() {
        String eventName = edtTxtEventName.getText().toString().trim();
        String eventDescription = edtTxtEventDesc.getText().toString().trim();

        // Validating the data
        if (eventName.isEmpty()) {
            edtTxtEventName.setError(getString(R.string.please_enter_event_name));
            edtTxtEventName.requestFocus();
            return;
        }

        //Validating the data
        if (edtTxtEventDate.getText().toString().trim().isEmpty()) {
            CommonUtils.showErrorAlertDialog(context, getString(R.string.please_enter_event_date));
            return;
        }

        if (eventDescription.isEmpty()) {
            edtTxtEventDesc.setError(getString(R.string.please_enter_event_desc));
            edtTxtEventDesc.requestFocus();
            return;
        }
        ChatEvent pa = new ChatEvent();
        pa.setName(eventName);
        // The event time is taken as epoch milliseconds from selectedTime, not parsed back from
        // the text shown in the field.
        pa.setTime(selectedTime.getTimeInMillis());
        pa.setDescription(eventDescription);
        Intent intent = new Intent();
        // putExtra with an object needs ChatEvent to be Serializable or Parcelable. The caller
        // reads it back under the key event_object.
        intent.putExtra("event_object", pa);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * This method is used to show the date & time dialog
     */
    private void showDatePicker(Calendar cal) {
        // The dialogs open on the date and time held in selectedTime, so reopening them starts
        // from the last accepted choice. Calendar.MONTH is zero-based, as DatePickerDialog
        // expects.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        final int mHour = cal.get(Calendar.HOUR_OF_DAY);
        final int mMinute = cal.get(Calendar.MINUTE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {


                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // cal is selectedTime itself, so the new date is written into a copy
                        // that only replaces it once a time is chosen.
                        Calendar picked = (Calendar) cal.clone();
                        picked.set(Calendar.YEAR, year);
                        picked.set(Calendar.MONTH, monthOfYear);
                        picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The hour and minute read before the dialog opened become the time
                        // picker's starting values.
                        showTimePicker(mHour, mMinute, picked);
                    }
                }, year, month, day);
        // The lower bound is today, so earlier future days stay on offer after a later date is
        // picked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Asks for the time of day and writes it into the calendar that carries the picked date. The
     * last constructor argument, false, puts the dialog in 12-hour mode.
     */
    private void showTimePicker(final int hours, final int mins, final Calendar calendar) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(AddNewEventActivity.this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hh, int mm) {
                        try {
                            // Setting the selected data & time to the calender class
                            calendar.set(Calendar.HOUR_OF_DAY, hh);
                            calendar.set(Calendar.MINUTE, mm);
                            selectedTime = calendar;
                            Calendar currentTime = Calendar.getInstance();
                            String eventDate = null;
                            // The minimum date is today, so this triggers only for an earlier hour
                            // or minute on today's date. Example: at 14:30, picking today at 14:00
                            // is rejected, while tomorrow at 14:00 is accepted.
                            if (calendar.getTimeInMillis() < currentTime.getTimeInMillis()) {
                                invalidTime = true;
                            }
                            if (invalidTime) {
                                invalidTime = false;
                                // On a rejected time, eventDate stays null, so the setText below
                                // empties the date field.
                                CommonUtils.showErrorAlertDialog(context, "Please Select valid time");
                            } else
                                eventDate = getFormattedDate(selectedTime);
                            try {
                                edtTxtEventDate.setText(eventDate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }
                }, hours, mins, false);
        timePickerDialog.show();
    }

    /**
     * This method is used to set the properties to the toolbar
     *
     * @param toolbar - toolbar object
     */
    private void setUpToolbar(Toolbar toolbar) {
        // If the layout has no toolbar, no title or back navigation is set.
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.add_event));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back navigation never calls setResult, so the caller receives
                    // RESULT_CANCELED and no event.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The close helper runs only when the whole app, not just this screen, has gone to the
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
        // Sends the activity class's simple name as the screen name on every resume.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        try {
            if (!CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.openAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        super.onResume();
    }
}
