/* Stand-in for com.google.firebase:firebase-auth (not served by any registry): the error a sign-in
 * or verification reports for a malformed credential or phone number. */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Thrown (through a Task or a callback) when a credential or phone number is malformed.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
