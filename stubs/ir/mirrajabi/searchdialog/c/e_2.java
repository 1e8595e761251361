// Stand-in for the search dialog library (ir.mirrajabi.searchdialog): told which item was picked in
// which dialog.
package ir.mirrajabi.searchdialog.c;

public interface e_2<T> {
    void a(b dialog, T item, int position);
}
