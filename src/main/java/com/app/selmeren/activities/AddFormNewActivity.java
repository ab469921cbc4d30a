/*
 * Builds a form from user input and submits it: a title, a description, an expiry date and time,
 * an optional picture, and a list of questions, each with an answer type and, for choice types, a
 * list of options. Question and option views are inflated into answer_layout, and each question's
 * root view is tagged with its index in questionsList. Typed text reaches the model only when an
 * EditText loses focus, so actions that read the model clear focus first. The answer-type popup
 * and the Add option button set the shared fields questFormat and answerViewGroup, which the add
 * methods then write into. On submit the form is validated, turned into JSON, encrypted and
 * posted, and the created form is returned to the caller through setResult.
 */
package com.app.selmeren.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.awsmanager.UploadFileToAWS;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.Answer;
import com.app.selmeren.model.ChatForm;
import com.app.selmeren.model.FormModel;
import com.app.selmeren.model.QuestionFormat;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.FileUtils;
import com.app.selmeren.utils.Utility;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for four things: the answer-type popup menu, clicks on submit,
 * calendar and picture, callbacks from the picture upload, and focus loss on the form's EditTexts,
 * which copies their text into the model.
 */
public class AddFormNewActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, UploadFileToAWS.Listener, View.OnFocusChangeListener {

    /**
     * Holds the form-level values sent on submit; setJsonForm gives it the same questionsList
     * instance, so questions added later are visible through it.
     */
    FormModel formModel;
    List<Answer> answerList;
    /**
     * Position in this list matches the tag on the question's root view, and every tag lookup in
     * the focus, remove and add-option handlers depends on that match.
     */
    List<QuestionFormat> questionsList;
    LinearLayout addOptionLayout, answer_layout, addAnswerLayout;
    LinearLayout.LayoutParams params;
    /**
     * The question currently being edited by the answer-type popup or an Add option button;
     * addAnswer, addRadioButton, addCheckBox and addDropDown write their type and clear their
     * answers here.
     */
    QuestionFormat questFormat;
    long userId;
    long groupId;
    PopupMenu popup;
    TextView question_number, txtAnswer, validDate;
    EditText question_form, formName, formDescription, editTextOption;
    ScrollView scrollview;
    /**
     * answerViewGroup is the answer container (child 3 of the question's main layout) of the
     * question held in questFormat; the add methods append option views and labels to it.
     */
    ViewGroup multipleOptionLayout, answerViewGroup, vg;
    AppCompatButton btnAnswerType;
    /**
     * Set to the most recently created question by createQuestionValuesForJson, unlike
     * questFormat, which follows the question the user is editing.
     */
    QuestionFormat questionFormat;
    Button btnTypeOfQuestion;
    List<Integer> listOfTags;
    ImageView imgCalender;
    /**
     * childViewId is both the tag and the insertion index for the next question view, so it equals
     * the number of question views currently shown.
     */
    int childViewId = 0, cancelDropBtnId = 0, cancelRadioBtnId, cancelCheckBtnId;
    JSONObject quesObject = null;
    String dateTimeStr;
    private Toolbar toolbar;
    private CircularImageView imgUserPic;

    private ProgressDialog progressDialog;
    /**
     * Set only inside the time callback when the chosen moment is before now, and reset right
     * after it is read.
     */
    Boolean invalidTime = false;
    /**
     * Result flag of check(); the checkbox and dropdown focus handlers also write it, but check()
     * assigns it on every path it takes before reading it.
     */
    boolean allQuesStatus = false;
    boolean emptyOptionPrevious = true;
    /**
     * Stays true only if every option of the last question was non-blank in addQuestion's scan,
     * which stops at the first blank one.
     */
    boolean nullValues = false;
    private Tracker mTracker;
    private Context context;
    /**
     * Request codes for startActivityForResult and requestPermissions; onActivityResult and
     * onRequestPermissionsResult branch on these values.
     */
    private static int CAMERA_PICKER_REQUEST_CODE = 1001, GALLERY_PICKER_REQUEST_CODE = 1002;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 4183;
    private static final int PERMISSION_WRITE_STORAGE_REQUEST_CODE = 1003;
    private String imageFileName;
    private File appFolder;
    /**
     * Date and time chosen in the pickers; its millisecond value becomes the form's expiryDate.
     */
    private Calendar selectedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Exceptions from setup, such as missing intent extras, are passed to
        // CommonUtils.setErrorMessage instead of ending the activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_form_new);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_question, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add action is handled, but true is returned for every item, so no item falls
        // through to the superclass.
        int id = item.getItemId();

