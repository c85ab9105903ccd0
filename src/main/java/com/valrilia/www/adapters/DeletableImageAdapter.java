/*
 * Shows a list of Link images as rounded thumbnails in a RecyclerView, each with a remove button
 * and a tap target. Tapping remove opens a confirmation dialog; on Yes the hosting context is told
 * the Link's id through DeleteCallback, the Link is removed from the list, and every row is
 * rebound. Tapping a thumbnail opens a dialog holding a pager over the same list, starting at that
 * image. The constructor needs the context to implement DeleteCallback and fails straight away if
 * it does not.
 */
package com.valrilia.www.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.squareup.picasso.Picasso;
import com.valrilia.R;
import com.valrilia.www.helpers.RoundedTransformation;
import com.valrilia.www.models.Link;
import com.valrilia.www.api2.OutletApi2;
import com.valrilia.www.viewpagers.ExtendedViewPager;

import java.util.List;

public class DeletableImageAdapter extends RecyclerView.Adapter<DeletableImageAdapter.ImageViewHolder>
{
    /**
     * limit and count are only compared in ImageViewHolder, and nothing in this class changes
     * count, so it stays 0.
     */
    private int limit = 0;
    private int count = 0;
    private int step = 1;
    private OutletApi2 api;
    /**
     * items is the caller's own list object, assigned and not copied, so removals here change the
     * caller's list too, and the fullscreen pager is given this same list.
     */
    List<Link> items;
    Context context;

    public interface DeleteCallback
    {
        void onImageDeleted(String id);
    }

    private DeleteCallback callback;

    public DeletableImageAdapter(Context ctx, List<Link> uris, int limit)
    {
        items = uris;
        this.context = ctx;
        this.limit = limit;
        api = new OutletApi2(context);

        try
        {
            // The cast runs at construction, so a context without DeleteCallback fails here rather
            // than at the first deletion; the ClassCastException is rethrown with a message.
            callback = (DeleteCallback) context;
        }
        catch (ClassCastException ex)
        {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    /**
     * position is the index captured when the row was last bound; the full refresh after each
     * removal rebinds every row, so the captured indexes match the list again.
     */
    private void confirmDelete(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("Are you sure you want to delete this image permanently?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    // The Link's id is what the callback receives.
                    callback.onImageDeleted(items.get(position).getId());
                    items.remove(position);
                    // A full refresh, not notifyItemRemoved, so every row's remove listener
                    // recaptures its index. Example: deleting row 1 of 3 leaves 2 rows, and
                    // rebinding gives the former row 2 the index 1.
                    notifyDataSetChanged();
                }
                catch (ClassCastException ex)
                {

                }
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.show();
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

    public void bindImage(final ImageViewHolder holder, int position)
    {
        // The index passed in is replaced by the holder's layout position, and that value is what
        // the remove listener captures.
        position = holder.getLayoutPosition();
        final int pos = position;
        holder.removeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirmDelete(pos);
            }
        });
        // Thumbnails load from getThumbUrl, while the fullscreen pages load from getImageUrl of
        // the same Link.
        Picasso.with(context)
                .load(items.get(position).getThumbUrl())
                .placeholder(R.drawable.placeholder)
                .transform(new RoundedTransformation(10, 0))
                .error(R.drawable.placeholder)
                .centerCrop()
                .resize(200, 200)
                .into(holder.thumbView);
    }

    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View imgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_selected_review_image, parent, false);

        return new ImageViewHolder(imgView);
    }

    /**
     * pos indexes into items and picks the first pager page; the dialog spans the full width and
     * takes its content's height.
     */
    void showFullscreen(int pos)
    {
        // Dialog full screen view
        final Dialog dlg = new Dialog(context);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(800000));
        dlg.getWindow().setDimAmount(0.9f);
        dlg.setContentView(R.layout.activity_fullscreen_view);
        dlg.getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dialog full screen view end

        ExtendedViewPager pager = (ExtendedViewPager) dlg.findViewById(R.id.pager);
        FullscreenImagePagerAdapter adapter = new FullscreenImagePagerAdapter(context, items);

        pager.setAdapter(adapter);
        pager.setCurrentItem(pos);
        ImageButton closeBtn = (ImageButton) dlg.findViewById(R.id.buttonCross);
        closeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder
    {
        AppCompatImageView thumbView;
        ImageButton removeButton;

        public ImageViewHolder(final View itemView)
        {
            super(itemView);
            removeButton = (ImageButton) itemView.findViewById(R.id.imageButtonCross);
            thumbView = (AppCompatImageView) itemView.findViewById(R.id.imageViewThumb);

            // Since count stays 0, this hides the remove button only when the adapter was built
            // with a limit of 0; the check runs once per holder, at creation, not on each bind.
            if(limit == count)
            {
                removeButton.setVisibility(View.GONE);
            }



            thumbView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // getAdapterPosition is read at tap time, so it reflects removals made since
                    // the holder was bound.
                    showFullscreen(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
