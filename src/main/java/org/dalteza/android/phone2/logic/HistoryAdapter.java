/*
 * Binds a shared list of MessageItem objects to RecyclerView rows, one speech-bubble row per
 * message. Taps, long presses and like-button toggles are reported to a single ItemActionListener.
 * The showLike flag, fixed at construction, picks the row layout and decides whether the like
 * button is wired. Each bound row keeps its position and like state in its holder, and its click
 * listeners capture the position at bind time. For that reason removeAt rebinds the rows below a
 * removed item. The list reference is stored, not copied, so a change made to it elsewhere must be
 * followed by a notify call.
 */
package org.dalteza.android.phone2.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;

import org.dalteza.android.phone2.R;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ItemViewHolder> {

    /**
     * This is the same list object the caller passed in, so removals here also change the caller's
     * list.
     */
    private final ArrayList<MessageItem> items;
    private final boolean showLike;

    final private LayoutInflater inflater;
    final ItemActionListener listener;

    public HistoryAdapter(Context context, int textViewResourceId, ArrayList<MessageItem> items,
                          ItemActionListener listener, boolean showLike) {

        this.items = items;
        this.showLike = showLike;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        MessageItem item = items.get(position);

        // Only the showLike layout gets a like listener. Each bind replaces the previous listener,
        // which reads holder.position when it fires.
        if (showLike) {
            OnLikeListener likeListener = new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // The holder's flag is flipped rather than read from the button, so it stays
                    // correct only because it is reset from the item on every bind.
                    holder.liked = !holder.liked;
                    // announce is always false for toggles that come from the button.
                    listener.onLikeChanged(items.get(holder.position), holder.liked, false);
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    holder.liked = !holder.liked;
                    listener.onLikeChanged(items.get(holder.position), holder.liked, false);
                }
            };
            holder.likeButton.setOnLikeListener(likeListener);
        }

        // New listeners are made on every bind and capture this position. After a removal they
        // keep the old position until the row is bound again, which removeAt triggers.
        holder.root.setOnClickListener(ItemClickListener.create(this, position));
        holder.root.setOnLongClickListener(ItemLongClickListener.create(this, position));

        // The like listener reads this when it fires, so it always names the row's most recently
        // bound item.
        holder.position = position;

        // A null item leaves the text, icon and background the recycled row showed before.
        if (item != null) {
            // Incoming messages use the left-side icon and bubble, and outgoing ones use the right
            // side.
            if (item.isIncoming()) {
                holder.icon.setImageResource(R.drawable.picture_unknown_left_mini);
                holder.root.setBackgroundResource(R.drawable.fukidashi_left);
            } else {
                holder.icon.setImageResource(R.drawable.picture_unknown_right_mini);
                holder.root.setBackgroundResource(R.drawable.fukidashi_right);
            }
            holder.sourceText.setText(item.getSourceText());
            holder.targetText.setText(item.getTargetText());

            // This is the holder's copy of the like state, which the like listener toggles.
            holder.liked = item.isLiked();
            if (showLike) {
                holder.likeButton.setLiked(item.isLiked() ? true : false);
            }

        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView;
        // The layout depends only on showLike, so every row shares one view type.
        if (showLike) {
            rowView = inflater.inflate(R.layout.currentloglist_row, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.currentloglist_row2, parent, false);
        }
        ItemViewHolder holder = new ItemViewHolder(rowView);
        return holder;
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout root;
        public TextView sourceText;
        public TextView targetText;
        public ImageView icon;
        public LikeButton likeButton;
        public int position;
        public boolean liked;

        public ItemViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.layout_root);
            sourceText = itemView.findViewById(R.id.srcText);
            targetText = itemView.findViewById(R.id.dstText);
            icon = itemView.findViewById(R.id.icon);
            likeButton = itemView.findViewById(R.id.iconStar);
        }
    }

    /**
     * Removes from the shared list; the rows below are bound again, so the positions their
     * listeners captured follow the shift.
     */
    public void removeAt(int position) {
        // Example: removing position 2 from 5 items notifies a removal at 2. It then notifies a
        // change for positions 2 and 3, the two items that moved up.
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
    }

    /**
     * onLikeChanged receives the item and its new state, while the click methods receive only the
     * position bound to the row.
     */
    public interface ItemActionListener {
        public void onLikeChanged(MessageItem item, boolean liked, boolean announce);
        public void onItemClick(int position);
        public void onItemLongClick(int position);
    }


}
