/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rewards program: the reward types and their rules, every user's points (each credit keeps
 * what is left of it and when it expires; a redemption uses the credits that expire first), the
 * redemptions for coupons and their status, the coupon catalogue, the lucky-winner applications
 * and the winners of each day.
 */
public final class Rewards {

    public static final long REFER_AND_EARN = 2;
    public static final long P2P_CHAT = 7;
    public static final long GROUP_CHAT = 8;
    public static final long LUCKY_WINNER = 15;
    public static final long POST_AND_EARN_WINNER = 25;
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** One reward type: how it is shown (the app's ShowRewardType) and the points it gives. */
    public static final class RewardType {
        public final long id;
        public final JSONObject shown;
        /** Points (and their life in days) for the one who acts, and for the one who referred. */
        public long recipientPoints;
        public long recipientExpireDays;
        public long referralPoints;
        public long referralExpireDays;

        RewardType(long id, String title, String details, long recipientPoints, long referralPoints, long expireDays) {
            this.id = id;
            this.recipientPoints = recipientPoints;
            this.referralPoints = referralPoints;
            this.recipientExpireDays = expireDays;
            this.referralExpireDays = expireDays;
            this.shown = new JSONObject().put("rewardTypeID", id).put("rewardTypeTitle", title).put("name", title)
                    .put("details", details).put("pic", "").put("buttonUrl", "").put("winnerUrl", "")
                    .put("showClient", true).put("createTime", System.currentTimeMillis());
        }

        public JSONObject toJson() {
            return new JSONObject(shown.toString())
                    .put("receipientPointsEarned", recipientPoints).put("receipientExpireDays", recipientExpireDays)
                    .put("referralPointsEarned", referralPoints).put("referralExpireDays", referralExpireDays);
        }
    }

    /** Points credited to a user; remaining is what neither a redemption nor expiry took. */
    public static final class Credit {
        public final long id;
        public final long userId;
        public final long rewardTypeId;
        public final long points;
        public long remaining;
        /** The other user concerned (the referred user of a referral credit), or 0. */
        public final long otherUserId;
        public final String remarks;
        public final long createTime;
        public final long expireTime;
        public boolean expired;

        Credit(long id, long userId, long rewardTypeId, long points, long otherUserId, String remarks,
               long createTime, long expireTime) {
            this.id = id;
            this.userId = userId;
            this.rewardTypeId = rewardTypeId;
            this.points = points;
            this.remaining = points;
            this.otherUserId = otherUserId;
            this.remarks = remarks;
            this.createTime = createTime;
            this.expireTime = expireTime;
        }
    }

    /** A redemption of points for a coupon, and the credits it used (credit id to points). */
    public static final class Redemption {
        public final long id;
        public final long userId;
        public final JSONObject couponType;
        public final long points;
        public final String place;
        public final String deviceId;
        public final long createTime = System.currentTimeMillis();
        public final Map<Long, Long> used = new LinkedHashMap<>();
        public String status = "Pending";
        public String couponCode = "";

        Redemption(long id, long userId, JSONObject couponType, long points, String place, String deviceId) {
            this.id = id;
            this.userId = userId;
            this.couponType = couponType;
            this.points = points;
            this.place = place;
            this.deviceId = deviceId;
        }
    }

    /** A winner of a day's draw or of the day's best posts. */
    public static final class Winner {
        public final long rewardTypeId;
        public final LocalDate day;
        public final long userId;
        public final long points;
        public final long createTime = System.currentTimeMillis();

        Winner(long rewardTypeId, LocalDate day, long userId, long points) {
            this.rewardTypeId = rewardTypeId;
            this.day = day;
            this.userId = userId;
            this.points = points;
        }
    }

    public final Map<Long, RewardType> types = new LinkedHashMap<>();
    public final List<Credit> credits = new ArrayList<>();
    public final List<Redemption> redemptions = new ArrayList<>();
    /** The coupons points can buy, by couponType. */
    public final Map<String, JSONObject> couponTypes = new LinkedHashMap<>();
    /** Who applied for the lucky draw of each day. */
    public final TreeMap<LocalDate, Set<Long>> luckyApplicants = new TreeMap<>();
    public final List<Winner> winners = new ArrayList<>();
    /** Users whose joining with a referral code has been credited. */
    private final Set<Long> referralsCredited = new HashSet<>();
    /** Days on which a user got the chat points of a reward type ("userId/type/day"). */
    private final Set<String> chatDays = new HashSet<>();
    /** The image of the month's lucky winner (GET_LBI_IMAGE); "" until one is set. */
    public String luckyWinnerImage = "";
    private long nextId = 1;

    public Rewards() {
        addType(new RewardType(REFER_AND_EARN, "Refer and Earn",
                "<p>Share your referral code. When a friend joins with it, you both earn points. REFER NOW</p>", 50, 100, 90));
        addType(new RewardType(P2P_CHAT, "Chat and Earn", "<p>Earn points for your first chat of the day. CHAT NOW</p>", 5, 0, 30));
        addType(new RewardType(GROUP_CHAT, "Group chat and Earn", "<p>Earn points for your first group chat of the day.</p>", 5, 0, 30));
        addType(new RewardType(LUCKY_WINNER, "Lucky Winner", "<p>Apply every day; one lucky user wins points.</p>", 500, 0, 90));
        addType(new RewardType(POST_AND_EARN_WINNER, "Post and Earn", "<p>The best posts of the day win points.</p>", 200, 0, 90));
    }

    private void addType(RewardType type) {
        types.put(type.id, type);
    }

    public static LocalDate dayOf(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static long startOf(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Credits points that expire after {@code expireDays}. */
    public Credit credit(long userId, long rewardTypeId, long points, long otherUserId, String remarks, long expireDays) {
        long now = System.currentTimeMillis();
        Credit credit = new Credit(nextId++, userId, rewardTypeId, points, otherUserId, remarks, now, now + expireDays * DAY_MILLIS);
        credits.add(credit);
        return credit;
    }

    /**
     * Credits a user who joined with someone's referral code, once: both get the Refer and Earn
     * points. Returns false when this user was already credited.
     */
    public boolean creditReferral(long joinedUserId, String joinedName, long referrerId, String referrerName) {
        if (!referralsCredited.add(joinedUserId)) {
            return false;
        }
        RewardType type = types.get(REFER_AND_EARN);
        credit(referrerId, REFER_AND_EARN, type.referralPoints, joinedUserId, "REFERAL DONE", type.referralExpireDays);
        credit(joinedUserId, REFER_AND_EARN, type.recipientPoints, referrerId,
                "Joined with the referral code of " + referrerName, type.recipientExpireDays);
        return true;
    }

    /** Credits the chat points of the type once a day; false when already credited today. */
    public boolean creditChatOfTheDay(long userId, long rewardTypeId) {
        RewardType type = types.get(rewardTypeId);
        if (type == null || !chatDays.add(userId + "/" + rewardTypeId + "/" + dayOf(System.currentTimeMillis()))) {
            return false;
        }
        credit(userId, rewardTypeId, type.recipientPoints, 0, "First chat of the day", type.recipientExpireDays);
        return true;
    }

    /** Marks credits whose time is over as expired; what was left of them is lost. */
    public void expire(long now) {
        for (Credit credit : credits) {
            if (!credit.expired && credit.expireTime <= now) {
                credit.expired = true;
            }
        }
    }

    /** The points a user can use now. */
    public long balance(long userId) {
        expire(System.currentTimeMillis());
        long balance = 0;
        for (Credit credit : credits) {
            if (credit.userId == userId && !credit.expired) {
                balance += credit.remaining;
            }
        }
        return balance;
    }

    /** The user's live credits with points left, soonest expiry first. */
    public List<Credit> liveCredits(long userId) {
        expire(System.currentTimeMillis());
        List<Credit> list = new ArrayList<>();
        for (Credit credit : credits) {
            if (credit.userId == userId && !credit.expired && credit.remaining > 0) {
                list.add(credit);
            }
        }
        list.sort(Comparator.comparingLong(c -> c.expireTime));
        return list;
    }

    /** Uses {@code points} of the user's credits, soonest expiry first, for a coupon. */
    public Redemption redeem(long userId, JSONObject couponType, long points, String place, String deviceId) {
        Redemption redemption = new Redemption(nextId++, userId, couponType, points, place, deviceId);
        long left = points;
        for (Credit credit : liveCredits(userId)) {
            if (left == 0) {
                break;
            }
            long take = Math.min(left, credit.remaining);
            credit.remaining -= take;
            left -= take;
            redemption.used.put(credit.id, take);
        }
        redemptions.add(redemption);
        return redemption;
    }

    /** Settles a redemption: approved with its coupon code, or rejected with the points given back. */
    public boolean settle(long redemptionId, boolean approved, String couponCode) {
        for (Redemption redemption : redemptions) {
            if (redemption.id == redemptionId && redemption.status.equals("Pending")) {
                redemption.status = approved ? "Approved" : "Rejected";
                if (approved) {
                    redemption.couponCode = couponCode == null ? "" : couponCode;
                } else {
                    for (Map.Entry<Long, Long> use : redemption.used.entrySet()) {
                        for (Credit credit : credits) {
                            if (credit.id == use.getKey()) {
                                credit.remaining += use.getValue();
                            }
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /** Adds the user to the day's lucky draw; false when already applied that day. */
    public boolean applyForLuckyDraw(long userId, LocalDate day) {
        return luckyApplicants.computeIfAbsent(day, d -> new LinkedHashSet<>()).add(userId);
    }

    /**
     * Draws a lucky winner of the day among its applicants who have not won that day, credits the
     * prize and returns the winner; null when nobody is left to draw.
     */
    public Winner drawLuckyWinner(LocalDate day, java.util.Random random) {
        List<Long> ids = new ArrayList<>(luckyApplicants.getOrDefault(day, new LinkedHashSet<>()));
        for (Winner winner : winnersOf(LUCKY_WINNER, day)) {
            ids.remove(winner.userId);
        }
        if (ids.isEmpty()) {
            return null;
        }
        long userId = ids.get(random.nextInt(ids.size()));
        return addWinner(LUCKY_WINNER, day, userId, types.get(LUCKY_WINNER).recipientPoints, "Lucky winner of " + day);
    }

    /** Records a winner and credits the points. */
    public Winner addWinner(long rewardTypeId, LocalDate day, long userId, long points, String remarks) {
        Winner winner = new Winner(rewardTypeId, day, userId, points);
        winners.add(winner);
        credit(userId, rewardTypeId, points, 0, remarks, types.get(rewardTypeId).recipientExpireDays);
        return winner;
    }

    public List<Winner> winnersOf(long rewardTypeId, LocalDate day) {
        List<Winner> list = new ArrayList<>();
        for (Winner winner : winners) {
            if (winner.rewardTypeId == rewardTypeId && winner.day.equals(day)) {
                list.add(winner);
            }
        }
        return list;
    }

    /** The latest day that has winners of the type, or null. */
    public LocalDate latestWinnerDay(long rewardTypeId) {
        LocalDate latest = null;
        for (Winner winner : winners) {
            if (winner.rewardTypeId == rewardTypeId && (latest == null || winner.day.isAfter(latest))) {
                latest = winner.day;
            }
        }
        return latest;
    }

    public JSONObject toJson() {
        JSONArray creditList = new JSONArray();
        for (Credit c : credits) {
            creditList.put(new JSONObject().put("id", c.id).put("userID", c.userId).put("rewardTypeID", c.rewardTypeId)
                    .put("points", c.points).put("remaining", c.remaining).put("remarks", c.remarks)
                    .put("createTime", c.createTime).put("expireTime", c.expireTime).put("expired", c.expired));
        }
        JSONArray redemptionList = new JSONArray();
        for (Redemption r : redemptions) {
            redemptionList.put(new JSONObject().put("id", r.id).put("userID", r.userId).put("couponType", r.couponType)
                    .put("points", r.points).put("place", r.place).put("status", r.status).put("used", new JSONObject(r.used)));
        }
        JSONArray winnerList = new JSONArray();
        for (Winner w : winners) {
            winnerList.put(new JSONObject().put("rewardTypeID", w.rewardTypeId).put("day", w.day.toString())
                    .put("userID", w.userId).put("points", w.points));
        }
        JSONObject typeList = new JSONObject();
        for (RewardType type : types.values()) {
            typeList.put(String.valueOf(type.id), type.toJson());
        }
        JSONObject applicants = new JSONObject();
        for (Map.Entry<LocalDate, Set<Long>> day : luckyApplicants.entrySet()) {
            applicants.put(day.getKey().toString(), new JSONArray(day.getValue()));
        }
        return new JSONObject().put("types", typeList).put("credits", creditList).put("redemptions", redemptionList)
                .put("couponTypes", new JSONArray(couponTypes.values())).put("luckyApplicants", applicants)
                .put("winners", winnerList).put("luckyWinnerImage", luckyWinnerImage);
    }
}
