/*
 * Drives the own-profile edit screen as a user would, and checks the result on the test server
 * after each step. Each test starts from a newly registered user who logs in on this phone and
 * declines the chat restore. The main test makes several edits in order, each on the same screen:
 * About, the birth date in the picker, the name, and a camera photo that is cropped. It then waits
 * for the upload, saves, and reads the stored profile. Last, it reopens the screen and removes the
 * photo again. The other two tests check the email picker and how a stored date shows in a time
 * zone west of UTC.
 */
package com.app.selmeren.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatBackup.ChatBackupPage;
import com.app.selmeren.activities.EditProfileActivity;
import com.app.selmeren.activities.ProfileAboutActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Editing one's own profile: About opens its screen on the first tap; a new name, a birth date
 * picked in the picker and a photo taken with the camera, cropped and uploaded to the server's S3
 * part, saved with EDITNEW_PROFILE; then the photo removed again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class ProfileTest {

    /**
     * The picture address the server's profile holds after the photo is removed; the last step of
     * the main test waits for exactly this value.
     */
    private static final String DEFAULT_PIC = "https://s3.ap-south-1.amazonaws.com/airitdata/default/ic_default_profile_pic.png";

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        LoginTest.grantLoginPermissions();
        // The device's camera app.
        ResolveInfo camera = new ResolveInfo();
        // Registering this entry for ACTION_IMAGE_CAPTURE lets the package manager resolve the
        // app's camera intent; without it no activity handles the capture and the photo step has
        // nothing to follow.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * Builds a new edit screen on each call, with the extra from_profile set, run until it is
     * resumed and visible; the main test calls it twice, so the second screen loads the saved
     * profile.
     */
    private static EditProfileActivity openOwnProfile() {
        return Screens.open(EditProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class).putExtra("from_profile", true));
    }

    /** Taps the camera badge of the photo and picks an entry of the list it offers. */
    private static void photoOption(EditProfileActivity profile, String option) {
        Screens.tap(profile.findViewById(R.id.imgCameraPic));
        pick(option);
    }

    /** Picks an entry of the list that the dialog on screen offers. */
    private static void pick(String option) {
        // Fails with a cast or null error unless an appcompat AlertDialog is still showing; an
        // entry must equal the option string exactly to match.
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) Screens.shownDialog();
        for (int i = 0; i < options.getListView().getCount(); i++) {
            if (option.equals(options.getListView().getItemAtPosition(i))) {
                Screens.tapItem(options.getListView(), i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** The camera takes a picture into the file the app's FileProvider URI names, as a camera app does. */
    private static void takePicture(Uri output) throws Exception {
        String path = output.getPath();
        // Drops the first path segment of the provider URI and puts the rest under external
        // storage, so "/root/Pictures/a.jpg" becomes "<external>/Pictures/a.jpg", the file the app
        // expects to read back.
        File file = new File(android.os.Environment.getExternalStorageDirectory(), path.substring(path.indexOf('/', 1)));
        file.getParentFile().mkdirs();
        // A 320 by 320 blue JPEG gives the crop screen a real image to decode and the upload real
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Ira registers elsewhere and logs in on this phone, skipping the restore; returns her number. */
    private static String loggedInIra() throws Exception {
        String mobile = LoginTest.newNumber();
        LoginTest.registerElsewhere(mobile, "Ira", "ira." + mobile + "@example.com");
        // Login must end on the chat backup page; its dialog is then dismissed with the not-now
        // button, so no restore runs before the test.
        Screens.awaitAndFollow(LoginTest.loginByPhone(mobile), ChatBackupPage.class);
        Screens.tap(Screens.shownDialog().findViewById(R.id.btnNotNowToGoogleDrive));
        return mobile;
    }

    @Test
    public void theOwnProfileGetsANewNameABirthDateAndACameraPhotoUploadedAndThePhotoRemovedAgain() throws Exception {
        String mobile = loggedInIra();

        EditProfileActivity profile = openOwnProfile();
        Screens.tap(profile.findViewById(R.id.edAbout));
        // Checks that About opens on the first tap; the test then keeps working on the profile
        // screen, which stays where it was.
        Screens.awaitAndFollow(profile, ProfileAboutActivity.class);
        Screens.tap(profile.findViewById(R.id.edtTxtDateOfBirth));
        ((DatePickerDialog) Screens.shownDialog()).getDatePicker().updateDate(1985, Calendar.MARCH, 9);
        // The date only reaches the screen once the picker's positive button is tapped.
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ((EditText) profile.findViewById(R.id.edtTxtUserName)).setText("Ira Sen");
        photoOption(profile, profile.getString(R.string.camera));
        Intent camera = Screens.nextStarted(profile);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        takePicture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The capture returns an empty intent with RESULT_OK; the app has to read the picture from
        // the file named by EXTRA_OUTPUT.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Screens.idle();

        // After the capture, the app starts the cropper; the test opens it, taps Crop and passes
        // the cropper's result code and intent back to the profile.
        Intent cropIntent = Screens.nextStarted(profile);
        CropImageActivity crop = Screens.open(CropImageActivity.class, cropIntent);
        Screens.tap(Screens.findButton(crop.getWindow().getDecorView(), "Crop"));
        Screens.returnResult(crop, profile, cropIntent);
        // The picture and its small copy go up to S3; the small one becomes the profile photo.
        TestHost.idleUntil(() -> {
            try {
                // Polls the test server's stored objects until one whose name contains _thumb.jpg
                // exists, for up to 60 s; a failed or partial read counts as not yet.
                return TestHost.testGet("/_test/state").getJSONObject("data").getJSONArray("objects").toString().contains("_thumb.jpg");
            } catch (Exception e) {
                return false;
            }
        }, 60000);
        // Waits until the prompt view is no longer shown before saving, so the save carries the
        // uploaded photo.
        TestHost.idleUntil(() -> !profile.findViewById(R.id.txtProfilePicPlease).isShown(), Screens.SERVER_WAIT_MS);
        Screens.idle();
        Screens.tap(profile.findViewById(R.id.btnSave));
        // The screen finishing marks the end of the save.
        Screens.awaitFinished(profile);

        JSONObject saved = LoginTest.serverUser(mobile).getJSONObject("profile");
        assertEquals("Ira Sen", saved.getString("name"));
        Calendar dob = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        dob.setTimeInMillis(saved.getLong("dob"));
        // Calendar months count from 0, so 9 March 1985 read in UTC gives "1985-2-9".
        assertEquals("1985-2-9", dob.get(Calendar.YEAR) + "-" + dob.get(Calendar.MONTH) + "-" + dob.get(Calendar.DAY_OF_MONTH));
        assertTrue(saved.getString("pic"), saved.getString("pic").contains("_thumb.jpg"));
        String pic = saved.getString("pic");
        // Resolves the stored picture address through redirectUrl and expects HTTP 200, proving
        // the thumbnail can be fetched.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(
                com.app.selmeren.background.WebServices.redirectUrl(pic)).openConnection()).getResponseCode());

        // The photo is removed again: the option shows now that the profile has one.
        EditProfileActivity again = openOwnProfile();
        photoOption(again, again.getString(R.string.remove));
        TestHost.idleUntil(() -> {
            try {
                return LoginTest.serverUser(mobile).getJSONObject("profile").getString("pic").equals(DEFAULT_PIC);
            } catch (Exception e) {
                return false;
            }
        }, Screens.SERVER_WAIT_MS);
        // Checks that the stored picture is no longer the uploaded one.
        assertNotEquals(pic, LoginTest.serverUser(mobile).getJSONObject("profile").getString("pic"));
    }

    /** The button beside the email field offers the phone's accounts, and the one picked fills the field. */
    @Test
    public void theEmailPickerFillsTheFieldWithAnAccountOfThePhone() throws Exception {
        loggedInIra();
        // The account added here is the one entry the picker is expected to list and put into the
        // field.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ira.work@example.com", "com.google"));

        EditProfileActivity profile = openOwnProfile();
        Screens.tap(Screens.findButton(profile.getWindow().getDecorView(), profile.getString(R.string.select_email)));
        pick("ira.work@example.com");
        assertEquals("ira.work@example.com", ((EditText) profile.findViewById(R.id.edtTxtEmail)).getText().toString());
    }

    @Test
    public void theStoredBirthDateShowsOnItsOwnDayWestOfUtc() throws Exception {
        loggedInIra();
        TimeZone zone = TimeZone.getDefault();
        // New York is UTC-5 in January, so midnight UTC on 1 January 1990 is 19:00 on 31 December
        // 1989 local time. Reading the stored millis in the local zone would show 31/12/1989; the
        // assertions require 01/01/1990.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Ira was registered born on 1 January 1990 (UTC), as the server keeps birth dates.
            EditProfileActivity profile = openOwnProfile();
            // The day and month spinners must both sit at position 1, matching day 1 and January.
            assertEquals(1, ((Spinner) profile.findViewById(R.id.spinnerDays)).getSelectedItemPosition());
            assertEquals(1, ((Spinner) profile.findViewById(R.id.spinnerMonths)).getSelectedItemPosition());
            assertEquals("1990", ((Spinner) profile.findViewById(R.id.spinnerYears)).getSelectedItem());
            assertEquals("01/01/1990", ((EditText) profile.findViewById(R.id.edtTxtDateOfBirth)).getText().toString());
        } finally {
            // Restores the default zone so the later tests in the same JVM run in the zone they
            // started with.
            TimeZone.setDefault(zone);
        }
    }
}
