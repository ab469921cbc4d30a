/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The polls sent in chats: each question with its options and the votes cast, one per user. */
public final class Polls {

    /** One option of a poll. */
    public static final class Option {
        public final long id;
        public final String text;

        Option(long id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /** One vote: who chose which option. */
    public static final class Vote {
        public final long id;
        public final long userId;
        public final long optionId;

        Vote(long id, long userId, long optionId) {
            this.id = id;
            this.userId = userId;
            this.optionId = optionId;
        }
    }

    /** One poll: the creator's question, its options in order and the votes in casting order. */
    public static final class Poll {
        public final long id;
        public final long creatorId;
        public final String question;
        public final long createTime;
        public final List<Option> options = new ArrayList<>();
        /** Voter user id to vote. */
        public final Map<Long, Vote> votes = new LinkedHashMap<>();

        Poll(long id, long creatorId, String question, long createTime) {
            this.id = id;
            this.creatorId = creatorId;
            this.question = question;
            this.createTime = createTime;
        }

        public Option option(long optionId) {
            for (Option option : options) {
                if (option.id == optionId) {
                    return option;
                }
            }
            return null;
        }

        public int voteCount(long optionId) {
            int count = 0;
            for (Vote vote : votes.values()) {
                if (vote.optionId == optionId) {
                    count++;
                }
            }
            return count;
        }

        /** The users who chose the option, in voting order. */
        public List<Long> votersOf(long optionId) {
            List<Long> voters = new ArrayList<>();
            for (Vote vote : votes.values()) {
                if (vote.optionId == optionId) {
                    voters.add(vote.userId);
                }
            }
            return voters;
        }
    }

    private final Map<Long, Poll> byId = new LinkedHashMap<>();
    private long nextPollId = 301;
    private long nextOptionId = 3001;
    private long nextVoteId = 9001;

    public Poll create(long creatorId, String question, List<String> optionTexts) {
        Poll poll = new Poll(nextPollId++, creatorId, question, System.currentTimeMillis());
        for (String text : optionTexts) {
            poll.options.add(new Option(nextOptionId++, text));
        }
        byId.put(poll.id, poll);
        return poll;
    }

    public Poll byId(long id) {
        return byId.get(id);
    }

    /** The poll that has the option, or null. */
    public Poll byOptionId(long optionId) {
        for (Poll poll : byId.values()) {
            if (poll.option(optionId) != null) {
                return poll;
            }
        }
        return null;
    }

    /** Records the user's vote; the caller has checked that the user has none yet. */
    public Vote vote(Poll poll, long userId, long optionId) {
        Vote vote = new Vote(nextVoteId++, userId, optionId);
        poll.votes.put(userId, vote);
        return vote;
    }

    public JSONObject toJson() {
        JSONObject all = new JSONObject();
        for (Poll poll : byId.values()) {
            JSONArray options = new JSONArray();
            for (Option option : poll.options) {
                options.put(new JSONObject().put("id", option.id).put("text", option.text)
                        .put("voters", new JSONArray(poll.votersOf(option.id))));
            }
            all.put(String.valueOf(poll.id), new JSONObject().put("creatorUserID", poll.creatorId)
                    .put("question", poll.question).put("options", options));
        }
        return all;
    }
}
