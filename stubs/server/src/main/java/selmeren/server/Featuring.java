/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Featuring a profile or a group for money: the payment transactions (each with the order the
 * gateway is given and the gateway's answer), the ranks bought with paid ones; and what the
 * premium screens show: the support user, the premium image, the ads and who viewed them, and the
 * latest app release.
 */
public final class Featuring {

    /** One payment transaction; {@link #details} is the app's selmeren.models.Transaction JSON. */
    public static final class Transaction {
        public final long id;
        public final JSONObject details;
        /** True once its rank was given: a payment buys one rank. */
        public boolean rankGiven;

        Transaction(long id, JSONObject details) {
            this.id = id;
            this.details = details;
            details.put("transactionID", id);
        }

        public long userId() {
            return details.optLong("userID");
        }

        public String status() {
            return details.optString("status");
        }
    }

    /** A rank bought with a paid transaction: top 10, 20 or 50 for a profile or a group. */
    public static final class Rank {
        public final long userId;
        public final long groupId;
        public final int top;
        public final long transactionId;
        public final long since = System.currentTimeMillis();

        Rank(long userId, long groupId, int top, long transactionId) {
            this.userId = userId;
            this.groupId = groupId;
            this.top = top;
            this.transactionId = transactionId;
        }
    }

    public final Map<Long, Transaction> transactions = new LinkedHashMap<>();
    public final List<Rank> ranks = new ArrayList<>();
    /** The ads the app downloads (adsID, adsURL, adsDuration, type), and the views it reports. */
    public final JSONArray ads = new JSONArray();
    public final JSONArray adViews = new JSONArray();
    /** The user who answers support chats; 0 until the operator names one. */
    public long supportUserId;
    /** The image of the premium screen; "" until the operator sets one. */
    public String featureImage = "";
    /** The latest Android release (androidVersion, androidReleaseNote, isAndroidCompulsory). */
    public JSONObject appRelease = new JSONObject().put("androidVersion", 0).put("androidReleaseNote", "")
            .put("isAndroidCompulsory", false);
    private long nextId = 1;

    public Transaction newTransaction(JSONObject details) {
        Transaction transaction = new Transaction(nextId++, details);
        transactions.put(transaction.id, transaction);
        return transaction;
    }

    public Transaction byOrderId(String orderId) {
        for (Transaction transaction : transactions.values()) {
            if (transaction.details.optString("orderID").equals(orderId)) {
                return transaction;
            }
        }
        return null;
    }

    public Rank addRank(long userId, long groupId, int top, long transactionId) {
        Rank rank = new Rank(userId, groupId, top, transactionId);
        ranks.add(rank);
        return rank;
    }

    public JSONObject toJson() {
        JSONArray list = new JSONArray();
        for (Transaction transaction : transactions.values()) {
            list.put(new JSONObject(transaction.details.toString()).put("rankGiven", transaction.rankGiven));
        }
        JSONArray rankList = new JSONArray();
        for (Rank rank : ranks) {
            rankList.put(new JSONObject().put("userID", rank.userId).put("groupID", rank.groupId).put("top", rank.top)
                    .put("transactionID", rank.transactionId).put("since", rank.since));
        }
        return new JSONObject().put("transactions", list).put("ranks", rankList).put("ads", ads).put("adViews", adViews)
                .put("supportUserID", supportUserId).put("featureImage", featureImage).put("appRelease", appRelease);
    }
}
