/*
 * Shows a grid of gift amounts with a tick on the selected one and reports the chosen amount to
 * the hosting context through PairCallback under the key "gift_amount". The constructor reports
 * the first amount right away, which matches selectedPosition's starting value of 0. Each tap then
 * reports the new amount, moves the selection and redraws the grid.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.callbacks.PairCallback;

public class GiftAmountAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    Context context;
    PairCallback callback;
    String amounts[];

    /**
     * amounts must be non-empty, because amounts[0] is read here. An empty array throws
     * ArrayIndexOutOfBoundsException, which the ClassCastException handler does not catch. A
     * context that is not a PairCallback fails with the fixed message.
     */
    public GiftAmountAdapter(Context context, String[] amounts) {

        this.context = context;
        this.amounts = amounts;

        try {

            callback = (PairCallback) context;
            callback.onSuccess("gift_amount", this.amounts[0]);

        } catch (ClassCastException cce) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    @Override
    public int getCount() {
        return amounts.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        GiftViewHolder holder = null;

        // Rows are recycled through the view tag. A newly inflated row stores its holder in its
        // tag, and a reused row fetches the holder back, so every inflated view must get its tag
        // set.
        if (convertView == null) {

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.single_griditem_gitfamount, null);

            holder = new GiftViewHolder();
            holder.amountView = (TextView) view.findViewById(R.id.textViewGridAmount);
            holder.tickImage = (ImageView) view.findViewById(R.id.imageViewGridTick);
            holder.cardView = (CardView) view.findViewById(R.id.cardViewGridAmount);

            view.setTag(holder);
        } else {
            holder = (GiftViewHolder)convertView.getTag();
        }

        holder.amountView.setText("\u200E"+"\u09F3" + amounts[position]);

        // Both branches set visibility because a recycled row may still show the tick of another
        // position.
        if (position == selectedPosition) {
            holder.tickImage.setVisibility(View.VISIBLE);
        } else {
            holder.tickImage.setVisibility(View.GONE);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callback != null)
                    callback.onSuccess("gift_amount", amounts[position]);

                // notifyDataSetChanged makes every visible row rebind, which clears the old tick
                // and shows the new one.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Index of the ticked amount. It starts at 0, so the first amount is selected before any tap.
     */
    int selectedPosition = 0;

    static class GiftViewHolder {
        TextView amountView;
        ImageView tickImage;
        CardView cardView;
    }
}
