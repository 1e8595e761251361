/*
 * Reacts to media-button broadcasts: each release of the play key opens PhoneScreen and the next
 * one kills the app's background processes, alternating between the two. The alternation is kept
 * in a static field, so it carries over between receiver instances but resets whenever the process
 * restarts.
 */
package org.dalteza.android.phone2.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.dalteza.android.phone2.R;

public class RemoteControlReceiver extends BroadcastReceiver {

    /**
     * Starts true, so the first play press after process start opens the screen.
     */
    private static boolean showPhoneScreenNext = true;

    private void killAppProcesses(Context pContext) {
        ActivityManager am = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses("org.dalteza.android.phone2");
    }

    private void openPhoneScreen(Context pContext) {
        Intent newIntent = new Intent( pContext.getApplicationContext(), PhoneScreen.class );
        // NEW_TASK is required because the activity is started from a receiver context rather than
        // an activity; CLEAR_TOP brings back an existing PhoneScreen in that task instead of
        // stacking another.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.putExtra("TYPE", 100);
        newIntent.putExtra("FROM", pContext.getString(R.string.myOwn));
        newIntent.putExtra("isAlone", true);
        pContext.startActivity( newIntent );
    }

    @Override
    public void onReceive(Context pContext, Intent pEvent) {

        if (! Intent.ACTION_MEDIA_BUTTON.equals(pEvent.getAction())) return;
    
        KeyEvent event = pEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key-up event counts, so a single press, which sends both down and up, toggles
        // the state once.
        boolean isActionUp = event.getAction() == KeyEvent.ACTION_UP;
        int keyCode = event.getKeyCode();
        
        // The play key alternately opens the phone screen and kills the app's background processes
        if (KeyEvent.KEYCODE_MEDIA_PLAY == keyCode && isActionUp) {
            if (showPhoneScreenNext) {
                openPhoneScreen(pContext);
            }
            else {
                killAppProcesses(pContext);
            }
            // Flipped after either branch, so the next qualifying press takes the other action.
            showPhoneScreenNext = !showPhoneScreenNext;
        }

    }
}
