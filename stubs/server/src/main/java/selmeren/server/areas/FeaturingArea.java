/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.Featuring;
import selmeren.server.Featuring.Transaction;
import selmeren.server.GroupRecord;
import selmeren.server.Log;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * Featuring with payment, and the premium screens (FeatureActivity, DisplayGroupActivity with
 * ProfileFragment / GroupFragment, PaymentProcedureActivity, MainActivity's Paytm path,
 * PaymentHistoryActivity), the support chat, ads and the app's latest release.
 * <p>
 * A plan (transactionTypeID 1: top 10 for 250, 2: top 20 for 150, 3: top 50 for 100) makes a
 * transaction with the order the gateway is given, signed with this merchant's key. The app posts
 * the gateway's answer as a plain form to /transaction/update; it is taken when it is for a known
 * order of this merchant and for the order's amount, else the transaction fails. A paid answer
 * (TXN_SUCCESS) counts only once the gateway confirms the payment; the gateway is not rebuilt, so
 * nothing confirms one and a posted TXN_SUCCESS fails. Only a transaction whose status is
 * TXN_SUCCESS buys its rank, once, for its own user and group.
 * <pre>
 * /snais/transaction/create {userID, transactionTypeID, groupID, ppuserID} -> data: Transaction
 * /snais/transaction/update  form: ORDERID, MID, TXNAMOUNT, STATUS, RESPCODE, RESPMSG... -> transactionID
 * /snais/transaction/getTransactionStatus {transactionID}               -> data: Transaction (status)
 * /snais/transaction/transactionHistory {userID}                        -> data: [History_Model]
 * /snais/user/setPublicProfileRank, /snais/group/setGroupRank {userID, groupID, transactionTypeID, transactionID}
 * /snais/user/getPublicGroup {userID}  -> user, group: [public groups the user runs]
 * /snais/getSupport                    -> data: the support user
 * /snais/getFeatureImage               -> image ("" when none)
 * /snais/referral/getads {userID}      -> Adds;   /snais/referral/startAds {Adds}
 * /snais/app/version [{push}]          -> data: {androidVersion, androidReleaseNote, isAndroidCompulsory}
 * </pre>
 * The operator's side, for tests (plain JSON): POST /_test/support {userID}, /_test/featureImage
 * {url}, /_test/ads {adsID, adsURL, adsDuration, type}, /_test/appRelease {androidVersion, ...}.
 */
public final class FeaturingArea implements Area {

    static final String MID = "SELMER00000000000001";
    static final String SUCCESS = "TXN_SUCCESS";
    static final String FAILURE = "TXN_FAILURE";
    static final String PENDING = "PENDING";

    /** The merchant key the orders are signed with: new for each run of the server, never shown. */
    private final byte[] merchantKey = new byte[32];
    private State state;
    private Featuring featuring;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        this.featuring = state.featuring;
        new SecureRandom().nextBytes(merchantKey);
        router.post("/snais/transaction/create", this::createTransaction);
        router.plain("POST", "/snais/transaction/update", exchange -> {
            Map<String, String> form = parseForm(new String(Router.readBody(exchange), StandardCharsets.UTF_8));
            JSONObject answer = updateTransaction(form);
            Log.info("POST /snais/transaction/update <- " + form + " -> " + answer);
            Router.sendJson(exchange, 200, answer);
        });
        router.post("/snais/transaction/getTransactionStatus", this::transactionStatus);
        router.post("/snais/transaction/transactionHistory", this::transactionHistory);
        router.post("/snais/user/setPublicProfileRank", request -> setRank(request, false));
        router.post("/snais/group/setGroupRank", request -> setRank(request, true));
        router.post("/snais/user/getPublicGroup", this::publicGroups);
        router.post("/snais/getSupport", this::supportUser);
        router.post("/snais/getFeatureImage", request -> Reply.success().put("image", featuring.featureImage));
        router.post("/snais/referral/getads", request -> Reply.success().put("Adds", featuring.ads));
        router.post("/snais/referral/startAds", this::adViewed);
        router.post("/snais/app/version", request -> Reply.success(featuring.appRelease));

