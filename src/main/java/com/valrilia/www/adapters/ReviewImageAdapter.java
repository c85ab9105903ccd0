/*
 * Shows picked image Uris as thumbnails in a RecyclerView, where a null entry is an empty slot
 * with no remove button. A tap on remove takes the Uri out of the caller's list, animates the row
 * away and reports the number of photos left and the removed index to the hosting context through
 * RemovalCallback. The constructor needs the context to implement that interface. Thumbnails load
 * with Picasso's memory and network caches both skipped, so each bind reads the image again.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.valrilia.R;
import com.valrilia.www.views.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;

public class ReviewImageAdapter extends RecyclerView.Adapter<ReviewImageAdapter.ImageViewHolder>
{
    private int count = 0;
    private int limit = 0;
    /**
     * placeholderCount is compared with limit on removal but nothing in this class changes it, so
     * an empty slot is appended only when limit is 0.
     */
    private int placeholderCount = 0;
    private int step = 1;
    ArrayList<Uri> imageUris;
    Context context;

    public interface RemovalCallback
    {
        void onImageRemoved(int count, int position);
    }

    private RemovalCallback callback;

    public ReviewImageAdapter(Context ctx, ArrayList<Uri> uris, int limit)
    {
        imageUris = uris;
        this.limit = limit;
        context = ctx;

        try
        {
            callback = (RemovalCallback) ctx;
        }
        catch (ClassCastException ex)
        {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position)
    {
        bindImage(holder, position);
    }

    public void bindImage(ImageViewHolder holder, int position)
    {
        // The index passed in is replaced by the holder's layout position before any lookup.
        position = holder.getLayoutPosition();

        if(imageUris.get(position) != null)
        {
            holder.removeButton.setVisibility(View.VISIBLE);
            // count rises on every bind of a filled slot, so scrolling a row back into view raises
            // it again; the removal handler recounts it before reporting.
            count++;
        }
        else
        {
            holder.removeButton.setVisibility(View.GONE);
        }
        Picasso.with(context)
                .load(imageUris.get(position))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.rounded_corner_solid_ash)
                .error(R.drawable.rounded_corner_solid_ash)
                .centerCrop()
                .resize(200, 200)
                .into(holder.thumbView);
    }

    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View imgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_selected_review_image, parent, false);

        return new ImageViewHolder(imgView);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder
    {
        RoundedImageView thumbView;
        ImageButton removeButton;

        public ImageViewHolder(View itemView)
        {
            super(itemView);
            removeButton = (ImageButton) itemView.findViewById(R.id.imageButtonCross);
            thumbView = (RoundedImageView) itemView.findViewById(R.id.imageViewThumb);

            removeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The index is taken at tap time, so earlier removals are already reflected in
                    // it.
                    int pos = getAdapterPosition();
                    try
                    {
                        imageUris.remove(pos);
                        ReviewImageAdapter.this.notifyItemRemoved(pos);

                        if(limit == placeholderCount)
                        {
                            imageUris.add(null);
                            notifyItemInserted(imageUris.size() -1);
                        }
                        // The photos left, counted afresh: each refresh binds, and counts, the
                        // filled slots again.
                        count = imageUris.size() - Collections.frequency(imageUris, null);
                        // Example: with [a, b, null] and a tap on row 0, the list becomes [b,
                        // null], count is 2 - 1 = 1, and the callback receives (1, 0).
                        try
                        {
                            // The callback receives the number of photos left and the position
                            // that was removed.
                            callback.onImageRemoved(count, pos);
                        }
                        catch (ClassCastException ex)
                        {

                        }
                    }
                    catch (ArrayIndexOutOfBoundsException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return imageUris.size();
    }
}
