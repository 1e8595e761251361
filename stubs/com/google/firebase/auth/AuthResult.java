// Stand-in for the result of a Firebase Auth sign-in (com.google.firebase.auth.AuthResult).
package com.google.firebase.auth;

public interface AuthResult {
}
