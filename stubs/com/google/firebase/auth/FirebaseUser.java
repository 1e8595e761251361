// Stand-in for a signed-in Firebase Auth user (com.google.firebase.auth.FirebaseUser).
package com.google.firebase.auth;

public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
