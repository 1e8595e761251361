/*
 * Started service that reads a "##"-separated MSG extra in onStart and uses its second field as a
 * code to choose an action. Three codes start PhoneScreen, each with its own type and with the
 * third field as FROMADDR. STA000 instead broadcasts the third field, with the first field as
 * LANG. Unknown codes and malformed messages are dropped without any action.
 */
package org.dalteza.android.phone2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.dalteza.android.phone2.activity.PhoneScreen;

import timber.log.Timber;

public class UtilService extends Service {

    /**
     * A type of -1 selects the broadcast path with an action-only intent. Any other type builds an
     * explicit PhoneScreen intent marked fromApp.
     */
    private void showMainScreen(final int type, final String msg, final String lang) {

        Timber.d("@@@showMainScreen type=" + type);

        final Intent intent;

        if (type != -1) {
            intent = new Intent(this, PhoneScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TYPE", type);
            intent.putExtra("fromApp", true);
        } else {
            intent = new Intent();
        }

        // A null msg is left out of the activity intent, but on the broadcast path MESSAGE is
        // always put, even when null.
        if (type != -1) {
            if (msg != null) {
                intent.putExtra("FROMADDR", msg);
            }
            startActivity(intent);
        } else {
            intent.setAction("org.dalteza.android.phone2.talk.MESSAGE");
            intent.putExtra("LANG", lang);
            intent.putExtra("MESSAGE", msg);
            sendBroadcast(intent);
        }
    }

    /**
     * Runs once for each start request, so each delivered MSG is handled on its own.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onStart(final Intent intent, final int startId) {
        try {

            super.onStart(intent, startId);

            final String message = intent.getStringExtra("MSG");

            Timber.d("@@@onStart000: message=" + message);

            // MSG must hold at least three "##"-separated fields. A missing extra or fewer fields
            // throws, and the catch below logs and drops the message.
            final String[] msgTmp = message.split("##");

            Timber.d("@@@onStart001: " + msgTmp[0] + " " + msgTmp[1] + " " + msgTmp[2]);


            // For example, "x##STA476##abc" splits into ["x", "STA476", "abc"] and opens
            // PhoneScreen with TYPE 2 and FROMADDR "abc".
            if (msgTmp[1].equals("STA476")) {
                Timber.d("@@@MSG_SEND");
                showMainScreen(2, msgTmp[2], null);
            } else if (msgTmp[1].equals("STA876")) {
                Timber.d("@@@MSG_REPLY");
                showMainScreen(0, msgTmp[2], null);
            } else if (msgTmp[1].equals("STA976")) {
                Timber.d("@@@MSG_QUIT");
                showMainScreen(3, msgTmp[2], null);
            } else if (msgTmp[1].equals("STA000")) {
                Timber.d("@@@MSG_TALK");
                // Only this branch uses the first field, passing it on as LANG.
                showMainScreen(-1, msgTmp[2], msgTmp[0]);
            } else {
                Timber.d("@@@MSG_OTHER");
                return;
            }

        } catch (final Exception ex) {
            Timber.w(ex, "@@@onStart: message dropped");
            return;
        }

    }

    /**
     * Left empty, so no setup runs before the first onStart.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it is used only by starting
        // it.
        return null;
    }
}
