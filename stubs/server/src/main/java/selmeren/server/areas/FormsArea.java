/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.FormBody;
import selmeren.server.FormSummary;
import selmeren.server.Forms;
import selmeren.server.GroupRecord;
import selmeren.server.Log;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * Forms sent in chats (AddFormNewActivity, FormWebView, ShowAllFormsActivity,
 * ShowAllUsersWhoFilledFormActivity). A member fills a form on its page, which FormWebView loads
 * from the form's URL with "&amp;userID=" and Base64 of {"userID": id} appended (ChatListAdapter);
 * the page posts the answers back as a browser posts a form. Only the members of the chat the
 * form was sent in may fill it, until its expiry; a member who fills it again replaces the
 * earlier answers.
 * <pre>
 * /snais/form/createForm {"name","description","image","userID","groupID","expiryDate" (millis),
 *                         "formJson": "[{question, questionType, answer: [options]}]"}
 *                            -> data: {"formID","url","Title","image"}
 * /snais/form/getForms   [{"groupID"}]  -> data: [{"formID","name","image","formCreateDate"}]
 * /snais/form/getSubmittedForms [{"formID"}]
 *                            -> data: [{"formID","userID","userName","userPic","responseJson"}]
 * /snais/sendFormSummary {"email","formID","userID","format": 1 pdf, 2 xls} -> data: {"response"}
 * /snais/user/updateEmail [{"userID","email"}] -> data: user
 * GET  /snais/form/view?formID=F&amp;userID=B64   the form's page
 * POST /snais/form/submit  formID, userID (as in the page URL), q0, q1... (multipart/form-data;
 *                          a photo answer is a file, kept in the object store under forms/)
 * </pre>
 */
public final class FormsArea implements Area {

    static final String VIEW_PATH = "/snais/form/view";
    static final String SUBMIT_PATH = "/snais/form/submit";
    /** The bucket of the object store that keeps photo answers. */
    static final String PHOTO_BUCKET = "forms";
    /** The answer types answered by choosing among the question's options. */
    static final List<String> OPTION_TYPES = Arrays.asList("radio", "checkbox", "dropdown");
    /** The answer types AddFormNewActivity offers, as it names them. */
    static final List<String> TYPES = Arrays.asList("paragraph", "date", "time", "photo", "radio", "checkbox", "dropdown");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    /** This server's own address (scheme, host, port), from which the form pages are served. */
    private final String origin;
    private State state;

