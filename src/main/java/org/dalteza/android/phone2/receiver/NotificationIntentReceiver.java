/*
 * Handles actions sent from notifications, including wearable replies. A reply to the phone action
 * is rebroadcast as a SEND intent. A reply to either talk action is translated on a worker thread
 * and shown as a talk notification. The remaining actions cancel all notifications, turn reply
 * handling on or off, or start MobileRunService.
 */
package org.dalteza.android.phone2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.core.app.RemoteInput;

import org.dalteza.android.phone2.MobileRunService;
import org.dalteza.android.phone2.activity.PhoneScreen;
import org.dalteza.android.phone2.activity.Settings;
import org.dalteza.android.phone2.util.AppUtil;
import org.dalteza.android.phone2.util.TranslateTask;

/**
 * broad castを受け、各BCを実行する broadcast receiverである。
 */
public class NotificationIntentReceiver extends BroadcastReceiver {

    /**
     * Starts true for each new receiver object and is changed only by the enable and disable
     * actions. It gates the two reply branches and nothing else.
     */
    private boolean enabled=true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle remoteInput;
        CharSequence reply;

        if (action.equals("org.dalteza.android.support.wearable.notifications2.ACTION_WEAR_PHONE")) {
            if (enabled) {
                // RemoteInput pulls the typed or spoken reply out of the intent. A null bundle
                // means the intent carried no reply, and nothing is sent.
                remoteInput = RemoteInput.getResultsFromIntent(intent);
                if (remoteInput != null) {
                    reply = remoteInput.getCharSequence("org.dalteza.android.preview.support.wearable.notifications2.REPLY");
                    broadcastReply(context, reply.toString());

                }
            }
        }
        else if (action.equals("org.dalteza.android.support.wearable.notifications2.ACTION_WEAR_TALK_LEFT") ||
                 action.equals("org.dalteza.android.support.wearable.notifications2.ACTION_WEAR_TALK_RIGHT")   ) {

            if (enabled) {
                remoteInput = RemoteInput.getResultsFromIntent(intent);
                if (remoteInput != null) {
                    reply = remoteInput.getCharSequence("org.dalteza.android.preview.support.wearable.notifications2.REPLY");

                    // The translation waits on the network, so it runs off the main thread and the
                    // broadcast stays alive until it is done.
                    final String text = reply.toString();
                    // The PendingResult must be finished exactly once, and the worker does this
                    // right after sendReply returns.
                    final PendingResult pending = goAsync();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // text and action are captured as final values, so the worker uses
                            // this broadcast's reply and action.
                            sendReply(context, text, action);
                            pending.finish();
                        }
                    }).start();
                }
            }
        }
        else if (action.equals("org.dalteza.android.phone2.talk.CALLQUIT")) {

            AppUtil.cancelAllNotifications(context);

        }
        else if(action.equals("org.dalteza.android.support.wearable.notifications2.ACTION_ENABLE_MESSAGES")) {
            enabled=true;
        }
        else if (action.equals("org.dalteza.android.support.wearable.notifications2.ACTION_DISABLE_MESSAGES")) {
            enabled=false;
        }
        else if(action.equals("org.dalteza.android.support.wearable.notifications2.ACTION_WEAR_SETTINGS")) {
            Intent serviceIntent = new Intent(context, MobileRunService.class);
            context.startService(serviceIntent);
        }
    }
    private void sendReply(Context context, String reply, String option){

        // Relaxes the StrictMode thread policy for this thread before the translation runs on it.
        // onReceive hands this to a worker thread.
        StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        TranslateTask translateTask=new TranslateTask(context);

        Settings.Prefs prefs=Settings.Prefs;

        String myLanguage = prefs.getMyLang(context, false);
        String otherLanguage  = prefs.getToLang(context, false);
        // Translation is skipped when both language settings are equal, and the reply is shown as
        // it was entered.
        if (!myLanguage.equals(otherLanguage)) {
            // LEFT translates from the user's language to the other language. RIGHT, the only
            // other action that reaches this method, translates the other way. Example: with my
            // language "ja" and other language "en", LEFT translates ja to en and passes "en" with
            // the result, while RIGHT translates en to ja and passes "ja".
            if (option.equals("org.dalteza.android.support.wearable.notifications2.ACTION_WEAR_TALK_LEFT")) {
                reply=translateTask.translate(reply, myLanguage, otherLanguage);
            }
            else {
                reply=translateTask.translate(reply, otherLanguage, myLanguage);
            }
        }
        //+ 結果表示処理
        if (option.equals("org.dalteza.android.support.wearable.notifications2.ACTION_WEAR_TALK_LEFT")) {
                // Both branches pass the pair as "my,other" and the same id 101, and they differ
                // only in which language accompanies the reply.
                AppUtil.notifyTalk(
                    context, myLanguage+","+otherLanguage, reply,
                    otherLanguage, 101, PhoneScreen.Companion.isAloneMode()
                );

        } else {
              AppUtil.notifyTalk(
                  context, myLanguage+","+otherLanguage, reply,
                  myLanguage, 101, PhoneScreen.Companion.isAloneMode()
              );
        }
    }

    /**
     * Forwards the reply text unchanged in the data extra of a SEND broadcast, with fromApp set to
     * true.
     */
    private void broadcastReply(Context context, String reply){
        Intent replyIntent = new Intent();
        replyIntent.setAction("org.dalteza.android.phone2.sw_client.SEND");
        replyIntent.putExtra("data", reply);
        replyIntent.putExtra("fromApp", true);
        context.sendBroadcast(replyIntent);
    }

}
