/*
 * IntentService that ignores the contents of each intent it handles and, on its worker thread,
 * sends the stored pair of languages through AppUtil.notifyTalk.
 */
package org.dalteza.android.phone2.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.dalteza.android.phone2.R;
import org.dalteza.android.phone2.activity.Settings;
import org.dalteza.android.phone2.util.AppUtil;

public class WearUtilService extends IntentService {

    public WearUtilService() {
        super("WearUtilService");
    }

    private void sendWearSettings() {
        final Context context = getApplicationContext();
        final Settings.Prefs prefs = Settings.Prefs;
        prefs.getMyLang(context, false);
        prefs.getToLang(context, false);

        // The payload joins the two language settings with a comma, for example "A,B", and is sent
        // with the buttonAlone label, "extUrl" and code 101.
        AppUtil.notifyTalk(getApplicationContext(), prefs.getMyLang(context, false) + "," + prefs.getToLang(context, false), getApplicationContext().getString(R.string.buttonAlone), "extUrl", 101, true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendWearSettings();
    }
}
