package com.app.selmeren.pollsforms;

import static com.app.selmeren.pollsforms.ChatExtras.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.app.selmeren.R;
import com.app.selmeren.chat.ChatTestSupport;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.AddFormNewActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The form builder (AddFormNewActivity) as its user works it: add a question from the menu, type
 * it, choose its answer type from the popup, type the options one by one with "Add option"; and
 * the form page as a browser works it: read it, post the answers as its HTML form does.
 */
final class FormScreens {

    /** A small picture of one colour in the format ("png", "jpg"), as a camera or a file gives it. */
    static byte[] picture(String format) throws Exception {
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 12; y++) {
                image.setRGB(x, y, 0x2E7D32);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, format, png);
        return png.toByteArray();
    }

    private FormScreens() {
    }

    /**
     * Types into a field as the user does: a tap gives it the focus (which the previous field
     * loses), then it gets the text.
     */
    static void type(Activity screen, EditText field, String text) {
        field.requestFocus();
        syncFocus(screen);
        field.setText(text);
        idle();
    }

    /**
     * Robolectric's Activity keeps its own "current focus" apart from the window's: tell it which
     * view the window's focus is on, as Activity.getCurrentFocus() tells the app on a device.
     */
    static void syncFocus(Activity screen) {
        shadowOf(screen).setCurrentFocus(screen.getWindow().getDecorView().findFocus());
    }

    /** The question views of the builder, in order. */
    static LinearLayout questions(AddFormNewActivity builder) {
        return builder.findViewById(R.id.answerLayout);
    }

    /** Adds a question from the menu, types its text and chooses its answer type from the popup. */
    static View addQuestion(AddFormNewActivity builder, String text, int answerType) {
        int before = questions(builder).getChildCount();
        syncFocus(builder);
        com.app.selmeren.login.Screens.tapMenuItem(builder, R.id.actionAdd);
        idle();
        if (questions(builder).getChildCount() != before + 1) {
            throw new AssertionError("the question was not added");
        }
        View question = questions(builder).getChildAt(before);
        type(builder, question.findViewById(R.id.questionForm), text);
        chooseAnswerType(builder, question, answerType);
        return question;
    }

    /** Taps the question's answer-type button and picks the type from the popup menu. */
    static void chooseAnswerType(AddFormNewActivity builder, View question, int answerType) {
        ChatTestSupport.tap(question.findViewById(R.id.btnAdd));
        idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(answerType));
        idle();
    }

    /** Types the options of a choice question, pressing "Add option" between them. */
    static void typeOptions(AddFormNewActivity builder, View question, String... options) {
        LinearLayout answers = question.findViewById(R.id.addAnswerLayout);
        for (int i = 0; i < options.length; i++) {
            if (i > 0) {
                Button addOption = (Button) answers.getChildAt(answers.getChildCount() - 1);
                ChatTestSupport.tap(addOption);
                idle();
            }
            ViewGroup row = (ViewGroup) answers.getChildAt(i);
            type(builder, optionField(row), options[i]);
        }
    }

    private static EditText optionField(ViewGroup row) {
        ViewGroup inner = (ViewGroup) row.getChildAt(0);
        for (int i = 0; i < inner.getChildCount(); i++) {
            if (inner.getChildAt(i) instanceof EditText) {
                return (EditText) inner.getChildAt(i);
            }
        }
        throw new AssertionError("no option field");
    }

    /** GETs a page as the WebView would; returns {status, body}. */
    static Object[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        return answer(c);
    }

    /**
     * Posts the page's HTML form as a browser does (multipart/form-data): each field with its
     * values, each file with its name and bytes.
     */
    static Object[] post(String url, Map<String, List<String>> fields, Map<String, byte[]> files) throws Exception {
        String boundary = "----form" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            for (String value : field.getValue()) {
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n" + value + "\r\n");
            }
        }
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"picture.png\"\r\nContent-Type: image/png\r\n\r\n");
            body.write(file.getValue());
            write(body, "\r\n");
        }
        write(body, "--" + boundary + "--\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        return answer(c);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    private static Object[] answer(HttpURLConnection c) throws Exception {
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return new Object[]{status, buf.toString("UTF-8")};
        }
    }

    /** The submit address of the server (where the page's form posts). */
    static String submitUrl() {
        return TestHost.server() + "/snais/form/submit";
    }

    /** The server's form with that title. */
    static JSONObject serverForm(String title) throws Exception {
        JSONObject forms = ChatExtras.serverState().getJSONObject("forms").getJSONObject("forms");
        for (String id : forms.keySet()) {
            if (forms.getJSONObject(id).getString("name").equals(title)) {
                return forms.getJSONObject(id).put("formID", Long.parseLong(id));
            }
        }
        return null;
    }
}
