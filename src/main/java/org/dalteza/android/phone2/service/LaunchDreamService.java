/*
 * Daydream service that, once its window is attached, turns itself non-interactive and fullscreen
 * and at once starts PhoneScreen with a fixed set of extras.
 */
package org.dalteza.android.phone2.service;

import android.content.Intent;
import android.service.dreams.DreamService;

import org.dalteza.android.phone2.R;
import org.dalteza.android.phone2.activity.PhoneScreen;

public class LaunchDreamService extends DreamService {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setInteractive(false);
        setFullscreen(true);
        startPhoneScreen();
    }

    private void startPhoneScreen() {
        Intent intent = new Intent(this, PhoneScreen.class);
        // NEW_TASK is required when starting an activity from a service context, and CLEAR_TOP
        // removes any activities stacked above an existing PhoneScreen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("TYPE", 100);
        intent.putExtra("FROM", getString(R.string.myOwn));
        intent.putExtra("isAlone", true);
        intent.putExtra("DAY", true);
        startActivity(intent);
    }
}
