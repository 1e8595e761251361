package org.dalteza.android.phone2.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Starts PhoneScreen when the intent carries data, otherwise the splash TopScreen
 * or the tutorial.
 */
public final class MainActivity extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // When the launching intent carries a data URI, its string form goes to PhoneScreen as
        // "TO" with TYPE 1 and fromApp true, so the call is placed.
        if (intent.getDataString() != null) {
            String phone = intent.getDataString();
            Intent i2Phone = new Intent(this, PhoneScreen.class);
            i2Phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i2Phone.putExtra("TYPE", 1);
            i2Phone.putExtra("TO", phone);
            i2Phone.putExtra("fromApp", true);
            this.startActivity(i2Phone);
            this.finish();
        } else {
            boolean isTutShown = Settings.Prefs.isTutorialShown(this);
            Intent i;
            // The tutorial opens until isTutorialShown returns true. After that, launches open the
            // splash TopScreen, which goes on to AboutRunError.
            if (isTutShown) {
                i = new Intent(this, TopScreen.class);
            } else {
                i = new Intent(this, TutorialActivity.class);
            }
            startAndFinish(i);
        }

    }


    /**
     * Finishing keeps this dispatcher off the back stack, so Back from the started screen does not
     * return here.
     */
    private final void startAndFinish(Intent intent) {
        startActivity(intent);
        finish();
    }


}
