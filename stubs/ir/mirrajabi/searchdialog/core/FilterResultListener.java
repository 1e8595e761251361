// Stand-in for the search dialog library (ir.mirrajabi.searchdialog): gets each list of items that
// match the search text.
package ir.mirrajabi.searchdialog.core;

import java.util.ArrayList;

public interface FilterResultListener<T> {
    void onFilter(ArrayList<T> items);
}