        router.admin("POST", "/_test/support", (query, body) -> {
            UserRecord user = state.users.byId(body.optLong("userID", -1));
            if (user == null) {
                return Reply.fail("User not found");
            }
            featuring.supportUserId = user.id;
            return Reply.success();
        });
        router.admin("POST", "/_test/featureImage", (query, body) -> {
            featuring.featureImage = body.optString("url", "");
            return Reply.success();
        });
        router.admin("POST", "/_test/ads", (query, body) -> {
            featuring.ads.put(new JSONObject().put("adsID", body.getInt("adsID")).put("adsURL", body.getString("adsURL"))
                    .put("adsDuration", body.optInt("adsDuration", 5)).put("type", body.optString("type", "banner")));
            return Reply.success();
        });
        router.admin("POST", "/_test/appRelease", (query, body) -> {
            featuring.appRelease = new JSONObject().put("androidVersion", body.optInt("androidVersion"))
                    .put("androidReleaseNote", body.optString("androidReleaseNote", ""))
                    .put("isAndroidCompulsory", body.optBoolean("isAndroidCompulsory"));
            return Reply.success(featuring.appRelease);
        });
    }

    /** Top rank of a plan, or 0 for an unknown plan. */
    static int topOf(long plan) {
        return plan == 1 ? 10 : plan == 2 ? 20 : plan == 3 ? 50 : 0;
    }

    static String amountOf(long plan) {
        return plan == 1 ? "250.00" : plan == 2 ? "150.00" : "100.00";
    }

    private JSONObject createTransaction(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        long plan = request.number("transactionTypeID", 0);
        if (topOf(plan) == 0) {
            return Reply.fail("Unknown plan");
        }
        long groupId = request.number("groupID", 0);
        if (groupId > 0) {
            GroupRecord group = state.groups.byId(groupId);
            if (group == null || group.roleOf(user.id) != GroupRecord.Role.ADMIN) {
                return Reply.fail("Only an admin of the group can feature it");
            }
        } else if (!user.profile.optBoolean("isPublic", false)) {
            return Reply.fail("To feature, you need to make your profile public");
        }
        long now = System.currentTimeMillis();
        JSONObject details = new JSONObject()
                .put("userID", user.id).put("transactionTypeID", plan).put("groupID", Math.max(0, groupId))
                .put("ppuserID", groupId > 0 ? 0 : user.id).put("createTime", now).put("amount", amountOf(plan))
                .put("status", PENDING).put("mid", MID).put("channelID", "WAP").put("industryTypeID", "Retail")
                .put("website", "APPPROD").put("phone", user.phone()).put("email", user.email())
                .put("description", (groupId > 0 ? "Feature group in top " : "Feature profile in top ") + topOf(plan));
        Transaction transaction = featuring.newTransaction(details);
        String orderId = "ORDER" + now + "_" + transaction.id;
        details.put("orderID", orderId)
                .put("callbackURL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderId);
        details.put("checksum", sign(details));
        return Reply.success(details);
    }

    /** The gateway's answer, as the app forwards it (a plain form). */
    private JSONObject updateTransaction(Map<String, String> form) {
        Transaction transaction = form.get("ORDERID") == null ? null : featuring.byOrderId(form.get("ORDERID"));
        if (transaction == null) {
            return Reply.fail("Unknown order");
        }
        JSONObject details = transaction.details;
        if (!details.optString("status").equals(PENDING)) {
            return Reply.fail("This transaction is already updated");
        }
        String status = form.getOrDefault("STATUS", FAILURE);
        String message = form.getOrDefault("RESPMSG", "");
        if (!MID.equals(form.get("MID")) || !sameAmount(details.optString("amount"), form.get("TXNAMOUNT"))) {
            status = FAILURE;
            message = "The answer does not match the order";
        } else if (SUCCESS.equals(status)) {
            // The client's word is no payment, and no gateway here confirms one.
            status = FAILURE;
            message = "The payment could not be confirmed with the gateway";
        }
        details.put("status", status).put("responseMessage", message).put("responseCode", form.getOrDefault("RESPCODE", ""))
                .put("responseTransactionId", form.getOrDefault("TXNID", ""))
                .put("responseTransactionAmount", form.getOrDefault("TXNAMOUNT", ""))
                .put("paymentMode", form.getOrDefault("PAYMENTMODE", "")).put("gatewayName", form.getOrDefault("GATEWAYNAME", ""))
                .put("bankTransactionId", form.getOrDefault("BANKTXNID", "")).put("bankName", form.getOrDefault("BANKNAME", ""))
                .put("currency", form.getOrDefault("CURRENCY", "INR"))
                .put("responseTransactionDate", form.getOrDefault("TXNDATE",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date())));
        return Reply.success().put("transactionID", transaction.id);
    }

    /** The fields of a form body (application/x-www-form-urlencoded), as Volley's getParams sends them. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.trim().split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static boolean sameAmount(String expected, String given) {
        try {
            return given != null && Double.parseDouble(expected) == Double.parseDouble(given.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private JSONObject transactionStatus(ApiRequest request) {
        Transaction transaction = featuring.transactions.get(request.number("transactionID", -1));
        if (transaction == null) {
            return Reply.fail("Unknown transaction");
        }
        return Reply.success(new JSONObject().put("transactionID", transaction.id).put("status", transaction.status())
                .put("responseMessage", transaction.details.optString("responseMessage")));
    }

    private JSONObject transactionHistory(ApiRequest request) {
        long userId = request.number("userID", -1);
        JSONArray list = new JSONArray();
        for (Transaction transaction : featuring.transactions.values()) {
            if (transaction.userId() == userId) {
                JSONObject details = transaction.details;
                list.put(new JSONObject().put("transactionID", String.valueOf(transaction.id))
                        .put("status", transaction.status()).put("description", details.optString("description"))
                        .put("responseTransactionDate", details.optString("responseTransactionDate",
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(details.optLong("createTime")))))
                        .put("amount", details.optString("amount")));
            }
        }
        return Reply.success(list);
    }

    /** Gives the rank a paid transaction bought: its own user, group and plan, once. */
    private JSONObject setRank(ApiRequest request, boolean forGroup) {
        Transaction transaction = featuring.transactions.get(request.number("transactionID", -1));
        long userId = request.number("userID", -1);
        long groupId = request.number("groupID", 0);
        if (transaction == null || transaction.userId() != userId) {
            return Reply.fail("Unknown transaction");
        }
        if (!SUCCESS.equals(transaction.status())) {
            return Reply.fail("The payment is not complete");
        }
        if (transaction.rankGiven) {
            return Reply.fail("The rank for this payment is already given");
        }
        JSONObject details = transaction.details;
        if (forGroup != (details.optLong("groupID") > 0) || (forGroup && details.optLong("groupID") != groupId)
                || details.optLong("transactionTypeID") != request.number("transactionTypeID", -1)) {
            return Reply.fail("This payment was for another plan");
        }
        transaction.rankGiven = true;
        int top = topOf(details.optLong("transactionTypeID"));
        featuring.addRank(userId, forGroup ? groupId : 0, top, transaction.id);
        return Reply.success(new JSONObject().put("top", top).put("groupID", forGroup ? groupId : 0).put("userID", userId));
    }

    /** The user's profile and the public groups the user is an admin of. */
    private JSONObject publicGroups(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        JSONArray groups = new JSONArray();
        for (GroupRecord group : state.groups.ofUser(user.id)) {
            if (!group.isPrivate() && group.roleOf(user.id) == GroupRecord.Role.ADMIN) {
                groups.put(new JSONObject(group.details.toString()).put("totalMembers", group.members().size())
                        .put("myGroupRelation", GroupRecord.Role.ADMIN.ordinal()));
            }
        }
        // NewUserProfileActivity reads joiningDate with Timestamp.valueOf: "yyyy-mm-dd hh:mm:ss".
        JSONObject profile = new JSONObject(user.profile.toString());
        if (profile.optString("joiningDate").contains("T")) {
            profile.put("joiningDate", profile.getString("joiningDate").replace('T', ' ').replace("Z", ""));
        }
        return Reply.success().put("user", profile).put("group", groups);
    }

    private JSONObject supportUser(ApiRequest request) {
        UserRecord support = state.users.byId(featuring.supportUserId);
        return support == null ? Reply.fail("Support is not available right now") : Reply.success(support.profile);
    }

    private JSONObject adViewed(ApiRequest request) {
        if (state.users.byId(request.number("userID", -1)) == null) {
            return Reply.fail("User not found");
        }
        featuring.adViews.put(new JSONObject(request.body().toString()));
        return Reply.success();
    }

    /** HMAC-SHA256 of the order's fields, sorted by name, with the merchant key (base64). */
    private String sign(JSONObject details) {
        try {
            Map<String, String> fields = new TreeMap<>();
            for (String key : new String[]{"mid", "orderID", "userID", "amount", "channelID", "industryTypeID",
                    "website", "callbackURL", "phone", "email"}) {
                fields.put(key, details.optString(key));
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(merchantKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(fields.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
