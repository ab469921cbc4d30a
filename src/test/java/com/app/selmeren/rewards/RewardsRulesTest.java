package com.app.selmeren.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.login.Screens;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.DisplayGroupActivity;
import com.app.selmeren.activities.FeatureActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.PaymentProcedureActivity;
import com.app.selmeren.albums.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the rewards and featuring jobs rest on, for requests sent exactly as the app's
 * screens build them: what a redemption needs, how points expire and are used, the lucky draw,
 * and that no transaction sets a rank unless the gateway confirms its payment (a paid answer comes
 * only from the test's own PaidGateway, switched on in that test, and the server refuses it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestHost.RecordingJobScheduler.class, DeviceLocation.class, PaidGateway.class})
public class RewardsRulesTest {

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        PaidGateway.payOrders(false);
    }

    /**
     * A redemption is refused on a low balance, without a real email (one made from the phone
     * number) and without a place; none of them uses points.
     */
    @Test
    public void aRedemptionNeedsTheBalanceARealEmailAndAPlace() throws Exception {
        RewardScreens.offerCoupon("RULES300", "Rules shop", 300, 100);
        JSONObject rich = Device.newUser("Rita Rich");
        RewardScreens.award(rich, 200, 90, "Small prize");
        assertEquals("You do not have enough points to redeem this coupon", redeem(rich, "Oslo").getString("reason"));

        RewardScreens.award(rich, 200, 90, "Second prize");
        assertEquals("Please turn on your device location to redeem", redeem(rich, "").getString("reason"));
        String digits = "9" + String.format("%09d", System.nanoTime() % 1_000_000_000L);
        JSONObject phoneMail = Device.newUser("Pal Phone", new JSONObject().put("phone", "+91 " + digits)
                .put("email", "91" + digits + "@selmeren.example"));
        RewardScreens.award(phoneMail, 400, 90, "Prize");
        assertTrue(redeem(phoneMail, "Oslo").getString("reason").startsWith("Please update your email"));
        assertEquals("400", balance(rich));

        assertEquals("success", redeem(rich, "Oslo").getString("status"));
        assertEquals("100", balance(rich));
    }

    /**
     * Expired points leave the balance and show in the history as expired; a redemption uses the
     * points that expire first.
     */
    @Test
    public void pointsExpireAndTheSoonestExpiringAreUsedFirst() throws Exception {
        RewardScreens.offerCoupon("RULES100", "Small shop", 100, 50);
        JSONObject user = Device.newUser("Erik Expiry");
        RewardScreens.award(user, 70, 0, "Old prize");
        RewardScreens.award(user, 100, 30, "Later prize");
        RewardScreens.award(user, 60, 3, "Soon prize");
        assertEquals("160", balance(user));
        JSONObject history = RewardScreens.call("/snais/referral/getPointsTransaction", new JSONObject()
                .put("userID", Device.id(user)).put("fromDate", 0).put("toDate", System.currentTimeMillis() + 1000));
        JSONObject expired = history.getJSONArray("rewardExpiration_Details").getJSONObject(0);
        assertEquals(70, expired.getLong("expiredPoints"));

        assertEquals("success", redeem(user, "Bergen", "RULES100", 100).getString("status"));
        JSONArray credits = RewardScreens.program().getJSONArray("credits");
        for (int i = 0; i < credits.length(); i++) {
            JSONObject credit = credits.getJSONObject(i);
            if (credit.getLong("userID") == Device.id(user) && credit.getString("remarks").equals("Soon prize")) {
                assertEquals("the soonest expiring are used up first", 0, credit.getLong("remaining"));
            } else if (credit.getLong("userID") == Device.id(user) && credit.getString("remarks").equals("Later prize")) {
                assertEquals(60, credit.getLong("remaining"));
            }
        }
    }

    /** One application a day for the lucky draw; a drawn winner gets the prize and is listed. */
    @Test
    public void theLuckyDrawTakesOneApplicationADayAndPaysItsWinner() throws Exception {
        JSONObject user = Device.newUser("Lykke Lucky");
        JSONObject apply = new JSONObject().put("userID", Device.id(user));
        assertEquals("success", RewardScreens.call("/snais/referral/winnerOfTheDayApply", apply).getString("status"));
        assertEquals("fail", RewardScreens.call("/snais/referral/winnerOfTheDayApply", apply).getString("status"));
        TestHost.testPost("/_test/rewards/drawWinners", new JSONObject());
        JSONObject list = RewardScreens.call("/snais/referral/winnerOfTheDayList", apply);
        assertTrue(list.toString(), list.getJSONArray("winnerList").toString().contains("Lykke Lucky"));
        assertEquals("500", balance(user));
    }

    /**
     * No rank without payment: a transaction that is pending, failed, or answered for another
     * amount sets none; a paid one sets it once.
     */
    @Test
    public void aFailedOrUnpaidTransactionSetsNoRank() throws Exception {
        JSONObject user = Device.newUser("Fredrik Failed");
        JSONObject pending = createTransaction(user, 3);
        assertEquals("The payment is not complete", rank(user, pending).getString("reason"));

        JSONObject failed = createTransaction(user, 2);
        assertEquals("TXN_FAILURE", gatewayAnswer(failed, "TXN_FAILURE", failed.getString("amount")));
        assertEquals("The payment is not complete", rank(user, failed).getString("reason"));

        JSONObject underpaid = createTransaction(user, 1);
        assertEquals("a paid answer for another amount is no payment", "TXN_FAILURE",
                gatewayAnswer(underpaid, "TXN_SUCCESS", "1.00"));
        assertEquals("fail", rank(user, underpaid).getString("status"));
        assertEquals(0, RewardScreens.ranksOf(user).length());
    }

    /**
     * A paid answer (the test's own gateway) runs the app's Paytm path, and the server, which can't
     * confirm the payment with the gateway, refuses it: A features a public group A runs, from the
     * premium screen's group list; the app posts TXN_SUCCESS, the transaction fails, the app says
     * the request failed, and no rank is set, not even when asked for directly.
     */
    @Test
    public void aPostedPaidAnswerIsRefusedAndSetsNoRank() throws Exception {
        JSONObject a = Device.newUser("Pia Paid");
        long groupId = RewardScreens.call("/snais/group/create", new JSONObject().put("name", "Pia's Bakery")
                .put("description", "Fresh bread").put("creatorUserID", Device.id(a)).put("privateGroup", false))
                .getJSONObject("data").getLong("groupID");
        PaidGateway.payOrders(true);
        Device.signIn(a);
        MainActivity home = Device.openHome();
        RewardScreens.drawerItem(home, R.id.itemPremiumFeature);
        FeatureActivity premium = Device.follow(home, FeatureActivity.class);
        premium.onBackPressed();
        Screens.tap(premium.findViewById(R.id.group));
        DisplayGroupActivity groups = Device.follow(premium, DisplayGroupActivity.class);
        RecyclerView list = groups.findViewById(R.id.grouprecyclerview);
        Device.until(() -> Device.count(list) == 1);
        assertTrue(Device.texts(Device.row(list, 0)).contains("Pia's Bakery"));
        Screens.tap(Device.row(list, 0).findViewById(R.id.btnSubscribe));
        PaymentProcedureActivity plans = Device.followForResult(groups, PaymentProcedureActivity.class);
        assertEquals("Feature Your Group in top 10", RewardScreens.text(plans, R.id.tvFeatureTen));
        Screens.tap(plans.findViewById(R.id.Top10));
        Device.until(() -> Device.dialogTexts().contains("Your request failed, Please try again"));

        JSONObject refused = RewardScreens.transactionsOf(a).getJSONObject(0);
        assertEquals("TXN_FAILURE", refused.getString("status"));
        assertEquals("The payment could not be confirmed with the gateway", refused.getString("responseMessage"));
        assertEquals("The payment is not complete", RewardScreens.call("/snais/group/setGroupRank",
                new JSONObject().put("userID", Device.id(a)).put("groupID", groupId).put("transactionTypeID", 1)
                        .put("transactionID", refused.getLong("transactionID"))).getString("reason"));
        assertEquals(0, RewardScreens.ranksOf(a).length());
    }

    private static JSONObject redeem(JSONObject user, String place) throws Exception {
        return redeem(user, place, "RULES300", 300);
    }

    /** A redemption as GetAvailableCouponsType sends it. */
    private static JSONObject redeem(JSONObject user, String place, String couponType, int points) throws Exception {
        return RewardScreens.call("/snais/referral/redeem", new JSONObject().put("pointsToRedeem", points)
                .put("couponType", couponType).put("fromUserID", Device.id(user)).put("deviceID", "device-test").put("place", place));
    }

    private static String balance(JSONObject user) throws Exception {
        return RewardScreens.call("/snais/referral/getBalancedPointsNew", new JSONObject().put("userID", Device.id(user)).put("rewardTypeID", 12))
                .getJSONArray("data").getJSONObject(0).getString("PointBalanace");
    }

    /** A transaction as MainActivity.getParamsFromAPI asks for it (the profile's own). */
    private static JSONObject createTransaction(JSONObject user, int plan) throws Exception {
        return RewardScreens.call("/snais/transaction/create", new JSONObject().put("userID", Device.id(user))
                .put("transactionTypeID", plan).put("groupID", 0).put("ppuserID", Device.id(user))).getJSONObject("data");
    }

    /** Posts a gateway answer as MainActivity.updateTransactionApi forwards it; returns the status the server then gives. */
    private static String gatewayAnswer(JSONObject transaction, String status, String amount) throws Exception {
        String form = "MID=" + transaction.getString("mid") + "&ORDERID=" + transaction.getString("orderID")
                + "&TXNAMOUNT=" + amount + "&STATUS=" + status + "&RESPCODE=01&RESPMSG=test";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestHost.server() + "/snais/transaction/update").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return RewardScreens.call("/snais/transaction/getTransactionStatus", new JSONObject()
                .put("transactionID", transaction.getLong("transactionID"))).getJSONObject("data").getString("status");
    }

    /** The ranking request MainActivity sends after a paid status. */
    private static JSONObject rank(JSONObject user, JSONObject transaction) throws Exception {
        return RewardScreens.call("/snais/user/setPublicProfileRank", new JSONObject().put("userID", Device.id(user))
                .put("groupID", 0).put("transactionTypeID", transaction.getInt("transactionTypeID"))
                .put("transactionID", transaction.getLong("transactionID")));
    }
}
