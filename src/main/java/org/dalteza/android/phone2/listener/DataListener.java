/*
 * A callback contract that reports, by id, a data update, removal or failure.
 */
package org.dalteza.android.phone2.listener;

public interface DataListener {
    void onDataUpdated(String id);
    void onDataRemoved(String id);
    void onDataFailed(String id);
}