        if (id == R.id.actionAdd) {
            try {
                addQuestion();
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
        return true;
    }

    /**
     * Wires the views and listeners and reads the group and user ids from the launching intent,
     * whose extras must be present. createDefaultFormDetails runs last because it creates
     * questionsList, which every later question operation needs.
     */
    public void initViews() {

        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        toolbar = findViewById(R.id.toolbar);
        setUpToolbar(toolbar);
        formModel = new FormModel();
        RelativeLayout mainRootView = findViewById(R.id.mainRootView);
        new Utility(this).setupParent(mainRootView);
        scrollview = findViewById(R.id.scrollview);
        formName = findViewById(R.id.edtTxtBlankForm);
        // The emoji filter replaces any other filters on these fields, so it is the only input
        // restriction they have.
        formName.setFilters(new InputFilter[]{EMOJI_FILTER});
        // Focus loss on the title and description copies their text into formModel; see
        // onFocusChange.
        formName.setOnFocusChangeListener(this);
        formDescription = findViewById(R.id.edtTxtDescription);
        formDescription.setFilters(new InputFilter[]{EMOJI_FILTER});
        formDescription.setOnFocusChangeListener(this);
        imgCalender = findViewById(R.id.imageCalender);
        imgCalender.setOnClickListener(this);
        validDate = findViewById(R.id.validDateTxt);
        AppCompatButton btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        answer_layout = findViewById(R.id.answerLayout);
        // Shared layout params with 5-pixel margins; addAnswer and createAddOptionButton build
        // their own local params instead.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);
        imgUserPic = findViewById(R.id.imgUserPic);
        imgUserPic.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        groupId = getIntent().getExtras().getLong(Constants.GROUP_ID);
        userId = getIntent().getExtras().getLong(Constants.USER_ID);
        listOfTags = new ArrayList<>();

        createDefaultFormDetails();

    }

    /**
     * A new popup is built on each call, anchored to the tapped answer-type button; the caller
     * must call show() on the popup field afterwards.
     */
    public void addPopUpMenu(View v) {
        popup = new PopupMenu(this, v);
        //Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.menu_forms_activity, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
    }

    /**
     * Method that sets the toolbar
     *
     * @param toolbar
     */
    private void setUpToolbar(Toolbar toolbar) {

        if (toolbar != null) {

            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            // setSupportActionBar must follow the toolbar setup so that the action bar menu and
            // the title setting below apply to this toolbar.
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            // The navigation arrow goes through onBackPressed, so leaving always asks for
            // confirmation first.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

    }

    /**
     * This function creates the main form details
     * title and description
     */
    public void createDefaultFormDetails() {

        try {

            // At this point the title, description and picture URL are whatever is present at
            // setup (userPicUrl1 is still empty), and the expiry date is only set if a time has
            // already been chosen.
            formModel.setName(formName.getText().toString());
            formModel.setDescription(formDescription.getText().toString());
            formModel.setImage(userPicUrl1);
            formModel.setUserID(String.valueOf(userId));
            formModel.setGroupID(String.valueOf(groupId));
            if (selectedTime != null) {
                formModel.setExpiryDate(String.valueOf(selectedTime.getTimeInMillis()));
            }
            // A new empty list; createQuestionValuesForJson appends to it and hands it to
            // formModel.
            questionsList = new ArrayList<>();

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    /**
     * This function add question to the layout
     */

    public void addQuestion() {
        // Adds a question only when the last question is complete: it must have non-blank text and
        // an answer type, and, for choice types, every option must be filled. The first question
        // is added without checks.
        try {
            View localView = getCurrentFocus();
            if (localView != null) {
                // Clearing focus fires onFocusChange on the field being edited, so its text is
                // saved into questionsList before a new question is created.
                localView.clearFocus();
            }

            // With no question views yet there is nothing to check, so the first question is added
            // at once.
            if (answer_layout.getChildCount() == 0) {

                createQuestionValuesForJson();
                inflateQuestionView();

            } else {
                int childCount = answer_layout.getChildCount();
                // Walks from the last question root to its card view and then to the card's main
                // layout, where child 1 is the question EditText and child 3 is the answer
                // container.
                ViewGroup vgQuest = (ViewGroup) answer_layout.getChildAt(childCount - 1);
                vgQuest = (ViewGroup) vgQuest.getChildAt(0);// cardview
                vgQuest = (ViewGroup) vgQuest.getChildAt(0); // card view main layout
                View view1 = vgQuest.getChildAt(1); // id of question
                ViewGroup view4;

                if (view1 instanceof EditText) {
                    EditText quesFormName = (EditText) view1 ;
                    if (new Utility(this).isNullOrBlank(quesFormName.getText().toString())) {
                        Toast.makeText(this, "Enter question number ", Toast.LENGTH_LONG).show();
                    } else {
                        vgQuest = (ViewGroup) vgQuest.getChildAt(3); // add answer layout

                        view4 = vgQuest;
                        if (view4 instanceof LinearLayout) {

                            int numAns = ((LinearLayout) view4).getChildCount();
                            // Zero children means no answer type was chosen; exactly one child is
                            // the single label that addAnswer adds for paragraph, date, time or
                            // photo; more children are option views followed by the Add option
                            // button.
                            if (numAns == 0) {
                                Toast.makeText(this, "Select ans type", Toast.LENGTH_LONG).show();
                            } else if (numAns == 1) {
                                createQuestionValuesForJson();
                                inflateQuestionView();

                            } else {

                                // The last child is the Add option button, so it is left out of
                                // the count. For example, 3 options plus the button gives 4
                                // children and 3 checks.
                                int childCountAnswer = ((LinearLayout) view4).getChildCount() - 1;

                                for (int i = 0; i < childCountAnswer; i++) {
                                    ViewGroup optionFormRadio = (ViewGroup) view4.getChildAt(i); // get LinearLayout child....
                                    ViewGroup cardViewOption = (ViewGroup) optionFormRadio.getChildAt(0);// get cardView
                                    // Inside each option view, the card view's child 1 is the
                                    // option's EditText.
                                    View option = cardViewOption.getChildAt(1);
                                    if (option instanceof EditText) {
                                        EditText optionForm = (EditText) option;

                                        if (new Utility(this).isNullOrBlank(((EditText) optionForm).getText().toString())) {
                                            nullValues = false;
                                            Toast.makeText(this, "Enter option", Toast.LENGTH_LONG).show();
                                            break;
                                        } else {
                                            nullValues = true;
                                        }

                                    }

                                }

                                // Because the scan breaks on the first blank option, a true value
                                // means every option checked before the end had text.
                                if (nullValues) {
                                    createQuestionValuesForJson();
                                    inflateQuestionView();
                                }

                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Maps each popup entry to an answer type; the attachment entry and the photo entry both
        // create a photo question.
        switch (menuItem.getItemId()) {
            case R.id.idSingleChoice: {
                addSingleChoice();
                return true;
            }

            case R.id.idAttachmentChoice:
                addPhoto();
                return true;

            case R.id.idCheckBoxAnswer:
                addCheckBoxType();
                return true;

            case R.id.idDropdownAnswer:
                addDropDownType();
                return true;

            case R.id.idDateChoice:
                addDateType();
                return true;

            case R.id.idTimeChoice:
                addTimeType();
                return true;

            case R.id.idLongAnswer:
                addLongAnwerType();
                return true;

            case R.id.idPhotoType:
                try {
                    addPhoto();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }

                return true;

            default:
                return false;
        }
    }

    private void addPhoto() {
        addAnswer("Photo");
    }

    private void addLongAnwerType() {
        addAnswer("LongAnswer");
    }

    /**
     * "Menu" tells the add method to replace the question's current answers instead of appending
     * another option.
     */
    private void addSingleChoice() {
        addRadioButton("Menu");
    }

    private void addCheckBoxType() {
        addCheckBox("Menu");
    }

    private void addDropDownType() {
        addDropDown("Menu");
    }

    private void addDateType() {
        addAnswer("Date");
    }

    private void addTimeType() {
        addAnswer("Time");

    }

    /**
     * Replaces the question's answers with one text label and sets its type: "paragraph" for
     * LongAnswer, the lowercased date or time label for Date or Time, and the photo label for any
     * other value.
     */
    public void addAnswer(String i) {

        try {
            // The cast assumes answerViewGroup is a LinearLayout, the answer container set by the
            // answer-type button or the Add option button.
            if (((LinearLayout) answerViewGroup).getChildCount() >
                    0)
                ((LinearLayout) answerViewGroup).removeAllViews();
            // These types have no options, so any options left from an earlier choice type are
            // dropped from the model along with their views.
            questFormat.getAnswerList().clear();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(7, 7, 7, 7);

            txtAnswer = new TextView(this);
            txtAnswer.setLayoutParams(params);
            if (i.equalsIgnoreCase("LongAnswer")) {
                questFormat.setQuestionType("paragraph");
                txtAnswer.setText(getString(R.string.label_long_ans));
            } else if (i.equalsIgnoreCase("Date")) {
                questFormat.setQuestionType(getString(R.string.label_date_ans).toLowerCase());
                txtAnswer.setText(getString(R.string.label_date_ans));
            } else if (i.equalsIgnoreCase("Time")) {
                questFormat.setQuestionType(getString(R.string.label_time_ans).toLowerCase());
                txtAnswer.setText(getString(R.string.label_time_ans));

            } else {

                questFormat.setQuestionType(getString(R.string.label_photo_ans).toLowerCase());
                txtAnswer.setText(getString(R.string.label_photo_ans));
            }

            // Setting the size in DIP makes the 16 scale with screen density rather than with the
            // user's font setting.
            txtAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            answerViewGroup.addView(txtAnswer);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * With "Menu" the answer container and answer list are cleared first; with "OptionBtn", coming
     * from the Add option button, one more option is appended after the existing ones.
     */
    public void addRadioButton(String from) {

        try {
            cancelRadioBtnId = 0;

            if (from.equalsIgnoreCase("Menu")) {
                if (((LinearLayout) answerViewGroup).getChildCount() > 0)
                    ((LinearLayout) answerViewGroup).removeAllViews();
                questFormat.getAnswerList().clear();
            }
            // Inflated without a parent, so the layout's root params only take effect once it is
            // added to answerViewGroup below.
            View optionFormRadio = getLayoutInflater().inflate(R.layout.radio_layout, null);
            optionFormRadio.setTag(cancelRadioBtnId);

            editTextOption = optionFormRadio.findViewById(R.id.optionForm);
            // The new option takes focus at once, so when it later loses focus, onFocusChange
            // stores its text.
            editTextOption.requestFocus();
            editTextOption.setFilters(new InputFilter[]{EMOJI_FILTER});
            editTextOption.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editTextOption.setOnFocusChangeListener(this);
            ImageView removeViews = optionFormRadio.findViewById(R.id.removeViews);
            // Removes this option from both the views and the model. The view tree is climbed up
            // to the question root so that its tag can select the right QuestionFormat.
            removeViews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    try {
                        // Clearing focus first saves any text still being typed before indexes
                        // change.
                        View localView = getCurrentFocus();
                        if (localView != null) {
                            localView.clearFocus();
                        }
                        ViewGroup parent = (ViewGroup) view.getParent();
                        parent = (ViewGroup) parent.getParent();
                        ViewGroup answerLayout = (ViewGroup) parent.getParent();
                        ViewGroup questionMainLayout = (ViewGroup) answerLayout.getParent();
                        ViewGroup questionUnderCardView = (ViewGroup) questionMainLayout.getParent();
                        ViewGroup mainViewHolder = (ViewGroup) questionUnderCardView.getParent();
                        String tagvalue = mainViewHolder.getTag().toString();

                        // The option's position among the answer container's children; it is also
                        // the index of its Answer in the list, because answers are stored by view
                        // position.
                        int deleteIndex = answerLayout.indexOfChild(parent);


                        // Two children means this is the last option plus the Add option button,
                        // so the whole answer area is cleared and the question goes back to having
                        // no answer type.
                        if (answerLayout.getChildCount() == 2) {
                            answerLayout.removeAllViews();
                        } else {
                            answerLayout.removeView(parent);
                        }

                        QuestionFormat questionFormat = questionsList.get(Integer.parseInt(tagvalue));
                        // The answer list may be empty if no option has lost focus with text yet,
                        // and in that case there is nothing to remove.
                        if (questionFormat.getAnswerList().size() != 0) {
                            answerList = questionFormat.getAnswerList();
                            answerList.remove(deleteIndex);

                            // Ids after the removed one are renumbered to match their new
                            // positions. For example, answers with ids 0, 1, 2 where 1 is removed
                            // leave ids 0 and 1, with the former 2 now at 1.
                            for (int i = deleteIndex; i < answerList.size(); i++) {
                                Answer answer = answerList.get(i);
                                answer.setId(i);
                            }
                            Log.i("Array", String.valueOf(answerList.size()));
                        }
                        // Clears the container if only one child is left after the removal.
                        if (answerLayout.getChildCount() == 1) {
                            answerLayout.removeAllViews();
                        }
                        cancelRadioBtnId--;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The option is added before its Add option button, so the button always stays the
            // last child; the index math in check and addQuestion depends on this.
            answerViewGroup.addView(optionFormRadio);
            createAddOptionButton("RadioButton");
            cancelRadioBtnId++;
            // The question type is set after the views, so a failure while building the views
            // leaves the old type in place.
            questFormat.setQuestionType(getString(R.string.radio).toLowerCase());

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Works like addRadioButton but with the checkbox option layout and the checkbox question
     * type; "Menu" replaces the answers and "OptionBtn" appends one.
     */
    public void addCheckBox(String from) {

        try {
            cancelCheckBtnId = 0;
            if (from.equalsIgnoreCase("Menu")) {
                if (((LinearLayout) answerViewGroup).getChildCount() >
                        0)
                    ((LinearLayout) answerViewGroup).removeAllViews();
                questFormat.getAnswerList().clear();
            }

            View optionCheckBox = getLayoutInflater().inflate(R.layout.checkbox_layout, null);

            optionCheckBox.setTag(cancelCheckBtnId);
            EditText editTextOption = optionCheckBox.findViewById(R.id.optionFormCheck);
            editTextOption.requestFocus();
            editTextOption.setFilters(new InputFilter[]{EMOJI_FILTER});
            editTextOption.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editTextOption.setOnFocusChangeListener(this);
            ImageView removeViews = optionCheckBox.findViewById(R.id.removeViews);
            // Same removal logic as for single-choice options: the index is taken from the view
            // position, the answer is removed from the model, and later ids are renumbered.
            removeViews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        View localView = getCurrentFocus();
                        if (localView != null) {
                            localView.clearFocus();
                        }
                        ViewGroup parent = (ViewGroup) view.getParent();
                        parent = (ViewGroup) parent.getParent();
                        ViewGroup answerLayout = (ViewGroup) parent.getParent();
                        ViewGroup questionMainLayout = (ViewGroup) answerLayout.getParent();
                        ViewGroup questionUnderCardView = (ViewGroup) questionMainLayout.getParent();
                        ViewGroup mainViewHolder = (ViewGroup) questionUnderCardView.getParent();
                        String tagvalue = mainViewHolder.getTag().toString();
                        int deleteIndex = answerLayout.indexOfChild(parent);


                        // One option plus the Add option button means removing the option leaves
                        // no options, so the whole container is emptied.
                        if (answerLayout.getChildCount() == 2) {
                            answerLayout.removeAllViews();
                        } else {
                            answerLayout.removeView(parent);
                        }

                        QuestionFormat questionFormat = questionsList.get(Integer.parseInt(tagvalue));
                        if (questionFormat.getAnswerList().size() != 0) {
                            answerList = questionFormat.getAnswerList();
                            answerList.remove(deleteIndex);
                            for (int i = deleteIndex; i < answerList.size(); i++) {
                                Answer answer = answerList.get(i);
                                answer.setId(i);
                            }
                            Log.i("Array", String.valueOf(answerList.size()));

                        }

                        if (answerLayout.getChildCount() == 1) {
                            answerLayout.removeAllViews();
                        }
                        cancelCheckBtnId--;

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });

            answerViewGroup.addView(optionCheckBox);

            createAddOptionButton("Checkbox");
            cancelCheckBtnId++;
            questFormat.setQuestionType(getString(R.string.checkbox).toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Works like addRadioButton but with the dropdown option layout and the dropdown question
     * type.
     */
    public void addDropDown(String from) {

        try {
            cancelDropBtnId = 0;
            if (from.equalsIgnoreCase("Menu")) {
                if (((LinearLayout) answerViewGroup).getChildCount() >
                        0) {

                    ((LinearLayout) answerViewGroup).removeAllViews();
                }
                questFormat.getAnswerList().clear();
            }

            View optionDropDown = getLayoutInflater().inflate(R.layout.dropdown_layout, null);

            optionDropDown.setTag(cancelDropBtnId);
            EditText optionFormDropDown = optionDropDown.findViewById(R.id.optionFormDropdown);
            optionFormDropDown.setFilters(new InputFilter[]{EMOJI_FILTER});
            optionFormDropDown.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            optionFormDropDown.requestFocus();
            optionFormDropDown.setOnFocusChangeListener(this);
            ImageView removeViews = optionDropDown.findViewById(R.id.removeViews);
            // Removes a dropdown option from the views and from the question's answer list, then
            // renumbers the remaining ids to match view positions.
            removeViews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        View localView = getCurrentFocus();
                        if (localView != null) {
                            localView.clearFocus();
                        }
                        ViewGroup parent = (ViewGroup) view.getParent();
                        parent = (ViewGroup) parent.getParent();
                        ViewGroup answerLayout = (ViewGroup) parent.getParent();
                        ViewGroup questionMainLayout = (ViewGroup) answerLayout.getParent();
                        ViewGroup questionUnderCardView = (ViewGroup) questionMainLayout.getParent();
                        ViewGroup mainViewHolder = (ViewGroup) questionUnderCardView.getParent();
                        String tagvalue = mainViewHolder.getTag().toString();

                        int deleteIndex = answerLayout.indexOfChild(parent);


                        if (answerLayout.getChildCount() == 2) {
                            answerLayout.removeAllViews();
                        } else {
                            answerLayout.removeView(parent);
                        }

                        QuestionFormat questionFormat = questionsList.get(Integer.parseInt(tagvalue));
                        if (questionFormat.getAnswerList().size() != 0) {
                            answerList = questionFormat.getAnswerList();
                            answerList.remove(deleteIndex);
                            for (int i = deleteIndex; i < answerList.size(); i++) {
                                Answer answer = answerList.get(i);
                                answer.setId(i);
                            }
                            Log.i("Array", String.valueOf(answerList.size()));
                        }
                        if (answerLayout.getChildCount() == 1) {
                            answerLayout.removeAllViews();
                        }
                        cancelDropBtnId--;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            answerViewGroup.addView(optionDropDown);
            createAddOptionButton("Dropdown");
            cancelDropBtnId++;
            questFormat.setQuestionType(getString(R.string.dropdown).toLowerCase());

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Appends an Add option button to the current answer container; whoseCall records which kind
     * of option a click should add next.
     */
    private void createAddOptionButton(String whoseCall) {


        try {
            btnTypeOfQuestion = new Button(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 4, 4, 4);
            btnTypeOfQuestion.setTextSize(12);
            btnTypeOfQuestion.setText(getString(R.string.add_option));
            btnTypeOfQuestion.setTextColor(getResources().getColor(R.color.colorAccent));
            btnTypeOfQuestion.setLayoutParams(params);

            btnTypeOfQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Resets the shared target fields from the button's own place in the tree, so
                    // a click adds to this button's question even if another question's popup was
                    // used since.
                    multipleOptionLayout = (ViewGroup) view.getParent();
                    answerViewGroup = (LinearLayout) multipleOptionLayout;
                    questFormat = questionsList.get(Integer.parseInt(((View) answerViewGroup.getParent().getParent().getParent()).getTag().toString()));
                    int currentIndex = answerViewGroup.indexOfChild(view);
                    // The view just before the button is the last option, and its text must be
                    // filled before another option is allowed.
                    ViewGroup optionFormRadio = (ViewGroup) answerViewGroup.getChildAt(currentIndex - 1);
                    int childCount = optionFormRadio.getChildCount();
                    ViewGroup cardviewRadio = null;
                    // The loop leaves cardviewRadio holding the last child of the option view,
                    // which is its card view.
                    for (int i = 0; i < childCount; i++) {
                        cardviewRadio = (ViewGroup) optionFormRadio.getChildAt(i);
                    }

                    childCount = cardviewRadio.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View optionForm = cardviewRadio.getChildAt(i);
                        if (optionForm instanceof EditText) {
                            EditText optionForm1 = (EditText) optionForm;
                            // Only a completely empty option is rejected here; whitespace-only
                            // text passes, while check() rejects it later through isNullOrBlank.
                            if (optionForm1.getText().toString().equalsIgnoreCase("")) {
                                optionForm1.setError("Enter option");
                            } else {
                                // The button is removed before adding, because the add method
                                // appends a new option followed by a new button, keeping one
                                // button at the end.
                                if (view.getParent() != null) {
                                    ((ViewGroup) view.getParent()).removeView(view);
                                }

                                if (whoseCall.equalsIgnoreCase("RadioButton")) {
                                    questFormat.setQuestionType(getString(R.string.radio).toLowerCase());
                                    addRadioButton("OptionBtn");
                                } else if (whoseCall.equalsIgnoreCase("Checkbox")) {
                                    questFormat.setQuestionType(getString(R.string.checkbox).toLowerCase());
                                    addCheckBox("OptionBtn");
                                } else {
                                    questFormat.setQuestionType(getString(R.string.dropdown).toLowerCase());
                                    addDropDown("OptionBtn");
                                }
                            }
                        }
                    }
                }
            });


            answerViewGroup.addView(btnTypeOfQuestion);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three views registered in initViews: submit, the calendar icon and the
        // form picture.
        switch (v.getId()) {
            case R.id.btnSubmit:
                try {
                    // Clearing focus saves the text of the field being edited into the model
                    // before validation and JSON building read it.
                    View localView = getCurrentFocus();
                    if (localView != null) {
                        localView.clearFocus();
                    }
                    // check() returns 1 only when the title, the expiry time and every question
                    // are complete; it shows its own message otherwise.
                    if (check() == 1) {
                        submitForm();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.imageCalender:
                try {
                    showDatePicker(Calendar.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.imgUserPic:
                try {
                    // Storage access is needed to write the picture file; when it is missing,
                    // permission is requested on API 23 and up, and the picture dialog does not
                    // open on this tap.
                    List<String> permissions = CommonUtils.getNonGrantedPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    if (permissions.size() == 0) {
                        editPicture();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_STORAGE_REQUEST_CODE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
        }
    }

    /**
     * Shows the android date picker
     * before showing time picker
     *
     * @param calendar instance
     */
    private void showDatePicker(final Calendar calendar) {
        // Opens a date picker starting at the given calendar's date, then a time picker through
        // onDateSet. The hour and minute are read now, so the time picker starts at the calendar's
        // time.
        int mYear;
        int mMonth, mDay;
        final int mHour, mMinute;
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // The same Calendar object collects the date here and the time in
                        // showTimePicker, and it becomes selectedTime.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        showTimePicker(mHour, mMinute, calendar);

                    }
                }, mYear, mMonth, mDay);

        // One second is taken off the current time so that today stays selectable while earlier
        // days are blocked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();


    }

    /**
     * Shows the time picker after
     * date picker
     *
     * @param mHour
     * @param mMinute
     * @param calendar
     */
    private void showTimePicker(int mHour, int mMinute, final Calendar calendar) {
        try {
            // The last argument false shows a 12-hour clock, though the formatted text uses
            // 24-hour time.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    Calendar currentDate = Calendar.getInstance();

                    // Today's date with a time already past is caught here, because the date
                    // picker only blocks whole earlier days.
                    if (calendar.getTimeInMillis() < currentDate.getTimeInMillis())
                        invalidTime = true;
                    // selectedTime is kept even when the time is rejected, but formModel's expiry
                    // and dateTimeStr are only set on the valid branch.
                    selectedTime = calendar;

                    dateTimeStr = getFormattedDate(selectedTime);

                    try {

                        // A rejected time clears dateTimeStr and the visible text, so check()
                        // reports a missing date until a valid one is picked.
                        if (invalidTime) {
                            invalidTime = false;
                            dateTimeStr = "";
                            validDate.setText("");
                            CommonUtils.showErrorAlertDialog(context, "Please Select valid time");

                        } else if (!dateTimeStr.isEmpty() && dateTimeStr != null) {
                            validDate.setText(dateTimeStr);
                            if (selectedTime != null) {

                                formModel.setExpiryDate(String.valueOf(selectedTime.getTimeInMillis()));
                            }
                        } else
                            CommonUtils.showErrorAlertDialog(context, "First Select Date And Time");
                    } catch (Exception p) {
                        p.printStackTrace();
                    }

                }
            }, mHour, mMinute, false);
            timePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }


    /**
     * Method is used to convert the selected date and time
     * into formatted date
     *
     * @param calendar which will hold the date and time selected
     * @return the formatted date in string
     */
    private String getFormattedDate(Calendar calendar) {

        // Formats with two-digit day, month and year and a 24-hour clock, so a time of 2:07 PM
        // shows as 14:07.
        Date date = new Date(calendar.getTimeInMillis());
        DateFormat formatter = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
        return formatter.format(date);

    }

    /**
     * Displays the dialog to pick
     * the form picture either
     * from camera or from gallery
     */
    private void editPicture() {
        // Offers camera (position 0) or gallery. A new target file is made first on either choice,
        // and the crop result is later copied into that same file.
        AlertDialogUtils.showAlertDialogWithListOptions(this, new String[]{getString(R.string.camera), getString(R.string.gallery)}, new AlertDialogUtils.OptionsListener() {
            @Override
            public void onOptionClick(DialogInterface dialogInterface, int position) {
                try {

                    // Each pick gets a new file name, so an earlier picture's file is not
                    // overwritten.
                    imageFileName = createImageFileName();
                    appFolder = createImageFileInInternalStorage(imageFileName);

                    if (position == 0) {
                        //Camera method is called

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                        } else {
                            Intent cameraIntent = FileUtils.handleCameraIntent(context, appFolder);
                            startActivityForResult(cameraIntent, CAMERA_PICKER_REQUEST_CODE);
                        }

                    } else {

                        //User intent to pick from the gallery
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, GALLERY_PICKER_REQUEST_CODE);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        });
    }

    /**
     * Handles the result of the
     * camera permission request.
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera request is handled here; both arrays must be non-empty before index 0 is
        // read.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && permissions.length > 0 && grantResults.length > 0) {

            try {
                // When granted, the camera is started with the appFolder created in editPicture,
                // so the photo goes to the same file.
                if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(FileUtils.handleCameraIntent(context, appFolder), CAMERA_PICKER_REQUEST_CODE);
                } else {
                    CommonUtils.showContactsPermissionDenielDialog(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }

        }
    }

    /**
     * This function will create a
     * unique image name which will
     * be used to save the image in
     * the local folder.
     */
    private String createImageFileName() {

        // A name from CommonUtils.getFileName with a "_normal.jpg" suffix.
        return CommonUtils.getFileName(null) + "_normal.jpg";

    }

    /**
     * This function will create the image
     * to store it in the memory.
     *
     * @param imageFileName
     * @return
     */
    private File createImageFileInInternalStorage(String imageFileName) {
        // Creates the storage directory if it is missing, then an empty file inside it. The
        // appFolder field is assigned here as well as returned.
        File dir = new File(CommonUtils.getInternalStorageDirectory());

        if (!dir.exists())
            dir.mkdirs();

        try {
            appFolder = new File(dir, imageFileName);
            if (!appFolder.exists()) {
                // The file is created ahead of time so that the camera intent and the crop copy
                // have a real file to write to.
                appFolder.createNewFile();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            CommonUtils.setErrorMessage(ex.toString());
        }
        return appFolder;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The gallery result is handled whenever data is returned, without checking resultCode; a
        // cancelled pick usually returns no data.
        if (requestCode == GALLERY_PICKER_REQUEST_CODE && intent != null) {

            Uri selectedImage = intent.getData();
            try {

                // The content URI is resolved to a file path so that the cropper gets a file URI.
                String picturePath = CommonUtils.getPicturePath(selectedImage, getContentResolver());
                CropImage.activity(Uri.fromFile(new File(picturePath)))
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setActivityTitle(getString(R.string.logo_upload))
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);

            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }

        } else if (requestCode == CAMERA_PICKER_REQUEST_CODE) {
            // A cancelled camera capture does nothing; on success the photo already sits in
            // appFolder, which is then cropped.
            if (resultCode == RESULT_OK) {

                try {

                    CropImage.activity(Uri.fromFile(appFolder))
                            .setCropShape(CropImageView.CropShape.RECTANGLE)
                            .setActivityTitle(getString(R.string.logo_upload))
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }

            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // The crop result also arrives here; when it is missing, nothing happens.
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            if (result != null) {

                try {


                    if (resultCode == RESULT_OK) {

                        // The cropped image is copied over appFolder, so the upload always reads
                        // the file that was set up in editPicture.
                        CommonUtils.copyImageFile(result.getUri().getPath(), appFolder.getPath());
                        uploadFilesOnAWS();

                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        // A crop error is only printed, and no upload starts.
                        result.getError().printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }

            }
        }
    }

    /**
     * Upload counters: uploadFilesCount is the number of files sent in one batch, and
     * uploadCompleteFilesCount counts the success callbacks received for that batch.
     */
    private int uploadFilesCount = 0, uploadCompleteFilesCount = 0;
    /**
     * Empty until an upload returns a thumbnail URL; formModel's image is updated together with
     * it.
     */
    private String userPicUrl1 = "";

    /**
     * This function will create the multiple
     * files and upload it on aws
     */
    private void uploadFilesOnAWS() {

        try {

            // Makes the "_thumb" copy of the picture; the returned list is what gets uploaded, and
            // its size is the number of callbacks to wait for.
            List<File> filesList = CommonUtils.createMultipleCopiesOfFile(appFolder, new String[]{"_thumb"}, 70, 35);
            uploadFilesCount = filesList.size();

            // Files are uploaded under "profile/" as the image type; results come back through
            // onUploadComplete or onUploadError.
            new UploadFileToAWS().uploadFilesOnAWS(this, filesList, Constants.FILE_TYPE.image.name(), "profile/");
            if (!progressDialog.isShowing())
                progressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }


    @Override
    public void onUploadComplete(Context context, String awsURL) {

        try {

            uploadCompleteFilesCount++;

            if (uploadFilesCount == uploadCompleteFilesCount) {
                uploadCompleteFilesCount = 0;
                uploadFilesCount = 0;
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            // Only the thumbnail URL is used as the form's image; caching is skipped so the new
            // upload shows rather than a stored copy.
            if (awsURL.contains("_thumb.jpg")) {
                Picasso.get().load(awsURL).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imgUserPic);
                userPicUrl1 = awsURL;
                formModel.setImage(userPicUrl1);

            }


        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }




    @Override
    public void onUploadProgressUpdate(int currentPercentage, String type) {

    }

    @Override
    public void onUploadError(Exception e) {
        e.printStackTrace();
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        Toast.makeText(this, "Picture upload failed, please try again", Toast.LENGTH_LONG).show();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edtTxtBlankForm:
                if (!hasFocus) {

                    try {
                        ViewGroup vg1 = (ViewGroup) v.getParent();
                        // The title is stored as typed; blank values are only caught later by
                        // check().
                        formModel.setName(((EditText) v).getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }
                break;

            case R.id.edtTxtDescription:
                if (!hasFocus) {

                    try {
                        ViewGroup vg1 = (ViewGroup) v.getParent();
                        formModel.setDescription(((EditText) v).getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }

                }
                break;
            case R.id.questionForm:

                if (!hasFocus) {

                    try {
                        // From the question EditText, three steps up reach the question root,
                        // whose tag is its index in questionsList.
                        ViewGroup vg1 = (ViewGroup) v.getParent();
                        vg1 = (ViewGroup) vg1.getParent();
                        vg1 = (ViewGroup) vg1.getParent();
                        QuestionFormat questionObj = questionsList.get(Integer.parseInt(vg1.getTag().toString()));
                        questionObj.setQuestion(((EditText) v).getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }

                }
                break;

            case R.id.optionForm:
                if (!hasFocus) {

                    try {
                        // Goes from the option EditText up to the option view, then to the answer
                        // container, then to the question's main layout, and then two more steps
                        // to the question root whose tag is read.
                        ViewGroup vg3 = (ViewGroup) ((ViewGroup) v.getParent()).getParent(); // option layout
                        ViewGroup View1 = (ViewGroup) vg3.getParent();
                        ViewGroup view2 = (ViewGroup) View1.getParent();
                        ViewGroup view3 = (ViewGroup) ((ViewGroup) view2.getParent()).getParent();
                        String tag = view3.getTag().toString();
                        // The option's position in the answer container is used both as the Answer
                        // id and as its list index.
                        int myIndex = View1.indexOfChild(vg3);
                        QuestionFormat questionObj = questionsList.get(Integer.parseInt(tag));
                        String strValue = ((EditText) v).getText().toString();
                        Answer ans = new Answer();
                        // A blank option is not stored; only the question's empty-field flag
                        // records it.
                        if (new Utility(this).isNullOrBlank(((EditText) v).getText().toString())) {
                            questionObj.setEmptyField(false);
                        } else {
                            questionObj.setEmptyField(true);
                            answerList = questionObj.getAnswerList();
                            // A new position is added to the end of the list, and a known one is
                            // replaced at that index. For example, editing the first option again
                            // finds id 0 and replaces element 0.
                            boolean isAvailable = isIdAVailable(myIndex, answerList);

                            if (!isAvailable) {
                                ans.setId(myIndex);
                                ans.setAnsOptions(((EditText) v).getText().toString());
                                answerList.add(ans);
                            } else {
                                ans.setId(myIndex);
                                ans.setAnsOptions(((EditText) v).getText().toString());
                                answerList.set(myIndex, ans);
                            }
                            emptyOptionPrevious = true;
                            questionObj.setAnswerList(answerList);
                            // Writing the answer list also sets the type again, so the question
                            // keeps the single-choice type even if it was changed meanwhile.
                            questionObj.setQuestionType(getString(R.string.radio).toLowerCase());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }


                }
                break;

            case R.id.optionFormCheck:
                // Same storage rule as for single-choice options, but the question type is set to
                // checkbox.
                if (!hasFocus) {
                    try {

                        ViewGroup vg3 = (ViewGroup) ((ViewGroup) v.getParent()).getParent(); // option layout
                        ViewGroup View1 = (ViewGroup) vg3.getParent();
                        ViewGroup view2 = (ViewGroup) View1.getParent();
                        ViewGroup view3 = (ViewGroup) ((ViewGroup) view2.getParent()).getParent();
                        String tag = view3.getTag().toString();
                        int myindex = View1.indexOfChild(vg3);
                        QuestionFormat questionObj = questionsList.get(Integer.parseInt(tag));
                        answerList = questionsList.get(Integer.parseInt(tag)).getAnswerList();
                        Answer ans = new Answer();

                        if (new Utility(this).isNullOrBlank(((EditText) v).getText().toString())) {
                            allQuesStatus = false;

                        } else {
                            allQuesStatus = true;
                            boolean match = isIdAVailable(myindex, answerList);

                            // The first time this position is stored the answer is appended; later
                            // edits replace it in place at the same index.
                            if (match == false) {
                                ans.setId(myindex);
                                ans.setAnsOptions(((EditText) v).getText().toString());
                                answerList.add(ans);

                            } else {
                                ans.setId(myindex);
                                ans.setAnsOptions(((EditText) v).getText().toString());
                                answerList.set(myindex, ans);
                            }
                            emptyOptionPrevious = true;
                            questionObj.setAnswerList(answerList);
                            questionObj.setQuestionType(getString(R.string.checkbox).toLowerCase());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }
                break;

            case R.id.optionFormDropdown:
                // Same storage rule again, with the dropdown question type.
                if (!hasFocus) {
                    try {

                        ViewGroup vg3 = (ViewGroup) ((ViewGroup) v.getParent()).getParent(); // option layout
                        ViewGroup View1 = (ViewGroup) vg3.getParent();
                        ViewGroup view2 = (ViewGroup) View1.getParent();
                        ViewGroup view3 = (ViewGroup) ((ViewGroup) view2.getParent()).getParent();
                        String tag = view3.getTag().toString();
                        int indexoption = View1.indexOfChild(vg3);
                        QuestionFormat questionObj = questionsList.get(Integer.parseInt(tag));

                        answerList = questionObj.getAnswerList();
                        String strValue = ((EditText) v).getText().toString();
                        Answer ans = new Answer();
                        if (new Utility(this).isNullOrBlank(((EditText) v).getText().toString())) {
                            allQuesStatus = false;

                        } else {
                            allQuesStatus = true;
                            boolean match = isIdAVailable(indexoption, answerList);

                            // For example, if the first dropdown option is typed in and then left,
                            // id 0 is not found yet and it is appended; editing it later replaces
                            // index 0.
                            if (match == false) {
                                ans.setId(indexoption);
                                ans.setAnsOptions(((EditText) v).getText().toString());
                                answerList.add(ans);

                            } else {
                                ans.setId(indexoption);
                                ans.setAnsOptions(((EditText) v).getText().toString());
                                answerList.set(indexoption, ans);
                            }
                            emptyOptionPrevious = true;
                            questionObj.setAnswerList(answerList);
                            questionObj.setQuestionType(getString(R.string.dropdown).toLowerCase());

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }

                }
                break;
        }
    }

    public void getJsonFromPOJO() {
        // Errors while building or sending are reported instead of being thrown to the dialog
        // callback.
        try {
            createJsonFromPOJO();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Builds the request from formModel: six top-level fields plus "formJson", which holds every
     * question with its text, type and answer strings, then passes it to createFormAPI.
     */
    private void createJsonFromPOJO() {

        JSONObject jsonFormDetails = new JSONObject();

        try {

            jsonFormDetails.put("image", formModel.getImage());
            jsonFormDetails.put("name", formModel.getName());
            jsonFormDetails.put("description", formModel.getDescription());
            jsonFormDetails.put("userID", formModel.getUserID());
            jsonFormDetails.put("groupID", formModel.getGroupID());
            jsonFormDetails.put("expiryDate", formModel.getExpiryDate());
            JSONArray jsonArray = new JSONArray();

            // Questions are written in questionsList order, which matches the order of the
            // question views.
            for (int i = 0; i < formModel.getJsonForm().size(); i++) {

                JSONArray answerArray = new JSONArray();
                QuestionFormat questionList = formModel.getJsonForm().get(i);

                quesObject = new JSONObject();
                quesObject.put("question", questionList.getQuestion());
                quesObject.put("questionType", questionList.getQuestionType());

                // Only the option texts are sent, in list order; types without options get an
                // empty array.
                for (int j = 0; j < questionList.getAnswerList().size(); j++) {
                    answerArray.put(j, questionList.getAnswerList().get(j).getAnsOptions());
                }

                quesObject.put("answer", answerArray);
                jsonArray.put(i, quesObject);


            }
            // The questions array is put in as a JSON string, not as a nested array.
            jsonFormDetails.put("formJson", jsonArray.toString());

            Log.d("JSON", jsonFormDetails.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        // This call sits after the try block, so it runs even when one of the puts throws.
        createFormAPI(jsonFormDetails);
    }


    /**
     * Encrypts the whole JSON text and posts it as key-value data to the form creation endpoint;
     * the response callbacks decide whether the activity finishes.
     */
    private void createFormAPI(JSONObject jsonObject) {

        String encryptedKey = null;

        try {
            encryptedKey = Encryption.encrypt(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, Constants.FORM_CREATE, Encryption.getDataInKeyValuPair(encryptedKey), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {


                    // On success, the server's "data" object gives the new form's url, Title and
                    // image, and any missing key lands in the catch.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                    ChatForm chatForm = new ChatForm();
                    chatForm.setFormUrl(jsonObject1.getString("url"));
                    chatForm.setFormTitle(jsonObject1.getString("Title"));
                    chatForm.setFormImgUrl(jsonObject1.getString("image"));
                    Intent intent = new Intent();
                    intent.putExtra("form_object", chatForm);
                    // The ChatForm goes back to the caller under "form_object" with RESULT_OK, and
                    // the activity then closes.
                    setResult(RESULT_OK, intent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                try {
                    // A server-side failure shows the response's "reason" text in an error dialog
                    // and keeps the user on the form.
                    CommonUtils.showErrorAlertDialog(context, jsonObject.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onNetworkError(String message) {

                CommonUtils.showErrorAlertDialog(context, message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        try {
            AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, "Cancel form?", context.getString(R.string.yes), context.getString(R.string.no), new AlertDialogUtils.Listener() {
                @Override
                public void onPositiveButtonClick(DialogInterface dialog) {
                    finish();
                }

                @Override
                public void onNegativeButtonClick(DialogInterface dialog) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    /**
     * Returns 1 when the form can be submitted and -1 otherwise. It checks the title, then the
     * expiry time, then every question in order, and stops at the first failure with a toast.
     */
    private int check() {
        if (new Utility(this).isNullOrBlank(formName.getText().toString())) {
            allQuesStatus = false;
            Toast.makeText(this, "Enter form title", Toast.LENGTH_LONG).show();
        } else if (new Utility(this).isNullOrBlank(dateTimeStr)) {
            allQuesStatus = false;
            Toast.makeText(this, "Enter valid form date", Toast.LENGTH_LONG).show();
        } else {
            // At least one question view must exist.
            if (answer_layout.getChildCount() == 0) {
                allQuesStatus = false;
                Toast.makeText(this, "Add questions first", Toast.LENGTH_LONG).show();
            } else {
                int questionsCount = answer_layout.getChildCount();

                ViewGroup vgQuest, vgQuest1, view4;
                View view1, view2;
                for (int j = 0; j < questionsCount; j++) {

                    vgQuest1 = (ViewGroup) answer_layout.getChildAt(j); // answer question layout
                    // Each question root leads to its card view and then to the main layout, where
                    // child 1 is the question text and child 3 the answer container.
                    vgQuest = (ViewGroup) vgQuest1.getChildAt(0);
                    vgQuest = (ViewGroup) vgQuest.getChildAt(0);
                    view1 = vgQuest.getChildAt(1);
                    if (view1 instanceof EditText) {
                        EditText quesFormName = (EditText) view1;
                        if (new Utility(this).isNullOrBlank(quesFormName.getText().toString())) {
                            allQuesStatus = false;
                            Toast.makeText(this, "Enter question ", Toast.LENGTH_LONG).show();
                            break;
                        } else {
                            vgQuest = (ViewGroup) vgQuest.getChildAt(3);
                            view4 = vgQuest;
                            if (view4 instanceof LinearLayout) {

                                int numAns = ((LinearLayout) view4).getChildCount();
                                if (numAns == 0) {
                                    allQuesStatus = false;
                                    Toast.makeText(this, "Select ans type", Toast.LENGTH_LONG).show();
                                    break;
                                } else if (numAns == 1) {
                                    allQuesStatus = true;
                                } else {
                                    // Every option except the trailing Add option button must have
                                    // non-blank text; the first blank one stops the check.
                                    int childCountAnswer = ((LinearLayout) view4).getChildCount() - 1;

                                    for (int i = 0; i < childCountAnswer; i++) {

                                        ViewGroup optionFormRadio = (ViewGroup) view4.getChildAt(i); // get LinearLayout child....
                                        ViewGroup cardViewOption = (ViewGroup) optionFormRadio.getChildAt(0);// get cardView
                                        int cardViewChild = cardViewOption.getChildCount();
                                        view2 = cardViewOption.getChildAt(1);
                                        if (view2 instanceof EditText) {
                                            EditText optionForm = (EditText) view2;

                                            if (new Utility(this).isNullOrBlank(((EditText) view2).getText().toString())) {
                                                allQuesStatus = false;
                                                Toast.makeText(this, "Enter options ", Toast.LENGTH_LONG).show();
                                                break;
                                            } else {
                                                allQuesStatus = true;
                                            }

                                        }

                                    }

                                }

                            }
                        }
                    }
                    // Breaks out of the question loop once any question has failed.
                    if (!allQuesStatus) {
                        break;
                    }


                }
                if (allQuesStatus) {
                    return 1;

                } else {
                    return -1;
                }
            }
        }

        return -1;
    }

    private void submitForm() {

        AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, "Do you want to submit your form?", context.getString(R.string.yes), context.getString(R.string.no), new AlertDialogUtils.Listener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialog) {
                try {
                    getJsonFromPOJO();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onNegativeButtonClick(DialogInterface dialog) {

            }
        });
    }

    /**
     * Reports whether aList holds an Answer with the given id by scanning every element; it also
     * points the answerList field at aList.
     */
    private boolean isIdAVailable(int id, List<Answer> aList) {
        answerList = aList;
        if (answerList == null || answerList.size() == 0) {
            Log.i("STR", String.valueOf(answerList.size()));
            return false;
        } else

            for (Answer item : answerList) {
                if (item.getId() == id) {
                    Log.i("STR", String.valueOf(item.getId()));
                    return true;

                }
            }
        return false;
    }

    /**
     * Drops the whole inserted text if any of its characters is a surrogate (part of a
     * supplementary character, which covers most emoji) or an other-symbol; returning null keeps
     * the input unchanged.
     */
    InputFilter EMOJI_FILTER = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                // A single match rejects the whole pasted or typed chunk, not just that one
                // character.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }

            return null;
        }
    };

    /**
     * Appends a new question with placeholder text and type and its own empty answer list. It must
     * run before inflateQuestionView, so that the new view's tag (childViewId) equals this
     * question's index.
     */
    public void createQuestionValuesForJson() {

        questionFormat = new QuestionFormat();
        questionFormat.setQuestion("Question");
        questionFormat.setQuestionType("para");
        answerList = new ArrayList<>();
        questionFormat.setAnswerList(answerList);
        // The form points at the same list, so later edits through questionsList are reflected
        // when the JSON is built.
        questionsList.add(questionFormat);
        formModel.setJsonForm(questionsList);
    }

    /**
     * Inflates one question card, tags it with childViewId, wires its delete and answer-type
     * buttons, inserts it at index childViewId, and then scrolls to the bottom.
     */
    public void inflateQuestionView() {

        try {
            View question_viewName = getLayoutInflater().inflate(R.layout.question_layout, null);
            // This tag is the link between the view and its QuestionFormat, and it must stay equal
            // to the view's position in answer_layout.
            question_viewName.setTag(childViewId);
            btnAnswerType = question_viewName.findViewById(R.id.btnAdd);
            question_form = question_viewName.findViewById(R.id.questionForm);
            question_number = question_viewName.findViewById(R.id.numberCount);
            question_form.setFilters(new InputFilter[]{EMOJI_FILTER});
            question_form.setOnFocusChangeListener(this);
            addAnswerLayout = question_viewName.findViewById(R.id.mainLayout);
            addOptionLayout = question_viewName.findViewById(R.id.addAnswerLayout);
            ImageView imgDeleteQuestion = question_viewName.findViewById(R.id.deleteQuestion);
            // Deletes this question's view, then retags the views that follow so that the tags
            // again match their positions.
            imgDeleteQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int childCountNum = answer_layout.getChildCount();
                        vg = (ViewGroup) v.getParent();
                        ViewGroup view3 = (ViewGroup) vg.getParent();
                        ViewGroup view2 = (ViewGroup) view3.getParent();
                        view2 = (ViewGroup) view2.getParent();
                        // The delete icon sits three levels below the question root, whose tag is
                        // the question's index.
                        int dalateQues = Integer.parseInt(view2.getTag().toString());

                        answer_layout.removeView(answer_layout.getChildAt(dalateQues));

                        // Retags from the removed position to the end, where null children are
                        // skipped. For example, with tags 0, 1 and 2, deleting 1 makes the former
                        // 2 become 1.
                        for (int j = dalateQues; j < childCountNum; j++) {

                            ViewGroup vgChid = (ViewGroup) answer_layout.getChildAt(j);

                            if (vgChid != null)
                                vgChid.setTag(j);
                        }
                        // The QuestionFormat is looked up by the tag just read and removed from
                        // the list by identity.
                        QuestionFormat questionFormat = questionsList.get(Integer.parseInt(view2.getTag().toString()));
                        questionsList.remove(questionFormat);

                        vg.removeAllViews();
                        // One fewer question view, so the next question is inserted at the new
                        // end.
                        childViewId--;
                        answer_layout.removeView(question_viewName);

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }

                }
            });

            btnAnswerType.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        // The button's parent is the question's main layout; two steps up from it
                        // is the question root, which gives the index.
                        vg = (ViewGroup) v.getParent();
                        ViewGroup view1 = (ViewGroup) vg.getParent();
                        view1 = (ViewGroup) view1.getParent();
                        QuestionFormat questionObj = questionsList.get(Integer.parseInt(view1.getTag().toString()));
                        questFormat = questionObj;
                        // Child 3 of the main layout is the answer container; the popup's add
                        // methods write into it, and into questFormat.
                        answerViewGroup = (ViewGroup) vg.getChildAt(3);
                        addPopUpMenu(v);
                        popup.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }

                }
            });
            // Inserting at childViewId places the view at the end, since childViewId equals the
            // current number of question views.
            answer_layout.addView(question_viewName, childViewId);
            listOfTags.add(childViewId);
            childViewId++;
            // The scroll is delayed by 100 ms so that the new card is laid out first and the
            // scroll reaches its real bottom.
            scrollview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 100);


        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    @Override
    protected void onResume() {
        // Sends the screen name to analytics each time the activity comes to the foreground.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }

}
