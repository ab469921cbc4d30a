/* Stand-in for com.google.firebase:firebase-auth (not served by any registry): the result type of
 * a sign-in. The app only names it as the Task's type; this stand-in never produces one, since
 * signing in always fails here (see FirebaseAuth). */
package com.google.firebase.auth;

/**
 * Result of a successful sign-in. No member is read by the app.
 */
public interface AuthResult {
}
