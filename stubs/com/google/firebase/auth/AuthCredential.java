// Stand-in for a Firebase Auth credential (com.google.firebase.auth.AuthCredential).
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
