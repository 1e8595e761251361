/*
 * Receives push messages and new registration tokens from Firebase Cloud Messaging. A message's
 * notification body is only logged. The message value from its data payload is passed to
 * UtilService as the MSG extra. A new token is saved as the account uid in preferences and, when
 * the account mail is non-empty, passed with that mail to UserInfoCloud.saveUserInfo.
 */
package org.dalteza.android.phone2.receiver;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.dalteza.android.phone2.activity.Settings;
import org.dalteza.android.phone2.util.UserInfoCloud;
import org.dalteza.android.phone2.service.UtilService;

import timber.log.Timber;

/**
 * [POINT] PUSH通知受信を担う START_POINT
 */
public final class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * called when P.U.S.H notification was received.
     */
		
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        if (notification != null) {
            Timber.d("@@@MyFirebaseService:onMessageReceived: notification: " + notification.getBody());
        }

        Map<String, String> data=remoteMessage.getData();

        if (data!=null) {
            Timber.d("@@@MyFirebaseService:onMessageReceived");
            // String.valueOf turns a missing message key into the text "null". UtilService is
            // still started and receives that string.
            String message=String.valueOf(data.get("message"));
            Timber.d("@@@MyFirebaseService:onMessageReceived: data: " + message);

            //通知メッセージによる動作実行
            startUtilService(message);
        }
    }

    /**
     * トークン生成時にトークンを保存し、メールアドレスが設定されていればクラウドへ送信する
     */

    @Override
    public void onNewToken(String token) {
        Timber.d( "[SERVICE] Token = " + token);

        Settings.Prefs prefs=Settings.Prefs;
        // The token is stored as the account uid, and the stored value read back from preferences,
        // not the token argument, is what gets sent below.
        prefs.setAccountUid(getApplicationContext(), token);

        Timber.d(String.valueOf(prefs.getAccountUid(getApplicationContext())));

        String mail= prefs.getAccountMail(getApplicationContext());
        // With an empty mail, the token is kept only in preferences.
        if (!mail.equals("")) {
            UserInfoCloud.Companion.saveUserInfo(mail, prefs.getAccountUid(getApplicationContext()));
        }
    }

    private final void startUtilService(String message) {
        Intent intent=new Intent(getApplicationContext(), UtilService.class);
        Timber.d("@@@startProcess: message="+message);
        intent.putExtra("MSG", message);
        // The service is started through the application context, so the launch is not tied to
        // this service instance.
        getApplicationContext().startService(intent);
    }



}
