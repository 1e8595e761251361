/*
 * Builds a broadcast PendingIntent for NotificationIntentReceiver that carries the action and the
 * string for resId as an extra. resId is also the request code, and FLAG_UPDATE_CURRENT updates
 * the extras of an existing matching PendingIntent.
 */
package org.dalteza.android.phone2.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.dalteza.android.phone2.receiver.NotificationIntentReceiver;

public class NotificationIntents {

    public static PendingIntent createPendingIntent(Context context, int resId, String action) {
        Intent intent = new Intent(action).setClass(context, NotificationIntentReceiver.class);
        intent.putExtra("org.dalteza.android.preview.support.wearable.notifications2.MESSAGE", context.getString(resId));

        return PendingIntent.getBroadcast(context, resId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
