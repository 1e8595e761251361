// Stand-in for the search dialog library (ir.mirrajabi.searchdialog): an item the dialog can search,
// found by its title.
package ir.mirrajabi.searchdialog.core;

public interface Searchable {
    String getTitle();
}
