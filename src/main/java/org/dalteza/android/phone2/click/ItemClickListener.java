/*
 * A click listener fixed to one position: each click passes that position and the clicked view to
 * the callback given at construction, so one callback can serve many list items.
 */
package org.dalteza.android.phone2.click;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    final ItemClickCallback callback;
    final int position;

    public ItemClickListener(ItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    public void onClick(View view) {
        this.callback.onItemClick(this.position, view);
    }

    public interface ItemClickCallback {
        void onItemClick(int position, View view);
    }
}
