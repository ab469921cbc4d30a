/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.Polls;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * Polls sent in chats (AddPollActivity, ViewPollActivity). A poll goes over the wire as the app's
 * selmeren.models.PollDetails (Gson keys):
 * {"pollQuestion": {"pollQuestionID","userID","question","isLive","pollCreateTime"},
 *  "pollOptions": [{"pollOptionID","pollQuestionID","optionText","voteCount"}],
 *  "pollAnswers": [{"pollAnswerID","pollOptionID","userID"}]}, where pollAnswers holds the asking
 * user's own vote and is left out until that user has voted (the app reads its presence as
 * "answered"). Each user votes once.
 * <pre>
 * /snais/poll/create           PollDetails without ids        -> data: PollDetails
 * /snais/poll/get              [{"userID","pollID"}]           -> data: PollDetails
 * /snais/poll/submitAnswer     PollDetails with pollAnswers    -> data: PollDetails
 * /snais/poll/getVotersByOption [{"pollOptionID"}]             -> data: [{"userID","name","pic"}],
 *                                                                 details: PollDetails
 * </pre>
 */
public final class PollsArea implements Area {

    static final int MINIMUM_OPTIONS = 2;
    static final int MAXIMUM_OPTIONS = 6;

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/poll/create", this::create);
        router.post("/snais/poll/get", this::get);
        router.post("/snais/poll/submitAnswer", this::submitAnswer);
        router.post("/snais/poll/getVotersByOption", this::votersByOption);
    }

    private JSONObject create(ApiRequest request) {
        JSONObject question = request.body().optJSONObject("pollQuestion");
        JSONArray options = request.body().optJSONArray("pollOptions");
        if (question == null || options == null) {
            return Reply.fail("The poll has no question or options");
        }
        UserRecord creator = state.users.byId(question.optLong("userID", -1));
        if (creator == null) {
            return Reply.fail("User not found");
        }
        String text = question.optString("question", "").trim();
        if (text.isEmpty()) {
            return Reply.fail("Please enter the poll question");
        }
        if (options.length() < MINIMUM_OPTIONS || options.length() > MAXIMUM_OPTIONS) {
            return Reply.fail("A poll has " + MINIMUM_OPTIONS + " to " + MAXIMUM_OPTIONS + " options");
        }
        List<String> texts = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.optJSONObject(i);
            String optionText = option == null ? "" : option.optString("optionText", "").trim();
            if (optionText.isEmpty()) {
                return Reply.fail("Please fill all the options");
            }
            if (!seen.add(optionText)) {
                return Reply.fail("Please enter unique options");
            }
            texts.add(optionText);
        }
        Polls.Poll poll = state.polls.create(creator.id, text, texts);
        return Reply.success(details(poll, creator.id));
    }

    private JSONObject get(ApiRequest request) {
        Polls.Poll poll = state.polls.byId(request.number("pollID", -1));
        if (poll == null) {
            return Reply.fail("Poll not found");
        }
        return Reply.success(details(poll, request.number("userID", -1)));
    }

    private JSONObject submitAnswer(ApiRequest request) {
        JSONArray answers = request.body().optJSONArray("pollAnswers");
        JSONObject answer = answers == null ? null : answers.optJSONObject(0);
        if (answer == null) {
            return Reply.fail("Please choose an option");
        }
        Polls.Poll poll = state.polls.byOptionId(answer.optLong("pollOptionID", -1));
        if (poll == null) {
            return Reply.fail("Poll not found");
        }
        UserRecord voter = state.users.byId(answer.optLong("userID", -1));
        if (voter == null) {
            return Reply.fail("User not found");
        }
        if (poll.votes.containsKey(voter.id)) {
            return Reply.fail("You have already voted in this poll");
        }
        state.polls.vote(poll, voter.id, answer.getLong("pollOptionID"));
        return Reply.success(details(poll, voter.id));
    }

    private JSONObject votersByOption(ApiRequest request) {
        long optionId = request.number("pollOptionID", -1);
        Polls.Poll poll = state.polls.byOptionId(optionId);
        if (poll == null) {
            return Reply.fail("Poll not found");
        }
        JSONArray voters = new JSONArray();
        for (Long userId : poll.votersOf(optionId)) {
            UserRecord user = state.users.byId(userId);
            if (user != null) {
                voters.put(new JSONObject().put("userID", user.id)
                        .put("name", user.profile.optString("name", ""))
                        .put("pic", user.profile.optString("pic", "")));
            }
        }
        return Reply.success(voters).put("details", details(poll, -1));
    }

    /** The poll as the app's PollDetails; pollAnswers only when {@code userId} has voted. */
    private static JSONObject details(Polls.Poll poll, long userId) {
        JSONObject question = new JSONObject()
                .put("pollQuestionID", poll.id)
                .put("userID", poll.creatorId)
                .put("question", poll.question)
                .put("isLive", true)
                .put("pollCreateTime", poll.createTime);
        JSONArray options = new JSONArray();
        for (Polls.Option option : poll.options) {
            options.put(new JSONObject()
                    .put("pollOptionID", option.id)
                    .put("pollQuestionID", poll.id)
                    .put("optionText", option.text)
                    .put("voteCount", poll.voteCount(option.id)));
        }
        JSONObject details = new JSONObject().put("pollQuestion", question).put("pollOptions", options);
        Polls.Vote vote = poll.votes.get(userId);
        if (vote != null) {
            details.put("pollAnswers", new JSONArray().put(new JSONObject()
                    .put("pollAnswerID", vote.id)
                    .put("pollOptionID", vote.optionId)
                    .put("userID", vote.userId)));
        }
        return details;
    }
}
