// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn), a sign-in
// service. The sign-in intent (action ACTION_SIGN_IN) is answered by whoever picks the account
// (a test or a run): the result intent carries the picked account in the extras "id", "email" and
// "displayName". The account's ID token is the given ones as a URI query
// ("?id=..&email=..&displayName=..") that the Firebase Auth stand-in reads back.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The picked account, or an ApiException (CANCELED) when the result carries no account id. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        Uri.Builder idToken = new Uri.Builder();
        for (String key : new String[] {"id", "email", "displayName"}) {
            if (data.getStringExtra(key) != null) { idToken.appendQueryParameter(key, data.getStringExtra(key)); }
        }
        return Tasks.forResult(new GoogleSignInAccount(idToken.build().toString()));
    }
}
