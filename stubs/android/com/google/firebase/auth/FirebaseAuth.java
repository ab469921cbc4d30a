/* Stand-in for com.google.firebase:firebase-auth (not served by any registry). Google's sign-in
 * service is not rebuilt here: signing in answers the way a client that cannot reach the service
 * would, with a failed Task, and never with a signed-in user. */
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * Entry point of the sign-in client (one per process).
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Signs in with a phone credential. A credential without a verification id or code is rejected
     * as invalid; any other one fails because the sign-in service is not available here.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (credential == null || TextUtils.isEmpty(credential.getVerificationId())
                || TextUtils.isEmpty(credential.getSmsCode())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The credential has no verification id or no code."));
        }
        return Tasks.forException(new FirebaseException(
                "Phone sign-in is not available here: the sign-in service is not reachable."));
    }
}
