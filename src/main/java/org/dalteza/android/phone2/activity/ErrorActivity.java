/*
 * Shows a short toast with the record-audio permission error text, then finishes right away in
 * onCreate, so the activity never shows a screen of its own.
 */
package org.dalteza.android.phone2.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import org.dalteza.android.common.lib.AppUtils;
import org.dalteza.android.phone2.R;

public final class ErrorActivity extends FragmentActivity {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.showContextToast(this.getString(R.string.no_permission_recordaudio_error2),
                Toast.LENGTH_SHORT,getApplicationContext());
        // Finishing here, after the toast call, ends the activity before it ever displays
        // anything.
        this.finish();
    }

}
