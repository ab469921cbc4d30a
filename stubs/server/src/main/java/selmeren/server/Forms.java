/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The forms sent in chats, with the answers each member submitted, and the form summaries the
 * server mailed. A form's questions are kept as the app built them:
 * [{"question","questionType","answer":[option texts]}]; a response has the same shape with the
 * answers given in "answer".
 */
public final class Forms {

    /** One member's answers to a form. */
    public static final class Response {
        public final long userId;
        public final long time;
        public final JSONArray answers;

        Response(long userId, long time, JSONArray answers) {
            this.userId = userId;
            this.time = time;
            this.answers = answers;
        }
    }

    /** One form. groupId is the chat it was made in (a group id, or minus the other user's id). */
    public static final class Form {
        public final long id;
        public final long creatorId;
        public final long groupId;
        public final String name;
        public final String description;
        public final String image;
        /** Epoch millis after which no answers are taken. */
        public final long expiry;
        public final long createTime;
        public final JSONArray questions;
        /** User id to that user's latest answers, in first-submission order. */
        public final Map<Long, Response> responses = new LinkedHashMap<>();

        Form(long id, long creatorId, long groupId, String name, String description, String image,
             long expiry, JSONArray questions) {
            this.id = id;
            this.creatorId = creatorId;
            this.groupId = groupId;
            this.name = name;
            this.description = description;
            this.image = image;
            this.expiry = expiry;
            this.createTime = System.currentTimeMillis();
            this.questions = questions;
        }

        public boolean isExpired(long now) {
            return now > expiry;
        }
    }

    /** A form summary the server mailed (there is no mail gateway: it is kept and logged). */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String attachmentName;
        public final byte[] attachment;

        Mail(String to, String subject, String attachmentName, byte[] attachment) {
            this.to = to;
            this.subject = subject;
            this.attachmentName = attachmentName;
            this.attachment = attachment;
        }
    }

    private final Map<Long, Form> byId = new LinkedHashMap<>();
    private final List<Mail> mails = new ArrayList<>();
    private long nextId = 701;

    public Form create(long creatorId, long groupId, String name, String description, String image,
                       long expiry, JSONArray questions) {
        Form form = new Form(nextId++, creatorId, groupId, name, description, image, expiry, questions);
        byId.put(form.id, form);
        return form;
    }

    public Form byId(long id) {
        return byId.get(id);
    }

    /** The forms made in the chat, in creation order. */
    public List<Form> ofGroup(long groupId) {
        List<Form> list = new ArrayList<>();
        for (Form form : byId.values()) {
            if (form.groupId == groupId) {
                list.add(form);
            }
        }
        return list;
    }

    /** Keeps the user's answers, replacing any earlier ones of that user. */
    public Response submit(Form form, long userId, JSONArray answers) {
        Response response = new Response(userId, System.currentTimeMillis(), answers);
        form.responses.put(userId, response);
        return response;
    }

    public void mail(String to, String subject, String attachmentName, byte[] attachment) {
        mails.add(new Mail(to, subject, attachmentName, attachment));
        Log.info("Mail to " + to + ": " + subject + " [" + attachmentName + ", " + attachment.length + " bytes]");
    }

    public JSONObject toJson() {
        JSONObject forms = new JSONObject();
        for (Form form : byId.values()) {
            JSONObject responses = new JSONObject();
            for (Response response : form.responses.values()) {
                responses.put(String.valueOf(response.userId), response.answers);
            }
            forms.put(String.valueOf(form.id), new JSONObject()
                    .put("creatorUserID", form.creatorId)
                    .put("groupID", form.groupId)
                    .put("name", form.name)
                    .put("description", form.description)
                    .put("image", form.image)
                    .put("expiryDate", form.expiry)
                    .put("questions", form.questions)
                    .put("responses", responses));
        }
        JSONArray mailed = new JSONArray();
        for (Mail mail : mails) {
            mailed.put(new JSONObject().put("to", mail.to).put("subject", mail.subject)
                    .put("attachmentName", mail.attachmentName)
                    .put("attachment", Base64.getEncoder().encodeToString(mail.attachment)));
        }
        return new JSONObject().put("forms", forms).put("mails", mailed);
    }
}
