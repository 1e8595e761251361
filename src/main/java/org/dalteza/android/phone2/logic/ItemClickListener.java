/*
 * Click handler for one history row. It forwards the position captured when it was created to the
 * adapter's ItemActionListener, and HistoryAdapter creates a new one on every bind.
 */
package org.dalteza.android.phone2.logic;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {

    private final HistoryAdapter adapter;
    private final int position;

    private ItemClickListener(HistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public static View.OnClickListener create(HistoryAdapter historyAdapter, int position) {
        return new ItemClickListener(historyAdapter, position);
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onItemClick(position);
    }
}
