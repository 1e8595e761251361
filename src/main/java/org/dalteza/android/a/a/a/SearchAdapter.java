/*
 * RecyclerView adapter that shows Searchable items in a given row layout for the search dialog. On
 * bind, an optional ItemBinder runs first. The adapter then fills the views with ids text and
 * image, highlighting the part of each title that matches the current search text. The owning
 * dialog supplies the click listener and passes itself in through setDialog. After each filter it
 * refreshes the list by calling setSearchText and then setItems.
 */
package org.dalteza.android.a.a.a;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.util.ArrayList;
import java.util.List;

import org.dalteza.android.phone2.R;

public class SearchAdapter <T extends Searchable> extends RecyclerView.Adapter<SearchAdapter.ViewHolder>{
    private LayoutInflater inflater;
    private List<T> items = new ArrayList<>();
    private int layoutRes;
    private ItemBinder<T> binder;
    private SearchResultListener clickListener;
    /**
     * Null until setSearchText is called; while it is null, titles show without highlighting.
     */
    private String searchText;
    private ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog;

    private boolean highlightMatches=true;
    /**
     * ARGB hex string, parsed with Color.parseColor on every bind.
     */
    private String highlightColor = "#FFEEEE22";

    /**
     * Delegates with a null binder, so rows get only the built-in image, title and click binding.
     */
    public SearchAdapter(Context context, @LayoutRes int layoutRes,
                                     List<T> items, boolean isCompact) {
        this(context, layoutRes, null, items);
    }

    public SearchAdapter(Context context,
                       @LayoutRes int layoutRes, @Nullable ItemBinder<T> binder, List<T> items) {
        this.inflater= LayoutInflater.from(context);
        // Kept by reference, not copied; setItems later replaces it.
        this.items = items;
        this.layoutRes= layoutRes;
        this.binder= binder;
    }
    public static interface ItemBinder<T> {
        void bind(ViewHolder holder, T item, int position);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * Unchecked cast: the caller's expected type decides T, so asking for the wrong view type
         * fails with ClassCastException at the assignment.
         */
        @SuppressWarnings("unchecked")
        public <T> T findView(@IdRes int id) {
            return (T) itemView.findViewById(id);
        }
    }
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ids are positions, so the same item can get a different id after setItems replaces the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    public String getSearchText() {
        return searchText;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final T item = getItem(position);
        bindItem(item, holder, position);
    }
    /**
     * The binder runs before the built-in binding, so any title text or image it sets on those
     * same views is overwritten.
     */
    private void bindItem(final T item, final ViewHolder holder, final int position) {
        if (binder != null) {
            binder.bind(holder, item, position);
        }

        LinearLayout linearLayout = holder.findView(R.id.root);
        TextView txtTitle = holder.findView(R.id.text);
        // The row layout must contain views with ids text and image, or these lookups return null
        // and the calls below fail.
        CircleImageView imageView= holder.findView(R.id.image);

        // Any Searchable that is not a SearchItem throws ClassCastException here.
        imageView.setImageResource(((SearchItem)item).getImageRes());

        // Highlight the matched part of the title when a search text is set
        txtTitle.setText(searchText != null && highlightMatches ? ir.mirrajabi.searchdialog.StringsHelper.highlightLCS(item.getTitle(),
                getSearchText(),
		                Color.parseColor(highlightColor))
                : item.getTitle());


        // The listener is read at bind time, so it must be set before rows are bound; the callback
        // passes the dialog from setDialog, which is null if that was never called.
        if (clickListener != null) {
            holder.getItemView().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.onSelected(dialog, item, position);
                        }
                    }
            );
        }
    }
    public SearchAdapter setDialog(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog) {
        this.dialog = dialog;
        return this;
    }
    public void setClickListener(SearchResultListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only stores the text; it takes effect on the next bind, which setItems triggers through
     * notifyDataSetChanged.
     */
    public SearchAdapter setSearchText(String searchText) {
        this.searchText = searchText;
        return this;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(layoutRes, parent, false);
        // The holder is also stored as the view's tag, and the holder returned is read back from
        // that tag.
        convertView.setTag(new ViewHolder(convertView));
        return  (ViewHolder)convertView.getTag();
    }
    public void setItems(List<T> items) {
        this.items = items;
        // Rebinds every row, which reapplies highlighting for the current search text.
        notifyDataSetChanged();
    }
}
