// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no public
// registry serves: accounts are kept in memory for the life of the process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, FirebaseUser> accounts = new HashMap<>(); // keyed by lower-case email
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String error = checkEmail(email, null);
        if (error == null) error = checkPassword(password);
        // Failures here are plain Exception objects carrying Firebase's message text, unlike
        // Firebase, which fails with FirebaseAuthException subclasses that callers can tell apart
        // by type or error code.
        if (error != null) return Tasks.forException(new Exception(error));
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, password);
        accounts.put(email.toLowerCase(), user);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email.toLowerCase());
        if (user == null) return Tasks.forException(new Exception(NO_USER));
        if (!user.password.equals(password)) return Tasks.forException(new Exception(WRONG_PASSWORD));
        return signIn(user);
    }

    /** No mail can be sent here: succeeds for a registered address, fails for an unknown one. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email.toLowerCase())) return Tasks.forException(new Exception(NO_USER));
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
        notifyListeners(new ArrayList<>(listeners));
    }

    /** Like Firebase: the listener is told the current state once, then on each sign-in or out. */
    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        List<AuthStateListener> one = new ArrayList<>();
        one.add(listener);
        notifyListeners(one);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        notifyListeners(new ArrayList<>(listeners));
        // The returned Task is already complete, unlike Firebase, where it completes only after
        // the server answers.
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }

    private void notifyListeners(final List<AuthStateListener> targets) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : targets) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    static final String NO_USER = "There is no user record corresponding to this identifier. The user may have been deleted.";
    static final String WRONG_PASSWORD = "The password is invalid or the user does not have a password.";

    /** Returns why the email cannot be given to {@code owner} (null: a new account), or null if it can. */
    synchronized String checkEmail(String email, FirebaseUser owner) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "The email address is badly formatted.";
        FirebaseUser holder = accounts.get(email.toLowerCase());
        if (holder != null && holder != owner) return "The email address is already in use by another account.";
        return null;
    }

    static String checkPassword(String password) {
        if (password.length() < 6) return "The given password is invalid. [ Password should be at least 6 characters ]";
        return null;
    }

    synchronized void changeEmail(FirebaseUser user, String email) {
        accounts.remove(user.email.toLowerCase());
        user.email = email;
        accounts.put(email.toLowerCase(), user);
    }
}
