package com.app.selmeren;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Google account, the host's part of Google sign-in (GUIDE §3): the account picker
 * answers the app's sign-in intent with the signed-in account, and the device's account service
 * ({@link ShadowGoogleAuthUtil}) hands out the OAuth token that the Drive client sends, one per
 * account, so that our server keeps each account's Drive apart.
 */
public final class GoogleAccount {

    public static final String GOOGLE = "com.google";

    private GoogleAccount() {
    }

    /**
     * The result the account picker gives back when the user picks {@code email}, a Google account
     * on the device (added to the AccountManager here, as signing in to it on the device does).
     */
    public static Intent signInResult(String email) throws Exception {
        addToDevice(email);
        JSONObject account = new JSONObject()
                .put("id", String.valueOf(Math.abs(email.hashCode())))
                .put("email", email)
                .put("displayName", email.substring(0, email.indexOf('@')))
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "obf-" + email)
                .put("grantedScopes", new JSONArray().put("https://www.googleapis.com/auth/drive.file").put("email"));
        return new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /** Adds the Google account to the device's accounts. */
    public static void addToDevice(String email) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, GOOGLE));
    }

    /** The token the device's account service gives the account. */
    public static String tokenOf(String accountName) {
        return "token-of-" + accountName;
    }

    /**
     * Google Play services' sign-out of the app's Google account: done at once (the device's
     * service would forget the app's signed-in account and report success).
     */
    @Implements(className = "com.google.android.gms.auth.api.signin.GoogleSignInClient", isInAndroidSdk = false)
    public static class ShadowGoogleSignInClient {

        @Implementation
        public Task<Void> signOut() {
            return Tasks.forResult(null);
        }
    }

    /** The device's account service: a token for a Google account on the device. */
    @Implements(GoogleAuthUtil.class)
    public static class ShadowGoogleAuthUtil {

        @Implementation
        public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
            for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE)) {
                if (account.name.equals(accountName)) {
                    return tokenOf(accountName);
                }
            }
            throw new GoogleAuthException("BadUsername");
        }

        @Implementation
        public static void clearToken(Context context, String token) {
            // Tokens here never expire: nothing to clear.
        }
    }

    /** Google Play services is installed and up to date on this device. */
    @Implements(className = "com.google.android.gms.common.GoogleApiAvailability", isInAndroidSdk = false)
    public static class PlayServicesInstalled {

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return com.google.android.gms.common.ConnectionResult.SUCCESS;
        }
    }
}
