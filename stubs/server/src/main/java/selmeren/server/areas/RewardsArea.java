/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.Reply;
import selmeren.server.Rewards;
import selmeren.server.Rewards.Credit;
import selmeren.server.Rewards.Redemption;
import selmeren.server.Rewards.RewardType;
import selmeren.server.Rewards.Winner;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * The rewards program (RewardProgramFrgment, ReferralPointsDetails, GetAvailableCouponsType,
 * RedeemedHistory, ShowWinnersList, the drawer's balance). A user who joined with a referral code
 * earns both users the Refer and Earn points (credited when the program is next asked about
 * them); the first one-to-one and group chat of a day earn points; a day's lucky winner is drawn
 * among its applicants once the day is over, or whenever the operator draws one. Points expire
 * with their credit. Redeeming a coupon needs enough points, a real email (coupons are sent there)
 * and the place the device is at; it stays Pending until the operator settles it.
 * <pre>
 * /snais/referral/getReferAndEarnDetails [{userID}]   -> ReferralCode, BalancedPoints, PossibleExpirationpoints, per*ReferCnt, showRewardType
 * /snais/referral/getBalancedPointsNew {userID}       -> data: [{PointBalanace}], watchedVideoCnt, maxVideoCnt, ...
 * /snais/referral/getPointsTransaction {userID, fromDate, toDate} -> Reward_Details, userRewardAward_Details, rewardExpiration_Details
 * /snais/referral/getPossibleExpiration {userID}      -> PossibleExpirationDetails (the next 10 days)
 * /snais/referral/getRewardReferralSummary {userID, fromDate, toDate} -> referralDetails
 * /snais/referral/getAvailableCouponTypes             -> AvailableCouponTypes
 * /snais/referral/redeem {pointsToRedeem, couponType, fromUserID, deviceID, place} -> data: message
 * /snais/referral/userRequestStatus {userID}          -> userRequestStatus
 * /snais/referral/winnerOfTheDayApply {userID}; winnerOfTheDayList / ContentWinnerOfTheDay -> winnerList, ShowDate
 * /snais/referral/chatAwardedPoints {userID, rewardTypeID}
 * /snais/user/getLeadersBoard {numberOfLeaders}       -> data: [{name, totalPointsEarned}]
 * /snais/getLBImage                                   -> data: image URL ("" when none)
 * /snais/getUserDetails {userID}                      -> data: user
 * </pre>
 * The operator's side, for tests (plain JSON): POST /_test/rewards/award {userID, rewardTypeID,
 * points, expireDays, remarks}, /_test/rewards/couponType {couponType, vendorName, vendorSite,
 * worthPoints, couponPrice}, /_test/rewards/redemption {id, approved, couponCode},
 * /_test/rewards/drawWinners {}, /_test/rewards/contentWinner {userID, points},
 * /_test/rewards/luckyWinnerImage {url}.
 */
public final class RewardsArea implements Area {

    /** Days ahead that "possible expiration" looks. */
    static final int EXPIRING_WITHIN_DAYS = 10;
    /** Rewarded videos are ads, which are not rebuilt: nobody watches any. */
    static final int MAX_VIDEOS_A_DAY = 5;

    private final SecureRandom random = new SecureRandom();
    private State state;
    private Rewards rewards;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        this.rewards = state.rewards;
        router.post("/snais/referral/getReferAndEarnDetails", this::referAndEarnDetails);
        router.post("/snais/referral/getBalancedPointsNew", this::balance);
        router.post("/snais/referral/getPointsTransaction", this::pointsHistory);
        router.post("/snais/referral/getPossibleExpiration", this::expiringPoints);
        router.post("/snais/referral/getRewardReferralSummary", this::referralSummary);
        router.post("/snais/referral/getAvailableCouponTypes", this::couponTypes);
        router.post("/snais/referral/redeem", this::redeem);
        router.post("/snais/referral/userRequestStatus", this::redeemStatus);
        router.post("/snais/referral/winnerOfTheDayApply", this::applyForLuckyDraw);
        router.post("/snais/referral/winnerOfTheDayList", request -> winnerList(request, Rewards.LUCKY_WINNER));
        router.post("/snais/referral/ContentWinnerOfTheDay", request -> winnerList(request, Rewards.POST_AND_EARN_WINNER));
        router.post("/snais/referral/chatAwardedPoints", this::chatPoints);
        router.post("/snais/user/getLeadersBoard", this::leaderBoard);
        router.post("/snais/getLBImage", request -> Reply.success(rewards.luckyWinnerImage));
        router.post("/snais/getUserDetails", this::userDetails);

