/*
 * Writes a user entry to the Firestore "users" collection, keyed by mail address, with a UserData
 * built from the uid. Everything is reached through the static Companion, which holds saveUserInfo
 * and one shared instance of each of three listeners. The write runs asynchronously, and its
 * completion, success or failure is only logged. The outer class keeps the collection name and log
 * tag as constants, with static getters that the companion methods call.
 */
package org.dalteza.android.phone2.util;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import unnamed.UserData;

public final class UserInfoCloud {

    private static final String usersCollection = "users";
    private static final String logTag = "AppUtil2";


    public static final String getUsersCollection() {
        return usersCollection;
    }


    public static final String getLogTag() {
        return logTag;
    }


    /**
     * This is the single shared instance; the marker constructor lets it be created here while the
     * no-argument constructor stays private.
     */
    public static final Companion Companion = new Companion(null);
    public static final class Companion {

        private Companion() {
            // private
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getUsersCollection() {
            return UserInfoCloud.getUsersCollection();
        }

        public final void saveUserInfo(String mail, String uid) {
            // Throws at once if mail or uid is null, before anything is logged or written.
            Intrinsics.checkNotNullParameter(mail, "mail");
            Intrinsics.checkNotNullParameter(uid, "uid");
            Log.d(UserInfoCloud.getLogTag(), "@@@sendUserInfoToCloud: mail=" + mail + ", uid=" + uid);

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            Intrinsics.checkNotNullExpressionValue(db, "FirebaseFirestore.getInstance()");

            UserData userData = new UserData(uid);
            // set replaces the whole document named by mail, so saving again for the same mail
            // overwrites the earlier data.
            db.collection(getUsersCollection()).document(mail).set(userData)
                    .addOnCompleteListener(SendCompleteListener.instance)
                    .addOnSuccessListener(SendSuccessListener.instance)
                    .addOnFailureListener(SendFailureListener.instance);
        }

        static final class SendCompleteListener implements OnCompleteListener<Void> {

            /**
             * The listeners hold no state, so one instance of each is reused for every save.
             */
            public static final SendCompleteListener instance = new SendCompleteListener();

            @Override
            public final void onComplete(Task<Void> task) {
                Intrinsics.checkNotNullParameter(task, "it");
                Log.d("TAG", "@@@sendUserInfoToCloud: Complete");
            }

            SendCompleteListener() {
            }
        }

        static final class SendSuccessListener implements OnSuccessListener<Void> {

            public static final SendSuccessListener instance = new SendSuccessListener();

            @Override
            public final void onSuccess(Void it) {
                Log.d(UserInfoCloud.getLogTag(), "@@@sendUserInfoToCloud: Success");
            }

            SendSuccessListener() {
            }
        }

        static final class SendFailureListener implements OnFailureListener {

            public static final SendFailureListener instance = new SendFailureListener();

            @Override
            public final void onFailure(Exception exception) {
                Intrinsics.checkNotNullParameter(exception, "it");
                // Only logs; the exception's details are not recorded, and saveUserInfo returns
                // nothing, so its caller is not told of the failure.
                Log.d(UserInfoCloud.getLogTag(), "@@@sendUserInfoToCloud: Fail");
            }

            SendFailureListener() {
            }
        }

    }

}
