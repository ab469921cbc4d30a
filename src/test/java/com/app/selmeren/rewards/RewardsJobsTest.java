package com.app.selmeren.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.login.Screens;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.FeatureActivity;
import com.app.selmeren.activities.FragmentHostActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.PaymentHistoryActivity;
import com.app.selmeren.activities.PaymentProcedureActivity;
import com.app.selmeren.activities.REFERRAL.GetAvailableCouponsType;
import com.app.selmeren.activities.REFERRAL.RedeemedHistory;
import com.app.selmeren.activities.REFERRAL.ReferralPointsDetails;
import com.app.selmeren.activities.REFERRAL.ShowWinnersList;
import com.app.selmeren.activities.RewardsProgramMonthWinnerWebviewActivity;
import com.app.selmeren.albums.Device;
import com.app.selmeren.constants.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The rewards jobs, each run as its user would from the home screen's drawer, against the
 * server: the rewards program, the points, coupons, featuring with payment, the support chat and
 * the program's web pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestHost.RecordingJobScheduler.class, DeviceLocation.class, PaidGateway.class})
public class RewardsJobsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        PaidGateway.payOrders(false);
    }

    /**
     * Rewards program: B joins with A's referral code; A opens Reward Program from the drawer and
     * sees the balance, the referral code and A leading the leaderboard.
     */
    @Test
    public void rewardsScreenShowsBalanceReferralCodeAndLeaders() throws Exception {
        JSONObject a = Device.newUser("Astrid Referrer");
        Device.newUser("Bodil Friend", new JSONObject().put("referedByUserCode", a.getString("referralCode")));
        RewardScreens.award(a, 5000, 90, "Welcome gift");
        Device.signIn(a);
        MainActivity home = Device.openHome();
        FragmentHostActivity rewards = RewardScreens.openRewards(home);

        assertEquals(a.getString("referralCode"), RewardScreens.text(rewards, R.id.txtMyReferalCodeIs));
        assertEquals("5100 points", RewardScreens.text(rewards, R.id.txtPointsAvailable));
        RecyclerView leaders = rewards.findViewById(R.id.rvLeadorsBook);
        Device.until(() -> Device.count(leaders) > 0);
        List<String> first = Device.texts(Device.row(leaders, 0));
        assertTrue(first.toString(), first.contains("Astrid Referrer") && first.contains("5100"));
    }

    /**
     * Lucky winner: A taps the Lucky Winner tile of the rewards screen and applies for the day's
     * draw; once A is drawn, the tile's winners list shows A with the prize.
     */
    @Test
    public void theLuckyWinnerTileTakesAnApplicationAndListsTheWinners() throws Exception {
        JSONObject a = Device.newUser("Lise Lucky");
        Device.signIn(a);
        FragmentHostActivity rewards = RewardScreens.openRewards(Device.openHome());
        RecyclerView tiles = rewards.findViewById(R.id.recyclerViewRewardTypeSection);
        Screens.tap(Device.row(tiles, rowOf(tiles, "Winner")));
        Dialog lucky = Device.shownDialog();
        assertEquals("Lucky Winner", ((TextView) lucky.findViewById(R.id.txtDialogTitle)).getText().toString());
        Screens.tap(lucky.findViewById(R.id.imgBtnInDialog));
        Device.until(() -> Device.dialogTexts().contains(Device.context().getString(R.string.apply_for_lucky_winner)));
        Device.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        TestHost.testPost("/_test/rewards/drawWinners", new JSONObject());
        Screens.tap(lucky.findViewById(R.id.btnWinnerList));
        ShowWinnersList winners = Device.follow(rewards, ShowWinnersList.class);
        RecyclerView list = winners.findViewById(R.id.recycler_viewWinnerList);
        Device.until(() -> Device.count(list) > 0);
        List<String> row = Device.texts(Device.row(list, rowOf(list, "Lise Lucky")));
        assertTrue(row.toString(), row.contains("500"));
    }

    /**
     * Points: the drawer's points button lists A's points history (the referral and a gift); the
     * rewards screen's expiring points open the points that expire within ten days.
     */
    @Test
    public void pointsHistoryAndExpiringPointsShow() throws Exception {
        JSONObject a = Device.newUser("Agnes Points");
        Device.newUser("Frode Joined", new JSONObject().put("referedByUserCode", a.getString("referralCode")));
        RewardScreens.award(a, 30, 5, "Quiz prize");
        Device.signIn(a);
        MainActivity home = Device.openHome();
        ReferralPointsDetails history = openPointsHistory(home);
        RecyclerView rows = history.findViewById(R.id.recyclerViewRewardDetails);
        Device.until(() -> Device.count(rows) == 2);
        String shown = Device.rows(rows).toString();
        assertTrue(shown, shown.contains("REFERAL DONE BY Frode Joined") && shown.contains(" + 100"));
        assertTrue(shown, shown.contains("Quiz prize") && shown.contains(" + 30"));

        FragmentHostActivity rewards = RewardScreens.openRewards(home);
        assertEquals("30", RewardScreens.text(rewards, R.id.txtPointsExpiringInNext_10Days));
        Screens.tap(rewards.findViewById(R.id.layoutPointsExpiring));
        ReferralPointsDetails expiring = Device.follow(rewards, ReferralPointsDetails.class);
        RecyclerView expiringRows = expiring.findViewById(R.id.recyclerViewRewardDetails);
        Device.until(() -> Device.count(expiringRows) == 1);
        List<String> row = Device.texts(Device.row(expiringRows, 0));
        assertTrue(row.toString(), row.contains("Quiz prize") && row.contains(" - 30") && row.toString().contains("Expiring on"));
    }

    /** Opens the points history with the drawer's points button. */
    private static ReferralPointsDetails openPointsHistory(MainActivity home) {
        ((androidx.drawerlayout.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START);
        Screens.tap(((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.navigation_view))
                .getHeaderView(0).findViewById(R.id.layoutBtnCheckRewardPointsDetails));
        return Device.follow(home, ReferralPointsDetails.class);
    }

    /** Points history opened offline shows the error page; Retry, back online, shows the points. */
    @Test
    public void retryAfterAFailedPointsRequestShowsThePoints() throws Exception {
        JSONObject a = Device.newUser("Rita Retry");
        RewardScreens.award(a, 30, 5, "Quiz prize");
        Device.signIn(a);
        MainActivity home = Device.openHome();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ReferralPointsDetails history = openPointsHistory(home);
        Device.idle(300);
        assertEquals(android.view.View.VISIBLE, history.findViewById(R.id.layoutErrorFetching).getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        Screens.tap(history.findViewById(R.id.btnRetry));
        RecyclerView rows = history.findViewById(R.id.recyclerViewRewardDetails);
        Device.until(() -> Device.count(rows) == 1);
        assertEquals(android.view.View.GONE, history.findViewById(R.id.layoutErrorFetching).getVisibility());
        assertEquals(android.view.View.VISIBLE, history.findViewById(R.id.layoutRewardPoints).getVisibility());
    }

    /**
     * Coupons: with 600 points A redeems a 500-point coupon from the rewards screen (the app
     * checks the app is current and takes the device's location); a 1000-point coupon is then
     * refused for the balance; the redeemed one shows as Pending in the redeem history.
     */
    @Test
    public void aCouponIsRedeemedWhenTheBalanceAllowsAndItsStatusShows() throws Exception {
        RewardScreens.offerCoupon("AMAZON500", "Amazon", 500, 250);
        RewardScreens.offerCoupon("FLIPKART1000", "Flipkart", 1000, 500);
        JSONObject a = Device.newUser("Arvid Redeemer");
        RewardScreens.award(a, 600, 90, "Contest prize");
        Device.signIn(a);
        RewardScreens.deviceAt(59.91, 10.75);
        FragmentHostActivity rewards = RewardScreens.openRewards(Device.openHome());
        assertEquals("600 points", RewardScreens.text(rewards, R.id.txtPointsAvailable));

        Screens.tap(rewards.findViewById(R.id.cardViewBtnRedeemNow));
        GetAvailableCouponsType coupons = Device.followForResult(rewards, GetAvailableCouponsType.class);
        RecyclerView list = coupons.findViewById(R.id.recyclerViewAvailableCouponsType);
        Device.until(() -> Device.count(list) >= 2);
        int amazon = rowOf(list, "Amazon");
        Screens.tap(Device.row(list, amazon));
        Device.idle(100);
        Screens.tap(Device.row(list, amazon).findViewById(R.id.btnRedeem));
        Device.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Device.until(() -> Device.dialogTexts().toString().contains("is received"));
        assertTrue(Device.dialogTexts().toString(), Device.dialogTexts().toString().contains("Amazon"));
        Screens.tap(Device.shownDialog().findViewById(R.id.txtOK));
        assertEquals("100 points", RewardScreens.text(coupons, R.id.referralBalancedPoints));
        JSONArray redemptions = RewardScreens.program().getJSONArray("redemptions");
        JSONObject redemption = redemptions.getJSONObject(redemptions.length() - 1);
        assertEquals(Device.id(a), redemption.getLong("userID"));
        assertEquals("Oslo", redemption.getString("place"));

        int flipkart = rowOf(list, "Flipkart");
        Screens.tap(Device.row(list, flipkart));
        Device.idle(100);
        Screens.tap(Device.row(list, flipkart).findViewById(R.id.btnRedeem));
        assertTrue(Device.dialogTexts().toString().contains(Device.context().getString(R.string.insufficientBalancedPoints)));
        Device.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(redemptions.length(), RewardScreens.program().getJSONArray("redemptions").length());

        Screens.tap(coupons.findViewById(R.id.txtRedeemHistory));
        RedeemedHistory status = Device.follow(coupons, RedeemedHistory.class);
        RecyclerView requests = status.findViewById(R.id.recyclerViewRedeemHistory);
        Device.until(() -> Device.count(requests) == 1);
        List<String> row = Device.texts(Device.row(requests, 0));
        assertTrue(row.toString(), row.contains("Amazon") && row.contains("Pending"));
    }

    /**
     * Featuring: from the drawer's premium item A features the profile in the top 50; the whole
     * Paytm path runs to the gateway stand-in, which answers unpaid; the app says the request
     * failed, no rank is set, and the payment history lists the attempt.
     */
    @Test
    public void featuringRunsThePaytmPathToAnUnpaidAnswer() throws Exception {
        JSONObject a = Device.newUser("Aslak Featured");
        Device.signIn(a);
        MainActivity home = Device.openHome();
        RewardScreens.drawerItem(home, R.id.itemPremiumFeature);
        FeatureActivity premium = Device.follow(home, FeatureActivity.class);
        premium.onBackPressed();
        Screens.tap(premium.findViewById(R.id.profile));
        PaymentProcedureActivity plans = Device.follow(premium, PaymentProcedureActivity.class);
        assertEquals("Feature Your Profile in top 50", RewardScreens.text(plans, R.id.tvFeatureFifty));
        Screens.tap(plans.findViewById(R.id.Top50));
        Device.until(() -> Device.dialogTexts().contains("Your request failed, Please try again"));

        JSONArray transactions = RewardScreens.transactionsOf(a);
        assertEquals(1, transactions.length());
        assertEquals("TXN_FAILURE", transactions.getJSONObject(0).getString("status"));
        assertEquals("100.00", transactions.getJSONObject(0).getString("amount"));
        assertEquals(0, RewardScreens.ranksOf(a).length());
        Device.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        Screens.tapMenuItem(premium, R.id.item_history);
        PaymentHistoryActivity payments = Device.follow(premium, PaymentHistoryActivity.class);
        RecyclerView rows = payments.findViewById(R.id.Paymenthistory);
        Device.until(() -> Device.count(rows) == 1);
        List<String> row = Device.texts(Device.row(rows, 0));
        assertTrue(row.toString(), row.contains("TXN_FAILURE") && row.contains("Feature profile in top 50"));
    }

    /** Support: the drawer's support item opens the chat with the support user the server names. */
    @Test
    public void theSupportItemOpensTheChatWithTheSupportUser() throws Exception {
        JSONObject support = Device.newUser("Selma Support");
        TestHost.testPost("/_test/support", new JSONObject().put("userID", Device.id(support)));
        JSONObject a = Device.newUser("Anders Asking");
        Device.signIn(a);
        MainActivity home = Device.openHome();
        RewardScreens.drawerItem(home, R.id.itemChatSupport);
        // Passes over the system's location request, which the home makes ten seconds after it opens.
        Intent chat = Screens.awaitStarted(home);
        assertEquals(ChatListActivity1.class.getName(), chat.getComponent().getClassName());
        assertEquals(-Device.id(support), chat.getLongExtra(Constants.GROUP_ID, 0));
        assertEquals("Selma Support", chat.getStringExtra(Constants.GROUP_NAME));
    }

    /** Web pages: the rewards screen's "know more" page loads from its own host, not the app's server. */
    @Test
    public void theRewardsPageLoadsFromItsOwnHost() throws Exception {
        JSONObject a = Device.newUser("Alma Reader");
        Device.signIn(a);
        FragmentHostActivity rewards = RewardScreens.openRewards(Device.openHome());
        Screens.tap(rewards.findViewById(R.id.cardKnowMore));
        RewardsProgramMonthWinnerWebviewActivity page = Device.follow(rewards, RewardsProgramMonthWinnerWebviewActivity.class);
        WebView web = page.findViewById(R.id.webviewRewardsProgramMonthWinnerWebviewActivity);
        assertEquals("https://web.airitapp.com/rewardViewMore", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    /** The first row with a text that holds {@code text}. */
    private static int rowOf(RecyclerView list, String text) {
        List<List<String>> rows = Device.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            for (String shown : rows.get(i)) {
                if (shown.contains(text)) {
                    return i;
                }
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }
}
