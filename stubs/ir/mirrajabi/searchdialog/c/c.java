// Stand-in for the search dialog library (ir.mirrajabi.searchdialog): gets each list of items that
// match the search text.
package ir.mirrajabi.searchdialog.c;

import java.util.ArrayList;

public interface c<T> {
    void a(ArrayList<T> items);
}