    public FormsArea(String origin) {
        this.origin = origin;
    }

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/form/createForm", this::create);
        router.post("/snais/form/getForms", this::formsOfGroup);
        router.post("/snais/form/getSubmittedForms", this::responses);
        router.post("/snais/sendFormSummary", this::sendSummary);
        router.post("/snais/user/updateEmail", this::updateEmail);
        router.plain("GET", VIEW_PATH, this::page);
        router.plain("POST", SUBMIT_PATH, this::submit);
    }

    private JSONObject create(ApiRequest request) {
        UserRecord creator = state.users.byId(request.number("userID", -1));
        if (creator == null) {
            return Reply.fail("User not found");
        }
        String name = request.text("name");
        if (name == null) {
            return Reply.fail("Please enter the form title");
        }
        long expiry = request.number("expiryDate", 0);
        if (expiry <= System.currentTimeMillis()) {
            return Reply.fail("Please choose an expiry date in the future");
        }
        long groupId = request.number("groupID", 0);
        if (groupId > 0) {
            GroupRecord group = state.groups.byId(groupId);
            if (group == null) {
                return Reply.fail("Group not found");
            }
            if (!group.members().contains(creator.id)) {
                return Reply.fail("You are not a member of this group");
            }
        }
        JSONArray questions;
        try {
            questions = new JSONArray(request.text("formJson") == null ? "[]" : request.text("formJson"));
        } catch (JSONException e) {
            return Reply.fail("The questions could not be read");
        }
        String problem = checkQuestions(questions);
        if (problem != null) {
            return Reply.fail(problem);
        }
        String image = request.text("image") == null ? "" : request.text("image");
        String description = request.text("description") == null ? "" : request.text("description");
        Forms.Form form = state.forms.create(creator.id, groupId, name, description, image, expiry, questions);
        return Reply.success(new JSONObject()
                .put("formID", form.id)
                .put("url", origin + VIEW_PATH + "?formID=" + form.id)
                .put("Title", form.name)
                .put("image", form.image));
    }

    /** Why the questions can't make a form, or null when they can. */
    private static String checkQuestions(JSONArray questions) {
        if (questions.isEmpty()) {
            return "Please add questions first";
        }
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            if (question == null || question.optString("question", "").trim().isEmpty()) {
                return "Please enter every question";
            }
            String type = question.optString("questionType", "");
            if (!TYPES.contains(type)) {
                return "Please select the answer type of \"" + question.getString("question") + "\"";
            }
            JSONArray options = question.optJSONArray("answer");
            if (OPTION_TYPES.contains(type)) {
                if (options == null || options.isEmpty()) {
                    return "Please enter the options of \"" + question.getString("question") + "\"";
                }
                for (int j = 0; j < options.length(); j++) {
                    if (options.optString(j, "").trim().isEmpty()) {
                        return "Please enter the options of \"" + question.getString("question") + "\"";
                    }
                }
            }
        }
        return null;
    }

    private JSONObject formsOfGroup(ApiRequest request) {
        JSONArray list = new JSONArray();
        for (Forms.Form form : state.forms.ofGroup(request.number("groupID", 0))) {
            list.put(new JSONObject()
                    .put("formID", form.id)
                    .put("name", form.name)
                    .put("image", form.image)
                    .put("formCreateDate", form.createTime));
        }
        return Reply.success(list);
    }

    private JSONObject responses(ApiRequest request) {
        Forms.Form form = state.forms.byId(request.number("formID", -1));
        if (form == null) {
            return Reply.fail("Form not found");
        }
        JSONArray list = new JSONArray();
        for (Forms.Response response : form.responses.values()) {
            UserRecord user = state.users.byId(response.userId);
            list.put(new JSONObject()
                    .put("formID", form.id)
                    .put("userID", response.userId)
                    .put("userName", user == null ? "" : user.profile.optString("name", ""))
                    .put("userPic", user == null ? "" : user.profile.optString("pic", ""))
                    .put("responseJson", response.answers.toString()));
        }
        return Reply.success(list);
    }

    private JSONObject sendSummary(ApiRequest request) {
        Forms.Form form = state.forms.byId(request.number("formID", -1));
        if (form == null) {
            return Reply.fail("Form not found");
        }
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null || !canFill(form, user.id)) {
            return Reply.fail("Only the members of the form's chat can have its summary");
        }
        String email = request.text("email");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return Reply.fail("Please enter a valid email id");
        }
        long format = request.number("format", 0);
        if (format != 1 && format != 2) {
            return Reply.fail("Please choose .pdf or .xls");
        }
        if (form.responses.isEmpty()) {
            return Reply.fail("No one has filled this form yet");
        }
        FormSummary summary = summaryOf(form);
        String fileName = form.name.replaceAll("[^A-Za-z0-9]+", "_") + (format == 1 ? ".pdf" : ".xls");
        state.forms.mail(email, "Responses to " + form.name, fileName, format == 1 ? summary.toPdf() : summary.toXls());
        return Reply.success(new JSONObject().put("response", "The summary of " + form.name + " was sent to " + email));
    }

    private FormSummary summaryOf(Forms.Form form) {
        List<String> header = new ArrayList<>();
        header.add("Name");
        for (int i = 0; i < form.questions.length(); i++) {
            header.add(form.questions.getJSONObject(i).getString("question"));
        }
        List<List<String>> rows = new ArrayList<>();
        for (Forms.Response response : form.responses.values()) {
            UserRecord user = state.users.byId(response.userId);
            List<String> row = new ArrayList<>();
            row.add(user == null ? String.valueOf(response.userId) : user.profile.optString("name", ""));
            for (int i = 0; i < response.answers.length(); i++) {
                JSONArray given = response.answers.getJSONObject(i).getJSONArray("answer");
                List<String> texts = new ArrayList<>();
                for (int j = 0; j < given.length(); j++) {
                    texts.add(given.getString(j));
                }
                row.add(String.join(", ", texts));
            }
            rows.add(row);
        }
        return new FormSummary(form.name, header, rows);
    }

    private JSONObject updateEmail(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        String email = request.text("email");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return Reply.fail("Please enter a valid email id");
        }
        UserRecord owner = state.users.byEmail(email);
        if (owner != null && owner.id != user.id) {
            return Reply.fail("This email id is used by another account");
        }
        user.profile.put("email", email);
        return Reply.success(user.profile);
    }

    /** The form's creator, and the members of the chat it was sent in, may fill it. */
    private boolean canFill(Forms.Form form, long userId) {
        if (userId == form.creatorId) {
            return true;
        }
        if (form.groupId > 0) {
            GroupRecord group = state.groups.byId(form.groupId);
            return group != null && group.members().contains(userId);
        }
        return form.groupId == 0 || userId == -form.groupId;
    }

    /**
     * The user the page is for: the app appends Base64 (with line breaks, not URL-encoded) of
     * {"userID": id}, so a '+' may arrive as a space.
     */
    private UserRecord userOf(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            String base64 = encoded.replace(' ', '+').replaceAll("\\s", "");
            JSONObject json = new JSONObject(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8));
            return state.users.byId(json.optLong("userID", -1));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Why a user can't fill a form: the HTTP status and the message the page shows. */
    private static final class Refusal {
        final int status;
        final String message;

        Refusal(int status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    /** Why the user can't fill the form now, or null when they can. */
    private Refusal refusal(Forms.Form form, UserRecord user) {
        if (form == null) {
            return new Refusal(404, "This form does not exist.");
        }
        if (user == null) {
            return new Refusal(403, "Please open this form from the Selmeren app.");
        }
        if (!canFill(form, user.id)) {
            return new Refusal(403, "This form is only for the members of the chat it was sent in.");
        }
        if (form.isExpired(System.currentTimeMillis())) {
            return new Refusal(410, "This form expired on " + dateTime(form.expiry) + " and takes no more answers.");
        }
        return null;
    }

    private void page(HttpExchange exchange) throws IOException {
        Map<String, String> query = Router.query(exchange);
        Forms.Form form = state.forms.byId(parseLong(query.get("formID")));
        UserRecord user = userOf(query.get("userID"));
        Refusal refusal = refusal(form, user);
        if (refusal != null) {
            sendPage(exchange, refusal.status, form == null ? "Form" : form.name, "<p class=\"notice\">" + html(refusal.message) + "</p>");
            return;
        }
        StringBuilder body = new StringBuilder();
        if (!form.image.isEmpty()) {
            body.append("<img class=\"cover\" src=\"").append(html(form.image)).append("\" alt=\"\">\n");
        }
        body.append("<p>").append(html(form.description)).append("</p>\n");
        body.append("<p class=\"note\">Open until ").append(html(dateTime(form.expiry))).append("</p>\n");
        body.append("<form method=\"post\" action=\"").append(SUBMIT_PATH).append("\" enctype=\"multipart/form-data\">\n");
        body.append("<input type=\"hidden\" name=\"formID\" value=\"").append(form.id).append("\">\n");
        body.append("<input type=\"hidden\" name=\"userID\" value=\"").append(html(query.get("userID"))).append("\">\n");
        for (int i = 0; i < form.questions.length(); i++) {
            JSONObject question = form.questions.getJSONObject(i);
            String name = "q" + i;
            body.append("<fieldset><legend>").append(html(question.getString("question"))).append("</legend>\n");
            JSONArray options = question.optJSONArray("answer");
            switch (question.getString("questionType")) {
                case "date":
                    body.append("<input type=\"date\" name=\"").append(name).append("\">\n");
                    break;
                case "time":
                    body.append("<input type=\"time\" name=\"").append(name).append("\">\n");
                    break;
                case "photo":
                    body.append("<input type=\"file\" accept=\"image/*\" name=\"").append(name).append("\">\n");
                    break;
                case "radio":
                case "checkbox":
                    String inputType = question.getString("questionType");
                    for (int j = 0; j < options.length(); j++) {
                        body.append("<label><input type=\"").append(inputType).append("\" name=\"").append(name)
                                .append("\" value=\"").append(html(options.getString(j))).append("\"> ")
                                .append(html(options.getString(j))).append("</label><br>\n");
                    }
                    break;
                case "dropdown":
                    body.append("<select name=\"").append(name).append("\"><option value=\"\"></option>\n");
                    for (int j = 0; j < options.length(); j++) {
                        body.append("<option value=\"").append(html(options.getString(j))).append("\">")
                                .append(html(options.getString(j))).append("</option>\n");
                    }
                    body.append("</select>\n");
                    break;
                default:
                    body.append("<textarea name=\"").append(name).append("\" rows=\"4\"></textarea>\n");
                    break;
            }
            body.append("</fieldset>\n");
        }
        body.append("<button type=\"submit\">Submit</button>\n</form>\n");
        sendPage(exchange, 200, form.name, body.toString());
    }

    private void submit(HttpExchange exchange) throws IOException {
        FormBody post;
        try {
            post = FormBody.parse(exchange.getRequestHeaders().getFirst("Content-Type"), Router.readBody(exchange));
        } catch (IllegalArgumentException e) {
            sendPage(exchange, 400, "Form", "<p class=\"notice\">" + html(e.getMessage()) + "</p>");
            return;
        }
        Forms.Form form = state.forms.byId(parseLong(post.value("formID")));
        UserRecord user = userOf(post.value("userID"));
        Refusal refusal = refusal(form, user);
        if (refusal != null) {
            Log.info("Form answers refused: " + refusal.message);
            sendPage(exchange, refusal.status, form == null ? "Form" : form.name,
                    "<p class=\"notice\">" + html(refusal.message) + " Your answers were not saved.</p>");
            return;
        }
        JSONArray answers = new JSONArray();
        for (int i = 0; i < form.questions.length(); i++) {
            JSONObject question = form.questions.getJSONObject(i);
            JSONArray given = new JSONArray();
            String problem = readAnswer(form, user, i, question, post.parts("q" + i), given);
            if (problem != null) {
                Log.info("Form answers refused: " + problem);
                sendPage(exchange, 400, form.name, "<p class=\"notice\">" + html(problem) + " Your answers were not saved.</p>");
                return;
            }
            answers.put(new JSONObject()
                    .put("question", question.getString("question"))
                    .put("questionType", question.getString("questionType"))
                    .put("answer", given));
        }
        state.forms.submit(form, user.id, answers);
        Log.info("Form " + form.id + " filled by " + user.id + ": " + answers);
        sendPage(exchange, 200, form.name, "<p class=\"notice\">Thank you! Your answers were sent.</p>");
    }

    /**
     * Puts the answer to question {@code index} into {@code given}: a text type gives its text (none
     * when left empty), a choice gives the chosen options, a photo its stored URL ("" without one).
     * Returns why the answer can't be taken, or null.
     */
    private String readAnswer(Forms.Form form, UserRecord user, int index, JSONObject question,
                              List<FormBody.Part> parts, JSONArray given) {
        String type = question.getString("questionType");
        String title = "\"" + question.getString("question") + "\"";
        if (type.equals("photo")) {
            FormBody.Part file = parts.isEmpty() ? null : parts.get(0);
            if (file == null || !file.isFile() || file.bytes.length == 0) {
                given.put("");
                return null;
            }
            if (file.contentType == null || !file.contentType.startsWith("image/")) {
                return "The answer to " + title + " must be a picture.";
            }
            String key = form.id + "/" + user.id + "/q" + index + "-" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            state.objects.put(PHOTO_BUCKET, key, file.bytes, file.contentType, new LinkedHashMap<>());
            given.put(origin + "/" + PHOTO_BUCKET + "/" + key);
            return null;
        }
        List<String> options = new ArrayList<>();
        JSONArray optionArray = question.optJSONArray("answer");
        for (int j = 0; optionArray != null && j < optionArray.length(); j++) {
            options.add(optionArray.getString(j));
        }
        for (FormBody.Part part : parts) {
            String value = part.value.trim();
            if (value.isEmpty()) {
                continue;
            }
            if (OPTION_TYPES.contains(type) && !options.contains(value)) {
                return "\"" + value + "\" is not an option of " + title + ".";
            }
            if (type.equals("date") && !parses(value, DateTimeFormatter.ISO_LOCAL_DATE, true)) {
                return "The answer to " + title + " must be a date (yyyy-mm-dd).";
            }
            if (type.equals("time") && !parses(value, DateTimeFormatter.ofPattern("HH:mm"), false)) {
                return "The answer to " + title + " must be a time (hh:mm).";
            }
            if (given.length() > 0 && !type.equals("checkbox")) {
                return "Please give one answer to " + title + ".";
            }
            given.put(value);
        }
        return null;
    }

    private static boolean parses(String value, DateTimeFormatter format, boolean date) {
        try {
            if (date) {
                LocalDate.parse(value, format);
            } else {
                LocalTime.parse(value, format);
            }
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static long parseLong(String text) {
        try {
            return text == null ? -1 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String dateTime(long millis) {
        return DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", Locale.ENGLISH)
                .format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    private static String html(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendPage(HttpExchange exchange, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + html(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px}fieldset{margin:12px 0;border:1px solid #ccc}"
                + "img.cover{max-width:100%}.note{color:#666}.notice{font-size:1.1em}</style></head>\n"
                + "<body><h1>" + html(title) + "</h1>\n" + body + "</body></html>\n";
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
