/*
 * End-to-end tests of forms sent in a group chat, plus the builder's own checks. A builds a form
 * in AddFormNewActivity with FormScreens, and the test reads the server state to see what was
 * stored. B's page is fetched and posted over HTTP as a browser would. A then reads the answers
 * through the list screens and has a summary mailed. The last test creates a form through the
 * server API and checks who may answer, which answers are valid, and expiry. setUp calls newTest
 * before every test, and each test signs a user in before opening any screen.
 */
package com.app.selmeren.pollsforms;

import static com.app.selmeren.pollsforms.ChatExtras.*;
import static com.app.selmeren.pollsforms.FormScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.AddFormNewActivity;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.chat.ChatTestSupport;
import com.app.selmeren.activities.FormWebView;
import com.app.selmeren.activities.ShowAllAnswersActivity;
import com.app.selmeren.activities.ShowAllFormsActivity;
import com.app.selmeren.activities.ShowAllUsersWhoFilledFormActivity;
import com.app.selmeren.constants.Constants;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A form sent in a group chat: A builds it with a question of each answer type and an expiry,
 * B opens it from the chat and fills it in on its page, A lists the group's forms, sees B among
 * those who filled it, reads B's answers and has the summary mailed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class FormTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the state newTest sets up.
        newTest();
    }

    @Test
    public void formOfEveryAnswerTypeIsFilledByBAndReadByA() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        JSONObject group = newGroup("Weekend", a, b);
        long groupId = group.getLong("groupID");

        // A builds the form from the group chat's menu.
        signIn(a);
        keepGroup(group, true);
        ChatListActivity1 chat = openGroupChat(group);
        ChatTestSupport.attach(chat, R.id.btnForms);
        AddFormNewActivity builder = opened(chat, AddFormNewActivity.class);
        type(builder, builder.findViewById(R.id.edtTxtBlankForm), "Trip plan");
        type(builder, builder.findViewById(R.id.edtTxtDescription), "Tell us how you come");
        // The form's picture: chosen in the device's gallery, cropped, uploaded to S3.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A 16×12 one-colour JPEG is written under the camera folder of external storage, after
        // both storage permissions were granted above, so the gallery can hand it over.
        File taken = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/lake.jpg");
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), picture("jpg"));
        Uri picked = Gallery.holding(taken);
        // The thumbnail count is taken before the upload, so the wait below can see it grow by
        // comparison.
        int thumbnails = thumbnailsOnS3();
        ChatTestSupport.tap(builder.findViewById(R.id.imgUserPic));
        idle();
        // Picks entry 1 of the dialog the picture tap opened. The activity started next must be
        // the ACTION_PICK gallery intent that is checked below.
        pick(1);
        Intent gallery = shadowOf(builder).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(builder).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        CropImageActivity crop = opened(builder, CropImageActivity.class);
        // The crop screen's buttons are found by their text, "Crop", because the test finds them
        // by walking its view tree.
        for (View button : buttons(crop.getWindow().getDecorView())) {
            if (((TextView) button).getText().toString().equals("Crop")) {
                ChatTestSupport.tap(button);
            }
        }
        assertTrue(crop.isFinishing());
        returnResult(builder, crop);
        // The upload is asynchronous, so the test waits until the server's objects hold one more
        // "_thumb.jpg" name.
        waitForServer(() -> thumbnailsOnS3() > thumbnails);
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_MONTH, 3);
        // The expiry is picked three days ahead through the calendar image, with the same two
        // dialogs as an event date.
        EventTest.pickDateAndTime(builder, R.id.imageCalender, expiry);
        assertTrue(((TextView) builder.findViewById(R.id.validDateTxt)).getText().length() > 0);
        // Seven questions, one of each answer type. Their order here is the order of q0 to q6 on
        // the page and of the rows A reads later.
        addQuestion(builder, "What will you bring?", R.id.idLongAnswer);
        addQuestion(builder, "Which day suits you?", R.id.idDateChoice);
        addQuestion(builder, "When do you leave home?", R.id.idTimeChoice);
        addQuestion(builder, "Your ticket", R.id.idPhotoType);
        typeOptions(builder, addQuestion(builder, "Where shall we meet?", R.id.idSingleChoice), "Lake", "Park");
        typeOptions(builder, addQuestion(builder, "What do you drink?", R.id.idCheckBoxAnswer), "Tea", "Juice", "Water");
        typeOptions(builder, addQuestion(builder, "How do you travel?", R.id.idDropdownAnswer), "Bus", "Train");
        // Robolectric's focus record is updated before submitting, so the builder sees the last
        // typed field as the current focus.
        syncFocus(builder);
        ChatTestSupport.tap(builder.findViewById(R.id.btnSubmit));
        idle();
        assertEquals("Do you want to submit your form?", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(builder::isFinishing);
        returnResult(chat, builder);
        sendPending(groupId);

        // serverForm finds the form by its name and adds its numeric key as formID.
        JSONObject form = serverForm("Trip plan");
        assertNotNull(form);
        assertEquals(groupId, form.getLong("groupID"));
        assertTrue(form.getString("image"), form.getString("image").endsWith("_thumb.jpg"));
        // Compared in whole minutes, because the picked expiry has no seconds.
        assertEquals(expiry.getTimeInMillis() / 60000, form.getLong("expiryDate") / 60000);
        JSONArray questions = form.getJSONArray("questions");
        assertEquals(Arrays.asList("paragraph", "date", "time", "photo", "radio", "checkbox", "dropdown"), field(questions, "questionType"));
        // The options are stored per question as a JSON array in typed order. Index 5 is the check
        // box question and index 6 is the dropdown.
        assertEquals("[\"Tea\",\"Juice\",\"Water\"]", questions.getJSONObject(5).getJSONArray("answer").toString());
        assertEquals("[\"Bus\",\"Train\"]", questions.getJSONObject(6).getJSONArray("answer").toString());

        // B opens it from the group chat: FormWebView loads the form's page for B.
        signIn(b);
        keepGroup(group, false);
        deliverPushes(b);
        ChatListActivity1 chatAtB = openGroupChat(group);
        ChatTestSupport.tap(chatRowShowing(chatAtB, "Trip plan").findViewById(R.id.txtChatMessage));
        FormWebView page = opened(chatAtB, FormWebView.class);
        // Opening the row loads the form page into the WebView. The URL carries the formID and
        // then the user as a userID parameter.
        String loaded = shadowOf((WebView) page.findViewById(R.id.webViewForm)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(TestHost.server() + "/snais/form/view?formID=" + form.getLong("formID") + "&userID="));
        // The userID value is Base64 of a JSON object. The MIME decoder is used because it skips
        // the line breaks that Android's Base64.DEFAULT adds.
        JSONObject who = new JSONObject(new String(Base64.getMimeDecoder().decode(Uri.parse(loaded).getQueryParameter("userID")), StandardCharsets.UTF_8));
        assertEquals(id(b), who.getLong("userID"));

        // The page shows each question with its input; B fills it in and submits it.
        Object[] shown = get(loaded);
        assertEquals(200, shown[0]);
        String html = (String) shown[1];
        // Each snippet ties a question index to its input kind. The radio, check box and dropdown
        // snippets also show that typed options became values.
        for (String input : new String[]{"<textarea name=\"q0\"", "type=\"date\" name=\"q1\"", "type=\"time\" name=\"q2\"",
                "type=\"file\" accept=\"image/*\" name=\"q3\"", "type=\"radio\" name=\"q4\" value=\"Park\"",
                "type=\"checkbox\" name=\"q5\" value=\"Juice\"", "<select name=\"q6\"", "<option value=\"Train\">"}) {
            assertTrue(input, html.contains(input));
        }
        // A LinkedHashMap keeps the parts in the order they are put. formID and userID are copied
        // from the page's hidden fields, as a browser sends them.
        Map<String, List<String>> answers = new LinkedHashMap<>();
        answers.put("formID", Collections.singletonList(hidden(html, "formID")));
        answers.put("userID", Collections.singletonList(hidden(html, "userID")));
        answers.put("q0", Collections.singletonList("A tent"));
        answers.put("q1", Collections.singletonList("2030-07-14"));
        answers.put("q2", Collections.singletonList("07:45"));
        answers.put("q4", Collections.singletonList("Park"));
        // Two values for q5 become two parts with the same name, as a browser posts several ticked
        // boxes.
        answers.put("q5", Arrays.asList("Tea", "Water"));
        answers.put("q6", Collections.singletonList("Train"));
        // The file for the photo question goes as q3, with a PNG picture as its bytes.
        Object[] sent = post(submitUrl(), answers, Collections.singletonMap("q3", picture("png")));
        assertEquals(200, sent[0]);
        assertTrue((String) sent[1], ((String) sent[1]).contains("Your answers were sent"));

        // A lists the group's forms, then who filled this one, then B's answers.
        signIn(a);
        // The forms list is opened directly with the group's ID extra. Its rows load
        // asynchronously, hence the wait below.
        ShowAllFormsActivity forms = Robolectric.buildActivity(ShowAllFormsActivity.class,
                new Intent(context(), ShowAllFormsActivity.class).putExtra(Constants.GROUP_ID, groupId)).setup().get();
        RecyclerView formList = forms.findViewById(R.id.recyclerForAllForms);
        waitFor(() -> count(formList) > 0);
        assertTrue(texts(row(formList, 0)).contains("Trip plan"));
        ChatTestSupport.tap(row(formList, 0).findViewById(R.id.rootLayout));
        ShowAllUsersWhoFilledFormActivity filled = opened(forms, ShowAllUsersWhoFilledFormActivity.class);
        RecyclerView people = filled.findViewById(R.id.recyclerForAllUsers);
        waitFor(() -> count(people) > 0);
        assertEquals(1, count(people));
        assertTrue(texts(row(people, 0)).contains("Bala"));
        // The button bar is visible here; its submit button below starts the mailing.
        assertEquals(View.VISIBLE, filled.findViewById(R.id.btnLayout).getVisibility());
        ChatTestSupport.tap(row(people, 0).findViewById(R.id.rootLayout));
        ShowAllAnswersActivity read = opened(filled, ShowAllAnswersActivity.class);
        RecyclerView answerRows = read.findViewById(R.id.recyclerAllAnswer);
        assertEquals(7, count(answerRows));
        assertEquals(Arrays.asList("What will you bring?", "A tent"), texts(row(answerRows, 0)));
        // The ISO date posted for q1 is shown as day, short month name, year.
        assertEquals(Arrays.asList("Which day suits you?", "14 Jul 2030"), texts(row(answerRows, 1)));
        assertEquals(Arrays.asList("When do you leave home?", "07:45"), texts(row(answerRows, 2)));
        // The photo row has only the question as text, and its answer appears in imagePhoto.
        assertEquals(Collections.singletonList("Your ticket"), texts(row(answerRows, 3)));
        assertEquals(View.VISIBLE, row(answerRows, 3).findViewById(R.id.imagePhoto).getVisibility());
        assertEquals(Arrays.asList("Where shall we meet?", "Park"), texts(row(answerRows, 4)));
        // Each ticked option is shown after a line break, so Tea and Water become "\nTea\nWater".
        assertEquals(Arrays.asList("What do you drink?", "\nTea\nWater"), texts(row(answerRows, 5)));
        assertEquals(Arrays.asList("How do you travel?", "Train"), texts(row(answerRows, 6)));

        // A has the summary mailed as a spreadsheet, and keeps the address in the profile.
        ChatTestSupport.tap(filled.findViewById(R.id.btnSubmit));
        idle();
        // Entry 1 of the dialog opened by the tap is chosen, and the next dialog is confirmed. An
        // address dialog then takes the email, whose confirmation sends the mail.
        pick(1);
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.edtEmail)).setText("asha@example.com");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ("The summary of Trip plan was sent to asha@example.com").equals(dialogMessage()));
        // Two confirmations close the sent message and the dialog after it. After that, the
        // address is saved under pref_user_email.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "asha@example.com".equals(context().getSharedPreferences("user_details", Context.MODE_PRIVATE)
                .getString("pref_user_email", "")));
        JSONArray mails = serverState().getJSONObject("forms").getJSONArray("mails");
        // The newest mail is the last in the server's list.
        JSONObject mail = mails.getJSONObject(mails.length() - 1);
        assertEquals("asha@example.com", mail.getString("to"));
        // The attachment is named after the title with the space turned into an underscore, plus
        // ".xls".
        assertEquals("Trip_plan.xls", mail.getString("attachmentName"));
        String sheet = new String(Base64.getDecoder().decode(mail.getString("attachment")), StandardCharsets.UTF_8);
        // The decoded attachment is spreadsheet XML. It holds B's name as a String cell and the
        // ticked options joined by a comma and a space.
        assertTrue(sheet, sheet.contains("<Data ss:Type=\"String\">Bala</Data>") && sheet.contains("Tea, Water"));
        // Looking up the address on the server returns A's ID, which shows that the address was
        // also kept in A's profile.
        assertEquals(id(a), ok("/snais/user/getByEmail", new JSONObject().put("email", "asha@example.com"))
                .getJSONObject("data").getLong("userID"));
    }

    @Test
    public void builderRefusesAFormWithAPartMissingOrAPastExpiry() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject group = newGroup("Weekend", a);
        signIn(a);
        AddFormNewActivity builder = openBuilder(a, group);
        // The number of stored forms is taken first, so the end of the test can show that none of
        // the refused submits stored one.
        int formsBefore = serverState().getJSONObject("forms").getJSONObject("forms").length();

        syncFocus(builder);
        ChatTestSupport.tap(builder.findViewById(R.id.btnSubmit));
        assertEquals("Enter form title", ShadowToast.getTextOfLatestToast());
        type(builder, builder.findViewById(R.id.edtTxtBlankForm), "Trip plan");

        // An expiry already gone is refused; the form then has no valid date.
        Calendar past = Calendar.getInstance();
        // Going back 90 minutes may cross into yesterday. In that case midnight today is used, so
        // the refused pick always stays on today.
        past.add(Calendar.MINUTE, -90);
        if (past.get(Calendar.DAY_OF_MONTH) != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            past = Calendar.getInstance();
            past.set(Calendar.HOUR_OF_DAY, 0);
            past.set(Calendar.MINUTE, 0);
        }
        EventTest.pickDateAndTime(builder, R.id.imageCalender, past);
        assertEquals("Please Select valid time", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        syncFocus(builder);
        ChatTestSupport.tap(builder.findViewById(R.id.btnSubmit));
        // After the refused pick the form has no valid date, and that is the next check submit
        // fails on.
        assertEquals("Enter valid form date", ShadowToast.getTextOfLatestToast());
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_MONTH, 1);
        EventTest.pickDateAndTime(builder, R.id.imageCalender, expiry);

        syncFocus(builder);
        ChatTestSupport.tap(builder.findViewById(R.id.btnSubmit));
        assertEquals("Add questions first", ShadowToast.getTextOfLatestToast());

        // A question without an answer type keeps the next one from being added.
        syncFocus(builder);
        com.app.selmeren.login.Screens.tapMenuItem(builder, R.id.actionAdd);
        idle();
        // The new question is child 0, and only its text is typed; no answer type is chosen for
        // it.
        type(builder, questions(builder).getChildAt(0).findViewById(R.id.questionForm), "Where shall we meet?");
        syncFocus(builder);
        com.app.selmeren.login.Screens.tapMenuItem(builder, R.id.actionAdd);
        idle();
        assertEquals("Select ans type", ShadowToast.getTextOfLatestToast());
        // The refused add leaves exactly one question.
        assertEquals(1, questions(builder).getChildCount());

        // An option left empty is refused, at submit as when adding a question.
        View question = questions(builder).getChildAt(0);
        chooseAnswerType(builder, question, R.id.idSingleChoice);
        typeOptions(builder, question, "Lake", "Park");
        // The second option's field is reached through its row (row, child 0, child 1). A single
        // space there counts as no option.
        type(builder, (EditText) ((android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup)
                question.findViewById(R.id.addAnswerLayout)).getChildAt(1)).getChildAt(0)).getChildAt(1), " ");
        syncFocus(builder);
        ChatTestSupport.tap(builder.findViewById(R.id.btnSubmit));
        // The expected toast text ends with a space, exactly as the builder shows it.
        assertEquals("Enter options ", ShadowToast.getTextOfLatestToast());
        syncFocus(builder);
        com.app.selmeren.login.Screens.tapMenuItem(builder, R.id.actionAdd);
        idle();
        assertEquals("Enter option", ShadowToast.getTextOfLatestToast());
        assertEquals(1, questions(builder).getChildCount());
        assertFalse(builder.isFinishing());
        // Neither refusal finished the builder or added a form on the server.
        assertEquals(formsBefore, serverState().getJSONObject("forms").getJSONObject("forms").length());
    }

    @Test
    public void answerTypeChosenAgainChangesTheTappedQuestion() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject group = newGroup("Weekend", a);
        signIn(a);
        AddFormNewActivity builder = openBuilder(a, group);
        type(builder, builder.findViewById(R.id.edtTxtBlankForm), "Snacks");
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_MONTH, 1);
        EventTest.pickDateAndTime(builder, R.id.imageCalender, expiry);
        View first = addQuestion(builder, "What do you bring?", R.id.idLongAnswer);
        addQuestion(builder, "Which day?", R.id.idDateChoice);

        // The first question becomes a check box list after the second was added.
        chooseAnswerType(builder, first, R.id.idCheckBoxAnswer);
        typeOptions(builder, first, "Fruit", "Bread");
        syncFocus(builder);
        ChatTestSupport.tap(builder.findViewById(R.id.btnSubmit));
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(builder::isFinishing);

        JSONArray questions = serverForm("Snacks").getJSONArray("questions");
        assertEquals(Arrays.asList("checkbox", "date"), field(questions, "questionType"));
        assertEquals("[\"Fruit\",\"Bread\"]", questions.getJSONObject(0).getJSONArray("answer").toString());
    }

    @Test
    public void answerTypeChosenAgainDropsTheEarlierOptions() throws Exception {
        JSONObject a = newUser("Asha");
        signIn(a);
        AddFormNewActivity builder = openBuilder(a, newGroup("Weekend", a));
        type(builder, builder.findViewById(R.id.edtTxtBlankForm), "Drinks");
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_MONTH, 1);
        EventTest.pickDateAndTime(builder, R.id.imageCalender, expiry);
        View question = addQuestion(builder, "What do you drink?", R.id.idCheckBoxAnswer);
        typeOptions(builder, question, "Tea", "Juice");

        // Made a dropdown of its own options instead, only those are sent.
        chooseAnswerType(builder, question, R.id.idDropdownAnswer);
        typeOptions(builder, question, "Water");
        syncFocus(builder);
        ChatTestSupport.tap(builder.findViewById(R.id.btnSubmit));
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(builder::isFinishing);

        JSONObject sent = serverForm("Drinks").getJSONArray("questions").getJSONObject(0);
        assertEquals("dropdown", sent.getString("questionType"));
        assertEquals("[\"Water\"]", sent.getJSONArray("answer").toString());
    }

    @Test
    public void onlyTheChatsMembersFillAFormAndOnlyUntilItExpires() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        JSONObject c = newUser("Chandra");
        JSONObject group = newGroup("Weekend", a, b);
        long groupId = group.getLong("groupID");
        JSONArray questions = new JSONArray()
                .put(new JSONObject().put("question", "How do you travel?").put("questionType", "dropdown")
                        .put("answer", new JSONArray().put("Bus").put("Train")))
                .put(new JSONObject().put("question", "Which day?").put("questionType", "date").put("answer", new JSONArray()))
                .put(new JSONObject().put("question", "Your ticket").put("questionType", "photo").put("answer", new JSONArray()));
        // The expiry is four seconds ahead: enough for the checks before it, and short enough to
        // sleep past for the expiry checks.
        long expiry = System.currentTimeMillis() + 4000;
        // The form is created straight through the server API. IDs and expiry go as strings, and
        // the questions as one JSON text in formJson.
        JSONObject made = ok("/snais/form/createForm", new JSONObject().put("name", "Short trip").put("description", "")
                .put("image", "").put("userID", String.valueOf(id(a))).put("groupID", String.valueOf(groupId))
                .put("expiryDate", String.valueOf(expiry)).put("formJson", questions.toString()))
                .getJSONObject("data");
        String url = made.getString("url");

        // Someone outside the group gets no form; a member's answer must be one of the options.
        Object[] outsider = pageFor(url, c);
        // C is not in the group, so the page answers 403.
        assertEquals(403, outsider[0]);
        String asB = encodedUser(b);
        Map<String, List<String>> answers = new LinkedHashMap<>();
        answers.put("formID", Collections.singletonList(String.valueOf(made.getLong("formID"))));
        answers.put("userID", Collections.singletonList(asB));
        answers.put("q0", Collections.singletonList("Boat"));
        Object[] wrong = post(submitUrl(), answers, Collections.emptyMap());
        // "Boat" is not among the dropdown's options, so the post is refused with 400 and nothing
        // is stored.
        assertEquals(400, wrong[0]);
        assertTrue((String) wrong[1], ((String) wrong[1]).contains("not an option"));
        assertEquals(0, serverForm("Short trip").getJSONObject("responses").length());

        // Answers may be left empty: A reads them as not given.
        answers.remove("q0");
        // With only formID and userID posted, the response is accepted with every answer left out.
        assertEquals(200, post(submitUrl(), answers, Collections.emptyMap())[0]);
        signIn(a);
        ShowAllUsersWhoFilledFormActivity filled = Robolectric.buildActivity(ShowAllUsersWhoFilledFormActivity.class,
                new Intent(context(), ShowAllUsersWhoFilledFormActivity.class).putExtra(Constants.FORM_ID, made.getLong("formID"))).setup().get();
        RecyclerView people = filled.findViewById(R.id.recyclerForAllUsers);
        waitFor(() -> count(people) > 0);
        ChatTestSupport.tap(row(people, 0).findViewById(R.id.rootLayout));
        ShowAllAnswersActivity read = opened(filled, ShowAllAnswersActivity.class);
        RecyclerView answerRows = read.findViewById(R.id.recyclerAllAnswer);
        // Every question left out is read back as the status_na text.
        String notGiven = read.getString(R.string.status_na);
        assertEquals(Arrays.asList("How do you travel?", notGiven), texts(row(answerRows, 0)));
        assertEquals(Arrays.asList("Which day?", notGiven), texts(row(answerRows, 1)));
        assertEquals(Arrays.asList("Your ticket", notGiven), texts(row(answerRows, 2)));

        // Once expired, the page says so and answers are not taken.
        Thread.sleep(Math.max(0, expiry - System.currentTimeMillis() + 200));
        Object[] late = pageFor(url, b);
        assertEquals(410, late[0]);
        assertTrue((String) late[1], ((String) late[1]).contains("expired"));
        answers.put("q0", Collections.singletonList("Train"));
        assertEquals(410, post(submitUrl(), answers, Collections.emptyMap())[0]);
        // Responses are keyed by the user's ID. B's first response is still there with an empty
        // answer list, so the late post did not replace it.
        JSONArray kept = serverForm("Short trip").getJSONObject("responses").getJSONArray(String.valueOf(id(b)));
        assertEquals("[]", kept.getJSONObject(0).getJSONArray("answer").toString());
    }

    /** The form builder, opened from the group chat's menu as A. */
    static AddFormNewActivity openBuilder(JSONObject user, JSONObject group) throws Exception {
        // Opens the group chat as the signed-in user and attaches a form, which starts the builder
        // that is returned.
        keepGroup(group, true);
        ChatListActivity1 chat = openGroupChat(group);
        ChatTestSupport.attach(chat, R.id.btnForms);
        return opened(chat, AddFormNewActivity.class);
    }

    /** The user as the app appends it to a form's URL: Base64 of {"userID": id}. */
    static String encodedUser(JSONObject user) throws Exception {
        // Android's Base64.DEFAULT ends the text with a line break, so the value must be
        // URL-encoded before it goes into a query.
        return android.util.Base64.encodeToString(new JSONObject().put("userID", id(user)).toString().getBytes(), android.util.Base64.DEFAULT);
    }

    /** The form's page for the user, as the WebView requests it (the query escaped). */
    static Object[] pageFor(String url, JSONObject user) throws Exception {
        // The encoding turns the line break and any "+", "/" or "=" of the Base64 text into
        // escapes, as the WebView's URL has them.
        return get(url + "&userID=" + java.net.URLEncoder.encode(encodedUser(user), "UTF-8"));
    }

    /** How many small copies of pictures the server's S3 part holds. */
    static int thumbnailsOnS3() throws Exception {
        // A split limit of -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches. For example, "a_thumb.jpgb_thumb.jpg" splits into three pieces, which
        // counts 2.
        return serverState().get("objects").toString().split("_thumb\\.jpg", -1).length - 1;
    }

    /** The buttons under a view. */
    static List<View> buttons(View root) {
        // Depth-first through the tree, including root itself, so the buttons come back in layout
        // order.
        List<View> found = new java.util.ArrayList<>();
        if (root instanceof android.widget.Button) {
            found.add(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                found.addAll(buttons(((android.view.ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** The value of the page's hidden field. */
    static String hidden(String html, String name) {
        // Matches only a hidden input whose attributes come in the order type, name, value, and it
        // takes the first match.
        Matcher m = Pattern.compile("type=\"hidden\" name=\"" + name + "\" value=\"([^\"]*)\"").matcher(html);
        if (!m.find()) {
            throw new AssertionError("no hidden " + name);
        }
        return m.group(1);
    }

    /**
     * Collects the value of key from each object in order. getString throws if an object lacks the
     * key.
     */
    static List<String> field(JSONArray list, String key) throws Exception {
        List<String> values = new java.util.ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            values.add(list.getJSONObject(i).getString(key));
        }
        return values;
    }
}
