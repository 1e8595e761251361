/*
 * Long-press handler for a history row. It passes the position captured at bind time to the
 * adapter's ItemActionListener.
 */
package org.dalteza.android.phone2.logic;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {

    private final HistoryAdapter adapter;
    private final int position;

    private ItemLongClickListener(HistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public static View.OnLongClickListener create(HistoryAdapter historyAdapter, int position) {
        return new ItemLongClickListener(historyAdapter, position);
    }

    @Override
    public boolean onLongClick(View view) {
        adapter.listener.onItemLongClick(position);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