        router.admin("POST", "/_test/rewards/award", (query, body) -> {
            UserRecord user = state.users.byId(body.optLong("userID", -1));
            RewardType type = rewards.types.get(body.optLong("rewardTypeID", Rewards.REFER_AND_EARN));
            if (user == null || type == null || body.optLong("points") <= 0) {
                return Reply.fail("userID, a known rewardTypeID and points are required");
            }
            Credit credit = rewards.credit(user.id, type.id, body.getLong("points"), 0,
                    body.optString("remarks", "Credited by " + type.shown.optString("name")),
                    body.optLong("expireDays", type.recipientExpireDays));
            return Reply.success(new JSONObject().put("id", credit.id).put("expireTime", credit.expireTime));
        });
        router.admin("POST", "/_test/rewards/couponType", (query, body) -> {
            String couponType = body.optString("couponType", "").trim();
            if (couponType.isEmpty() || body.optInt("worthPoints") <= 0) {
                return Reply.fail("couponType and worthPoints are required");
            }
            rewards.couponTypes.put(couponType, new JSONObject().put("couponType", couponType)
                    .put("vendorName", body.optString("vendorName", couponType))
                    .put("vendorSite", body.optString("vendorSite", ""))
                    .put("worthPoints", body.getInt("worthPoints"))
                    .put("couponPrice", body.optInt("couponPrice")));
            return Reply.success(rewards.couponTypes.get(couponType));
        });
        router.admin("POST", "/_test/rewards/redemption", (query, body) ->
                rewards.settle(body.optLong("id"), body.optBoolean("approved"), body.optString("couponCode", ""))
                        ? Reply.success() : Reply.fail("No pending redemption with this id"));
        router.admin("POST", "/_test/rewards/drawWinners", (query, body) -> {
            Winner winner = rewards.drawLuckyWinner(Rewards.dayOf(System.currentTimeMillis()), random);
            return winner == null ? Reply.fail("Nobody to draw today") : Reply.success(new JSONObject().put("userID", winner.userId));
        });
        router.admin("POST", "/_test/rewards/contentWinner", (query, body) -> {
            UserRecord user = state.users.byId(body.optLong("userID", -1));
            if (user == null) {
                return Reply.fail("User not found");
            }
            long points = body.optLong("points", rewards.types.get(Rewards.POST_AND_EARN_WINNER).recipientPoints);
            rewards.addWinner(Rewards.POST_AND_EARN_WINNER, Rewards.dayOf(System.currentTimeMillis()), user.id, points,
                    "Best post of the day");
            return Reply.success();
        });
        router.admin("POST", "/_test/rewards/luckyWinnerImage", (query, body) -> {
            rewards.luckyWinnerImage = body.optString("url", "");
            return Reply.success();
        });
    }

    /** Credits referrals of users who joined with a code and are not credited yet. */
    private void creditReferrals() {
        for (UserRecord user : state.users.all()) {
            if (user.referredByUserId != null) {
                UserRecord referrer = state.users.byId(user.referredByUserId);
                if (referrer != null) {
                    rewards.creditReferral(user.id, name(user), referrer.id, name(referrer));
                }
            }
        }
    }

    /** The user the request names (key {@code key}), with the program brought up to date. */
    private UserRecord user(ApiRequest request, String key) {
        creditReferrals();
        return state.users.byId(request.number(key, -1));
    }

    private JSONObject referAndEarnDetails(ApiRequest request) {
        UserRecord user = user(request, "userID");
        if (user == null) {
            return Reply.fail("User not found");
        }
        long now = System.currentTimeMillis();
        LocalDate today = Rewards.dayOf(now);
        int perDay = 0;
        int perWeek = 0;
        int perMonth = 0;
        for (Credit credit : rewards.credits) {
            if (credit.userId == user.id && credit.rewardTypeId == Rewards.REFER_AND_EARN && credit.otherUserId != 0
                    && credit.remarks.startsWith("REFERAL DONE")) {
                LocalDate day = Rewards.dayOf(credit.createTime);
                perDay += day.equals(today) ? 1 : 0;
                perWeek += day.isAfter(today.minusDays(7)) ? 1 : 0;
                perMonth += day.isAfter(today.minusMonths(1)) ? 1 : 0;
            }
        }
        JSONArray shown = new JSONArray();
        for (RewardType type : rewards.types.values()) {
            shown.put(type.toJson());
        }
        RewardType refer = rewards.types.get(Rewards.REFER_AND_EARN);
        String code = user.profile.optString("referralCode", "");
        return Reply.success()
                .put("ReferralCode", code)
                .put("BalancedPoints", rewards.balance(user.id))
                .put("PossibleExpirationpoints", expiringSum(user.id, now))
                .put("perDayReferCnt", perDay)
                .put("perWeekReferCnt", perWeek)
                .put("perMonthReferCnt", perMonth)
                .put("ReferAndEarn", "Join me with my referral code " + code + ": you get " + refer.recipientPoints
                        + " points and I get " + refer.referralPoints + ".")
                .put("showRewardType", shown);
    }

    private JSONObject balance(ApiRequest request) {
        UserRecord user = user(request, "userID");
        if (user == null) {
            return Reply.fail("User not found");
        }
        return Reply.success(new JSONArray().put(new JSONObject().put("PointBalanace", String.valueOf(rewards.balance(user.id)))))
                .put("watchedVideoCnt", 0).put("maxVideoCnt", MAX_VIDEOS_A_DAY)
                .put("watchedVideoCntForGame", 0).put("maxVideoCntForGame", MAX_VIDEOS_A_DAY);
    }

    /** Credits, uses for coupons and expiries between fromDate and toDate. */
    private JSONObject pointsHistory(ApiRequest request) {
        UserRecord user = user(request, "userID");
        if (user == null) {
            return Reply.fail("User not found");
        }
        long from = request.number("fromDate", 0);
        long to = request.number("toDate", Long.MAX_VALUE);
        rewards.expire(System.currentTimeMillis());
        JSONArray earned = new JSONArray();
        JSONArray expired = new JSONArray();
        for (Credit credit : rewards.credits) {
            if (credit.userId != user.id) {
                continue;
            }
            if (credit.createTime >= from && credit.createTime <= to) {
                earned.put(creditJson(credit));
            }
            if (credit.expired && credit.remaining > 0 && credit.expireTime >= from && credit.expireTime <= to) {
                expired.put(new JSONObject().put("rewardID", credit.id).put("expiredPoints", credit.remaining)
                        .put("createTime", credit.expireTime).put("remarks", "Points expired: " + credit.remarks));
            }
        }
        JSONArray used = new JSONArray();
        for (Redemption redemption : rewards.redemptions) {
            if (redemption.userId == user.id && redemption.createTime >= from && redemption.createTime <= to) {
                for (Map.Entry<Long, Long> use : redemption.used.entrySet()) {
                    used.put(new JSONObject().put("rewardID", redemption.id).put("awardID", use.getKey())
                            .put("pointsUtilized", use.getValue()).put("createTime", redemption.createTime)
                            .put("couponCode", redemption.couponCode)
                            .put("remarks", "Redeemed for " + redemption.couponType.optString("vendorName")));
                }
            }
        }
        return Reply.success().put("Reward_Details", earned).put("userRewardAward_Details", used)
                .put("rewardExpiration_Details", expired);
    }

    private JSONObject expiringPoints(ApiRequest request) {
        UserRecord user = user(request, "userID");
        if (user == null) {
            return Reply.fail("User not found");
        }
        long limit = System.currentTimeMillis() + EXPIRING_WITHIN_DAYS * Rewards.DAY_MILLIS;
        JSONArray expiring = new JSONArray();
        for (Credit credit : rewards.liveCredits(user.id)) {
            if (credit.expireTime <= limit) {
                expiring.put(creditJson(credit).put("pointsEarned", String.valueOf(credit.remaining)));
            }
        }
        return Reply.success().put("PossibleExpirationDetails", expiring);
    }

    private long expiringSum(long userId, long now) {
        long sum = 0;
        for (Credit credit : rewards.liveCredits(userId)) {
            if (credit.expireTime <= now + EXPIRING_WITHIN_DAYS * Rewards.DAY_MILLIS) {
                sum += credit.remaining;
            }
        }
        return sum;
    }

    /** The referrals the user made (friends who joined with the code) in the period. */
    private JSONObject referralSummary(ApiRequest request) {
        UserRecord user = user(request, "userID");
        if (user == null) {
            return Reply.fail("User not found");
        }
        long from = request.number("fromDate", 0);
        long to = request.number("toDate", Long.MAX_VALUE);
        JSONArray referrals = new JSONArray();
        for (Credit credit : rewards.credits) {
            if (credit.userId == user.id && credit.rewardTypeId == Rewards.REFER_AND_EARN && credit.otherUserId != 0
                    && credit.remarks.startsWith("REFERAL DONE") && credit.createTime >= from && credit.createTime <= to) {
                referrals.put(creditJson(credit));
            }
        }
        return Reply.success().put("referralDetails", referrals);
    }

    private JSONObject couponTypes(ApiRequest request) {
        JSONArray list = new JSONArray();
        for (JSONObject type : rewards.couponTypes.values()) {
            list.put(new JSONObject(type.toString()).put("isUsed", false).put("isDisable", false));
        }
        return Reply.success().put("AvailableCouponTypes", list);
    }

    /** Uses the points for a coupon, which is sent to the user's email once settled. */
    private JSONObject redeem(ApiRequest request) {
        UserRecord user = user(request, "fromUserID");
        if (user == null) {
            return Reply.fail("User not found");
        }
        JSONObject coupon = request.text("couponType") == null ? null : rewards.couponTypes.get(request.text("couponType"));
        if (coupon == null) {
            return Reply.fail("This coupon is not available");
        }
        long worth = coupon.getLong("worthPoints");
        if (request.number("pointsToRedeem", -1) != worth) {
            return Reply.fail("This coupon is worth " + worth + " points");
        }
        if (rewards.balance(user.id) < worth) {
            return Reply.fail("You do not have enough points to redeem this coupon");
        }
        if (!hasRealEmail(user)) {
            return Reply.fail("Please update your email: the coupon is sent there");
        }
        String place = request.text("place");
        if (place == null) {
            return Reply.fail("Please turn on your device location to redeem");
        }
        Redemption redemption = rewards.redeem(user.id, coupon, worth, place, request.body().optString("deviceID", ""));
        return Reply.success("Your request for a " + coupon.optString("vendorName") + " coupon (request "
                + redemption.id + ") is received. The coupon will be sent to " + user.email() + " once it is approved.");
    }

    /** An email the user gave (not empty, and not the one made from the phone number). */
    private static boolean hasRealEmail(UserRecord user) {
        String email = user.email().trim();
        String digits = user.phone().replaceAll("[^0-9]", "");
        return email.contains("@") && (digits.isEmpty() || !email.replaceAll("[^0-9]", "").contains(digits));
    }

    private JSONObject redeemStatus(ApiRequest request) {
        UserRecord user = user(request, "userID");
        if (user == null) {
            return Reply.fail("User not found");
        }
        JSONArray list = new JSONArray();
        for (Redemption redemption : rewards.redemptions) {
            if (redemption.userId == user.id) {
                list.put(new JSONObject().put("requestID", redemption.id)
                        .put("couponType", redemption.couponType.optString("vendorName"))
                        .put("pointsUtilized", redemption.points).put("createTime", redemption.createTime)
                        .put("status", redemption.status).put("couponCode", redemption.couponCode));
            }
        }
        return Reply.success().put("userRequestStatus", list);
    }

    private JSONObject applyForLuckyDraw(ApiRequest request) {
        UserRecord user = user(request, "userID");
        if (user == null) {
            return Reply.fail("User not found");
        }
        if (!rewards.applyForLuckyDraw(user.id, Rewards.dayOf(System.currentTimeMillis()))) {
            return Reply.fail("You have already applied for today's lucky draw");
        }
        return Reply.success("Applied");
    }

    /** The winners of the latest day that has any; the lucky draws of days now over are drawn first. */
    private JSONObject winnerList(ApiRequest request, long rewardTypeId) {
        creditReferrals();
        LocalDate today = Rewards.dayOf(System.currentTimeMillis());
        for (LocalDate day : new ArrayList<>(rewards.luckyApplicants.keySet())) {
            if (day.isBefore(today) && rewards.winnersOf(Rewards.LUCKY_WINNER, day).isEmpty()) {
                rewards.drawLuckyWinner(day, random);
            }
        }
        LocalDate day = rewards.latestWinnerDay(rewardTypeId);
        JSONArray list = new JSONArray();
        if (day == null) {
            return Reply.success().put("winnerList", list).put("ShowDate", "");
        }
        for (Winner winner : rewards.winnersOf(rewardTypeId, day)) {
            UserRecord user = state.users.byId(winner.userId);
            list.put(new JSONObject().put("name", user == null ? "" : name(user)).put("points", String.valueOf(winner.points))
                    .put("createTime", winner.createTime));
        }
        return Reply.success().put("winnerList", list)
                .put("ShowDate", day.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)));
    }

    private JSONObject chatPoints(ApiRequest request) {
        UserRecord user = user(request, "userID");
        if (user == null) {
            return Reply.fail("User not found");
        }
        long type = request.number("rewardTypeID", -1);
        if (type != Rewards.P2P_CHAT && type != Rewards.GROUP_CHAT) {
            return Reply.fail("Unknown reward type");
        }
        if (!rewards.creditChatOfTheDay(user.id, type)) {
            return Reply.fail("The points for today's first chat are already given");
        }
        return Reply.success(String.valueOf(rewards.balance(user.id)));
    }

    /** The users who earned the most points in all, most first. */
    private JSONObject leaderBoard(ApiRequest request) {
        creditReferrals();
        long count = Math.max(1, request.number("numberOfLeaders", 3));
        Map<Long, Long> totals = new LinkedHashMap<>();
        for (Credit credit : rewards.credits) {
            totals.merge(credit.userId, credit.points, Long::sum);
        }
        List<Map.Entry<Long, Long>> ranked = new ArrayList<>(totals.entrySet());
        ranked.sort(Map.Entry.<Long, Long>comparingByValue(Comparator.reverseOrder()));
        JSONArray leaders = new JSONArray();
        for (Map.Entry<Long, Long> entry : ranked) {
            UserRecord user = state.users.byId(entry.getKey());
            if (user != null && leaders.length() < count) {
                leaders.put(new JSONObject().put("userID", user.id).put("name", name(user))
                        .put("pic", user.profile.optString("pic", "")).put("totalPointsEarned", String.valueOf(entry.getValue())));
            }
        }
        return Reply.success(leaders);
    }

    private JSONObject userDetails(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        return user == null ? Reply.fail("User not found") : Reply.success(user.profile);
    }

    /** A credit as the app's RewardPointsModel reads it. */
    private JSONObject creditJson(Credit credit) {
        UserRecord other = credit.otherUserId == 0 ? null : state.users.byId(credit.otherUserId);
        return new JSONObject()
                .put("rewardID", credit.id)
                .put("userID", credit.otherUserId)
                .put("name", other == null ? "" : name(other))
                .put("pic", other == null ? "" : other.profile.optString("pic", ""))
                .put("pointsEarned", String.valueOf(credit.points))
                .put("pointsUtilized", credit.points - credit.remaining)
                .put("remarks", credit.remarks)
                .put("couponCode", "")
                .put("createTime", credit.createTime)
                .put("expireTime", credit.expireTime);
    }

    private static String name(UserRecord user) {
        return user.profile.optString("name", "");
    }
}
