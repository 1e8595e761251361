// Stand-in for the search dialog library (ir.mirrajabi.searchdialog): the base search dialog. On
// first show it inflates the layout getLayoutResId(), lets the subclass set it up in getView(view),
// shows the adapter in the list getRecyclerViewId(), and filters the items as the user types in the
// search box getSearchBoxId(): by the given Filter, or else by title (ignoring case), each filtered
// list going to the listener set with setFilterResultListener().
package ir.mirrajabi.searchdialog.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Filter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseSearchDialogCompat<T extends Searchable> extends Dialog {
    private final ArrayList<T> items;
    private final Filter filter;
    private RecyclerView.Adapter adapter;
    private FilterResultListener<T> listener;

    public BaseSearchDialogCompat(Context context, ArrayList<T> items, Filter filter, RecyclerView.Adapter adapter,
                                  FilterResultListener<T> listener) {
        super(context);
        this.items = items;
        this.filter = filter;
        this.adapter = adapter;
        this.listener = listener;
    }

    // layout of the dialog
    protected abstract int getLayoutResId();

    // id of the RecyclerView in it
    protected abstract int getRecyclerViewId();

    // id of the search box in it
    protected abstract int getSearchBoxId();

    // sets up the inflated layout
    protected abstract void getView(View v);

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setFilterResultListener(FilterResultListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(getContext()).inflate(getLayoutResId(), null);
        getView(v);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RecyclerView list = v.findViewById(getRecyclerViewId());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        ((EditText) v.findViewById(getSearchBoxId())).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    private void search(String text) {
        if (filter != null) {
            filter.filter(text);
            return;
        }
        ArrayList<T> found = new ArrayList<>();
        String key = text.toLowerCase();
        for (T item : items) {
            if (item.getTitle().toLowerCase().contains(key)) {
                found.add(item);
            }
        }
        if (listener != null) {
            listener.onFilter(found);
        }
    }
}
