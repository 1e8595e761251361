// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), a sign-in service: signing
// in with a Google credential makes the account in its ID token (see the Google Sign-In
// stand-in) the current user of this process.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Fails when the ID token names no account id. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Uri token = Uri.parse(credential.idToken == null ? "" : credential.idToken);
        if (token.getQueryParameter("id") == null) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed"));
        }
        currentUser = new FirebaseUser(token.getQueryParameter("email"));
        return Tasks.forResult(new AuthResult() {});
    }
}
