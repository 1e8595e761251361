// Stand-in for the lovely dialog library's text input dialog (com.yarolegovich.lovelydialog): an
// AlertDialog with an icon on a coloured band, a title, a message and a text box; the confirm button
// hands the typed text to c_2, the other button calls its click listener.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class c {
    public interface c_2 {
        void a(String text);
    }

    private final Context context;
    private final int theme;
    private int color;
    private int title;
    private int message;
    private int icon;
    private int confirmText;
    private c_2 onConfirm;
    private int cancelText;
    private View.OnClickListener onCancel;

    public c(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public c n(int colorRes) {
        color = colorRes;
        return this;
    }

    public c k(int titleRes) {
        title = titleRes;
        return this;
    }

    public c i(int messageRes) {
        message = messageRes;
        return this;
    }

    public c h(int iconRes) {
        icon = iconRes;
        return this;
    }

    public c v(int textRes, c_2 listener) {
        confirmText = textRes;
        onConfirm = listener;
        return this;
    }

    public c y(int textRes, View.OnClickListener listener) {
        cancelText = textRes;
        onCancel = listener;
        return this;
    }

    public Dialog o() {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        ImageView band = new ImageView(context);
        band.setImageResource(icon);
        band.setBackgroundColor(ContextCompat.getColor(context, color));
        band.setPadding(pad, pad, pad, pad);
        box.addView(band);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        final EditText input = new EditText(context);
        for (View v : new View[]{titleView, messageView, input}) {
            v.setPadding(pad, pad / 2, pad, pad / 2);
            box.addView(v);
        }
        return new AlertDialog.Builder(context, theme).setView(box)
                .setPositiveButton(confirmText, (d, which) -> onConfirm.a(input.getText().toString()))
                .setNegativeButton(cancelText, (d, which) -> onCancel.onClick(((AlertDialog) d).getButton(which)))
                .show();
    }
}
