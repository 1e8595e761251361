// Stand-in for the batch of changes a listener service receives
// (com.google.android.gms.wearable.DataEventBuffer): the events it was made from, readable until
// closed.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> events;

    public DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<>(events);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }

    public void close() {
        events.clear();
    }
}
