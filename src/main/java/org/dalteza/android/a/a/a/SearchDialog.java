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
import ir.mirrajabi.searchdialog.c.e_2;
import ir.mirrajabi.searchdialog.c.f_2;

import java.util.ArrayList;

/**
 * Rows use image_adapter2_item when compact and image_adapter_item otherwise. Everything else is
 * the same in both cases.
 */
public class SearchDialog<T extends f_2> extends ir.mirrajabi.searchdialog.c.b<T> {
    private String title;
    private String hint;
    private e_2<T> listener;
    private boolean compact;
    public SearchDialog(Context context, String title, String hint, @Nullable
    Filter filter, ArrayList<T> items, boolean isCompact, e_2<T> listener) {
        super(context, items, filter,null,  null);
        setup(title, hint, listener);
        // compact is read only in f, when the adapter is built.
        this.compact = isCompact;
    }
    private void setup(String title, String hint, e_2<T> listener) {
        this.title = title;
        this.hint = hint;
        this.listener = listener;
    }

    @Override
    @LayoutRes
    protected int c() {
        return R.layout.search_dialog_compat;
    }

    @Override
    @IdRes
    protected int d() {
        return R.id.rv_items;
    }

    /**
     * f also looks up the search field through e(), so the title text and the search box come from
     * one layout.
     */
    @Override
    @IdRes
    protected int e() {
        return R.id.txt_search;
    }
    @Override
    protected void f(View v) {
        setContentView(v);
        // Transparent window background. Taps on dummy_background dismiss the dialog.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);

        TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
        final EditText edtSearch = (EditText) v.findViewById(e());

        txtTitle.setText(title);
        edtSearch.setHint(hint);

        v.findViewById(R.id.dummy_background).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );
        SearchAdapter adapter;
        // Both branches pass the same items. Only the row layout differs.
        if(!compact) {
            adapter = new SearchAdapter<T>(getContext(), org.dalteza.android.phone2.R.layout.image_adapter_item,
                    b(),compact);}
        else{
            adapter = new SearchAdapter<T>(getContext(), org.dalteza.android.phone2.R.layout.image_adapter2_item,
                    b(),compact);
        }
        adapter.setClickListener(listener);
        adapter.setDialog(this);
        // Receives each filtered list and pushes it into the adapter. The cast throws if the
        // adapter there is any other type.
        i(
                new ir.mirrajabi.searchdialog.c.c<T>() {
                    @Override
                    public void a(ArrayList<T> items) {
                        SearchAdapter adapter = (SearchAdapter) SearchDialog.this.a();

                        // Must come before setItems: that call redraws the rows, and each row
                        // highlights against the search text present at bind time.
                        adapter.setSearchText(edtSearch.getText().toString());
                        adapter.setItems(items);
                    }
                }
        );
        h(adapter);
    }
}
