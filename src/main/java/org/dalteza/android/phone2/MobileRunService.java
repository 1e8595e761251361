package org.dalteza.android.phone2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.dalteza.android.phone2.activity.Settings;

/**
 * Started by the settings action of the watch notification (NotificationIntentReceiver): opens
 * the Settings screen on the phone, then stops.
 */
public class MobileRunService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startActivity(new Intent(this, Settings.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
