/*
 * Binds a list of Collection objects to a RecyclerView in a layout mode given at construction.
 * Every position reports the mode as its view type. For that type, inflateCollection picks the
 * dashboard layout for modes 1 and 2 and the horizontal layout for any other value. bindCollection
 * then sets the name, applies per-mode details, spacing and padding, loads a cover image and makes
 * the row open CollectionListActivity with the collection id.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.activities.CollectionListActivity;
import com.valrilia.www.models.Collection;

import java.util.ArrayList;

public class CollectionAdapter extends RecyclerView.Adapter {
    /**
     * This field is read on every bind and view type query; 1 and 2 mean the dashboard layout, any
     * other value the horizontal one.
     */
    public int layoutMode = 0;
    private ArrayList<Collection> collections;
    private Context context;

    public CollectionAdapter(ArrayList<Collection> collections, Context context, int mode) {
        this.collections = collections;
        this.context = context;
        this.layoutMode = mode;
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share one view type, so the RecyclerView keeps a single pool of holders of
        // the matching layout.
        return layoutMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateCollection(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only CollectionViewHolder instances.
        bindCollection((CollectionViewHolder) holder, position);
    }

    public void bindCollection(CollectionViewHolder holder, final int position) {
        holder.nameText.setText(collections.get(position).getName());

        // Mode 2 hides the details and shows the spacer. Any mode other than 1 or 2 leaves both
        // views as inflated.
        if (layoutMode == 2) {
            holder.detailsText.setVisibility(View.GONE);
            holder.spacingView.setVisibility(View.VISIBLE);
        } else if (layoutMode == 1) {
            // Details are set only when present and not the string "null"; otherwise the text view
            // is emptied, so a reused row drops the details of the item it showed before.
            if (collections.get(position).getDetails() != null && !collections.get(position).getDetails().equals("null")) {
                holder.detailsText.setText(collections.get(position).getDetails());
            } else {
                holder.detailsText.setText("");
            }
        }

        if (layoutMode == 1) {
            // setPadding takes pixels, so mode 1 indents the name and details by 5 px on the left
            // only.
            holder.nameText.setPadding(5, 0, 0, 0);
            holder.detailsText.setPadding(5, 0, 0, 0);
        }

        String imageUrl;
        // A null or empty URL falls back to a fixed default cover, so every row requests some
        // image.
        if (collections.get(position).getImageUrl() != null && !collections.get(position).getImageUrl().isEmpty()) {
            imageUrl = collections.get(position).getImageUrl();
        } else {
            // set a default cover image
            imageUrl = "http://i.imgur.com/Ct2dYHO.jpg";
        }

        // fit() waits until the ImageView has been measured and loads the image at that size;
        // centerCrop fills it. The lock icon appears if the load fails.
        com.squareup.picasso.Picasso.with(context)
                .load(imageUrl)
                .fit()
                .centerCrop()
                .error(R.drawable.ic_lock_black_24dp)
                .into(holder.coverImage);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CollectionListActivity.class);
                // The position is fixed when the row is bound, and the id is read from the list at
                // click time.
                intent.putExtra("collection_id", collections.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    public CollectionViewHolder inflateCollection(ViewGroup viewGroup, int mode) {
        int layoutId = 0;
        if (mode == 1 || mode == 2) {
            layoutId = R.layout.single_collection_dashboard;
        } else {
            layoutId = R.layout.single_collection_horizontal;
        }

        View singleView = LayoutInflater.from(viewGroup.getContext()).inflate(
                layoutId, viewGroup, false);
        return new CollectionViewHolder(singleView);
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    public static class CollectionViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, detailsText;
        public ImageView coverImage;
        public View rootView, spacingView;

        public CollectionViewHolder(View view) {
            super(view);
            rootView = view;
            nameText = (TextView) view.findViewById(R.id.textViewCollectionName);
            detailsText = (TextView) view.findViewById(R.id.textViewCollectionDetails);
            coverImage = (ImageView) view.findViewById(R.id.imageViewCollection);
            spacingView = view.findViewById(R.id.viewSpacing);
        }
    }


}
