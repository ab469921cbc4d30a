package com.app.selmeren.rewards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.FragmentHostActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.albums.Device;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rewards and featuring screens as a user reaches them from the home screen's drawer, the
 * operator's side of the program (points given, coupons offered, the support user), and the
 * device's place.
 */
final class RewardScreens {

    private RewardScreens() {
    }

    /** Taps an item of the home screen's drawer. */
    static void drawerItem(MainActivity home, int itemId) {
        com.app.selmeren.home.Home.tapInDrawer(home, itemId);
    }

    /** Opens the rewards program from the drawer and waits for the server's details. */
    static FragmentHostActivity openRewards(MainActivity home) {
        drawerItem(home, R.id.itemRewardProgram);
        FragmentHostActivity rewards = Device.follow(home, FragmentHostActivity.class);
        Device.until(() -> text(rewards, R.id.txtMyReferalCodeIs).length() > 0);
        Device.idle(200);
        return rewards;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The operator credits points that expire after the days given. */
    static void award(JSONObject user, long points, long expireDays, String remarks) throws Exception {
        TestHost.testPost("/_test/rewards/award", new JSONObject().put("userID", Device.id(user))
                .put("points", points).put("expireDays", expireDays).put("remarks", remarks));
    }

    /** The operator offers a coupon for points. */
    static void offerCoupon(String couponType, String vendor, int worthPoints, int price) throws Exception {
        TestHost.testPost("/_test/rewards/couponType", new JSONObject().put("couponType", couponType).put("vendorName", vendor)
                .put("vendorSite", "https://" + vendor.toLowerCase() + ".example").put("worthPoints", worthPoints).put("couponPrice", price));
    }

    /** The device's GPS is on, its location known and allowed to the app. */
    static void deviceAt(double latitude, double longitude) {
        Context context = Device.context();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The user's credits, redemptions... as the server keeps them. */
    static JSONObject program() throws Exception {
        return Device.serverState().getJSONObject("rewards");
    }

    /** The user's transactions on the server, oldest first. */
    static JSONArray transactionsOf(JSONObject user) throws Exception {
        JSONArray all = Device.serverState().getJSONObject("featuring").getJSONArray("transactions");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("userID") == Device.id(user)) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    /** The ranks given for the user on the server. */
    static JSONArray ranksOf(JSONObject user) throws Exception {
        JSONArray all = Device.serverState().getJSONObject("featuring").getJSONArray("ranks");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("userID") == Device.id(user)) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    /** A request as the app sends it, acting as the user's other device. */
    static JSONObject call(String path, JSONObject body) throws Exception {
        return TestHost.call(path, body);
    }
}
