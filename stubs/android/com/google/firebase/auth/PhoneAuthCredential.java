/* Stand-in for com.google.firebase:firebase-auth (not served by any registry): a phone credential,
 * the verification id of an SMS session paired with the code the user typed. */
package com.google.firebase.auth;

/**
 * Verification id and SMS code, made by PhoneAuthProvider.getCredential.
 */
public class PhoneAuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }

    String getSmsCode() {
        return smsCode;
    }
}
