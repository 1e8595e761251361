/*
 * Binds a list of TalkMessage objects to card rows for a conversation list. Each row shows the
 * source text and the translated text. The sender decides the card colour and the icon: messages
 * whose sender equals one of the two self labels get one style, and all others get the second. The
 * adapter keeps the list reference it was given, so changes the caller makes appear once the
 * adapter is notified.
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

public class TalkAdapter2 extends RecyclerView.Adapter<TalkAdapter2.TalkViewHolder> {

    private Context context;
    private final ArrayList<TalkMessage> messages;
    /**
     * These are the sender values treated as the user's own messages. The comparison is exact and
     * case-sensitive, so "me" or "Me" falls into the other style.
     */
    private static final String SELF_SENDERS[] = {"自分","ME"};

    public TalkAdapter2(Context context, ArrayList<TalkMessage> messages) {
        this.context=context;
        this.messages=messages;
    }

    public static class TalkViewHolder extends RecyclerView.ViewHolder {
        public TextView srcText;
        public TextView dstText;
        public CardView card;
        public ImageView icon;

        public TalkViewHolder(View view) {
            super(view);
            card    =view.findViewById(R.id.cardView);
            srcText =view.findViewById(R.id.srcText);
            dstText =view.findViewById(R.id.dstText);
            icon    =view.findViewById(R.id.icon);
        }
    }

    @Override
    public void onBindViewHolder(TalkViewHolder vh, int position) {
        TalkMessage item=messages.get(position);
        vh.srcText.setText(item.getSrcText());
        vh.dstText.setText(item.getDstText());

        // equals is called on getSenderText(), so the sender must be non-null. Any value other
        // than the two labels selects the second colour and the right-hand icon.
        if (item.getSenderText().equals(SELF_SENDERS[0]) || item.getSenderText().equals(SELF_SENDERS[1])) {
            vh.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorList1));
            vh.icon.setImageResource(R.drawable.picture_unknown_left_mini);

        } else {
            vh.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorList2));
            vh.icon.setImageResource(R.drawable.picture_unknown_right_mini);
        }
    }

    @Override
    public TalkViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while the
        // row still takes the parent's layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list1_row_talk, parent, false);
        return new TalkViewHolder(v);
    }
    @Override
    public int getItemCount() {
        return messages.size();
    }
}
