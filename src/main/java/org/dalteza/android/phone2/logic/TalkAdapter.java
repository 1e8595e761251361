/*
 * Shows HistoryRecord entries as cards in a RecyclerView, one card per record, read from the
 * caller's list at bind time. Records whose person name is one of the two self labels get the
 * first list colour and the left icon. Every other speaker gets the second colour and the right
 * icon.
 */
package org.dalteza.android.phone2.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.dalteza.android.phone2.R;

public class TalkAdapter extends RecyclerView.Adapter<TalkAdapter.TalkViewHolder> {

    private Context context;
    private final ArrayList<HistoryRecord> records;
    /**
     * Names are compared by exact string equality, so a name with different case or extra spaces
     * counts as another speaker.
     */
    private final static String[] selfLabels = { "自分", "ME" };

    public TalkAdapter(Context context, ArrayList<HistoryRecord> records) {
        this.context = context;
        this.records = records;
    }



    public static class TalkViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView srcText;
        public TextView dstText;
        public ImageView icon;

        public TalkViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.cardView);
            srcText = itemView.findViewById(R.id.srcText);
            dstText = itemView.findViewById(R.id.dstText);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    @Override
    public void onBindViewHolder(TalkViewHolder holder, int position) {
        // Records that come from a Realm query can be read here only while that Realm is open.
        HistoryRecord item = records.get(position);
        holder.srcText.setText(item.srcText());
        holder.dstText.setText(item.dstText());

        String person = item.personName();
        // person must not be null, because equals is called on it.
        if (person.equals(selfLabels[0]) || person.equals(selfLabels[1])) {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorList1));
            holder.icon.setImageResource(R.drawable.picture_unknown_left_mini);
        } else {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorList2));
            holder.icon.setImageResource(R.drawable.picture_unknown_right_mini);
        }
    }

    @Override
    public TalkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated from the parent's context; the stored context is used only to
        // resolve colours.
        View rowItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.list1_row_talk,parent,false);
        return new TalkViewHolder(rowItem);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
