// Stand-in for Firebase Authentication's AuthResult (com.google.firebase:firebase-auth): the
// result type of a successful sign-in; the project reads nothing from it.
package com.google.firebase.auth;

/**
 * Empty here, while Firebase's AuthResult also offers getUser().
 */
public interface AuthResult {
}
