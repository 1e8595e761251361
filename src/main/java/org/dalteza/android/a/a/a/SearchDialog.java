/*
 * Search dialog built on the library's compat base dialog. getView fills the title and search box
 * of the compat layout and makes the window background transparent. It also dismisses the dialog
 * on taps on the dummy background and installs a SearchAdapter with the caller's listener. The
 * compact flag picks one of two app row layouts. Each filter result updates the adapter's search
 * text and then its items, so titles are rehighlighted for the typed query.
 */
package org.dalteza.android.a.a.a;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import ir.mirrajabi.searchdialog.R;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.util.ArrayList;

public class SearchDialog<T extends Searchable> extends ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat<T> {
    private String title;
    private String hint;
    private SearchResultListener<T> listener;
    private boolean compact;
    public SearchDialog(Context context, String title, String hint, @Nullable
    Filter filter, ArrayList<T> items, boolean isCompact, SearchResultListener<T> listener) {
        super(context, items, filter,null,  null);
        setup(title, hint, listener);
        // compact is read only in getView, when the adapter is built.
        this.compact = isCompact;
    }
    private void setup(String title, String hint, SearchResultListener<T> listener) {
        this.title = title;
        this.hint = hint;
        this.listener = listener;
    }

    @Override
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.search_dialog_compat;
    }

    @Override
    @IdRes
    protected int getRecyclerViewId() {
        return R.id.rv_items;
    }

    /**
     * getView also looks up the search field through getSearchBoxId(), so the title text and the search box come from
     * one layout.
     */
    @Override
    @IdRes
    protected int getSearchBoxId() {
        return R.id.txt_search;
    }
    @Override
    protected void getView(View v) {
        setContentView(v);
        // A transparent window background leaves the layout to draw the whole visible dialog
        // surface.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);

        TextView txtTitle = v.findViewById(R.id.txt_title);
        final EditText edtSearch = v.findViewById(getSearchBoxId());

        txtTitle.setText(title);
        edtSearch.setHint(hint);

        // Tapping dummy_background dismisses the dialog, as a tap outside it would.
        v.findViewById(R.id.dummy_background).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );
        // Both row layouts must hold text and image ids, which SearchAdapter looks up on each
        // bind.
        SearchAdapter adapter;
        if(!compact) {
            adapter = new SearchAdapter<T>(getContext(), org.dalteza.android.phone2.R.layout.image_adapter_item,
                    getItems(),compact);}
        else{
            adapter = new SearchAdapter<T>(getContext(), org.dalteza.android.phone2.R.layout.image_adapter2_item,
                    getItems(),compact);
        }
        // Set before setAdapter, so rows bound on the first layout already carry the click handler
        // and the dialog.
        adapter.setClickListener(listener);
        adapter.setDialog(this);
        // The search text is set before the items, so the rebind in setItems highlights against
        // the new query.
        setFilterResultListener(
                new ir.mirrajabi.searchdialog.core.FilterResultListener<T>() {
                    @Override
                    public void onFilter(ArrayList<T> items) {
                        // Casts back the adapter held by the base class, which is the
                        // SearchAdapter set at the end of getView.
                        SearchAdapter adapter = (SearchAdapter) SearchDialog.this.getAdapter();

                        adapter.setSearchText(edtSearch.getText().toString());
                        adapter.setItems(items);
                    }
                }
        );
        setAdapter(adapter);
    }
}
