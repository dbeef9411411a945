// Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth): an
// in-memory account of the stand-in FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    String email;
    String password;
    private String displayName;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // A request built without setDisplayName clears the name here, unlike Firebase, which
        // leaves fields that were not set unchanged.
        displayName = request.displayName;
        return Tasks.forResult(null);
    }

    /** Succeeds only for this user's email with the right password. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        if (!credential.email.equalsIgnoreCase(email)) {
            return Tasks.forException(new Exception("The supplied credentials do not correspond to the previously signed in user."));
        }
        if (!credential.password.equals(password)) {
            return Tasks.forException(new Exception(FirebaseAuth.WRONG_PASSWORD));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String newPassword) {
        String error = FirebaseAuth.checkPassword(newPassword);
        if (error != null) return Tasks.forException(new Exception(error));
        // No recent sign-in is demanded, unlike Firebase.
        password = newPassword;
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(String newEmail) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String error = auth.checkEmail(newEmail, this);
        if (error != null) return Tasks.forException(new Exception(error));
        auth.changeEmail(this, newEmail);
        return Tasks.forResult(null);
    }
}
