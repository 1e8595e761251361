/*
 * A shared, stateless dialog button listener whose click does nothing, so the dialog just closes.
 */
package org.dalteza.android.phone2.activity;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    public static final DismissListener INSTANCE = new DismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
