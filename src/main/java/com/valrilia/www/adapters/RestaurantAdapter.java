package com.valrilia.www.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.activities.RestaurantActivity;
import com.valrilia.www.helpers.RatingViewHelper;
import com.valrilia.www.models.Offer;
import com.valrilia.www.models.Venue;

import java.util.List;

/**
 * Each row is bound by bindRestaurant(), which reads the Venue getters and fills the card, with up
 * to three offer logos chosen by view type.
 */
@SuppressWarnings("ConstantConditions")
public class RestaurantAdapter extends RecyclerView.Adapter {
    // Instance variables like the restaurant list and context
    private List<Venue> restaurants;
    private Context context;
    private RatingViewHelper ratingStyler;

    // Constructor for the adapter to pass in restaurant list and context
    public RestaurantAdapter(List<Venue> restaurants, Context context) {
        // The list is held, not copied, so changes to it show only after a notify call on this
        // adapter.
        this.restaurants = restaurants;
        this.context = context;
        ratingStyler = new RatingViewHelper(this.context);
    }

    // The view type is the number of photos, which decides how many logos are shown
    @Override
    public int getItemViewType(int position) {
        // The photo count is the view type, so RecyclerView reuses a holder only for rows with the
        // same count. A logo hidden in a one-photo row therefore never reaches a row with three or
        // more photos. Any count of three or more, e.g. 5, is a type of its own and falls to the
        // default branch.
        return restaurants.get(position).getOffers().size();
    }

    @Override
    //Creates a view holder for the given view type
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored here: every type inflates the same layout, and only the visibility
        // of the logos differs.
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    //Binds the restaurant at the given position to the view holder
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindRestaurant((RestaurantViewHolder) viewHolder, i);
    }

    // Method to update the existing view elements with data from the updated collections
    public void bindRestaurant(RestaurantViewHolder viewHolder, final int i){
        // Update components of the view
        viewHolder.nameText.setText(restaurants.get(i).getName());
        viewHolder.locationText.setText(restaurants.get(i).getLocation());
        viewHolder.typeText.setText(restaurants.get(i).getType());
        viewHolder.specialtyText.setText(restaurants.get(i).getSpecialities());
        Log.d("Rating->"+i,restaurants.get(i).getRating());
        // The holder keeps whatever view the helper returns.
        viewHolder.ratingText = ratingStyler.setRatingView(restaurants.get(i).getRating(),viewHolder.ratingText);
        // "null" and "0" are compared as strings, and both clear the price.
        if(!restaurants.get(i).getPriceRange().equals("null") && !restaurants.get(i).getPriceRange().equals("0")){
            String priceMax=restaurants.get(i).getPriceRange();
            try {
                // A negative value gives an empty range because the loop never runs. A value that
                // is not an integer is logged and clears the price.
                int priceMaxInt=Integer.parseInt(priceMax);
                String priceRange="";
                for (int l=0;l<priceMaxInt;l++)
                {
                    // One sign is added per unit, so "3" gives three signs.
                    priceRange=priceRange+"৳";
                }
                // The signs are drawn with the font bundled in assets.
                viewHolder.priceText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/kalpurushNew.ttf"), Typeface.BOLD);
                viewHolder.priceText.setText(priceRange);

            }catch(NumberFormatException e) {
                System.out.print(e.toString());
                viewHolder.priceText.setText("");
            }
        }else
        {
            viewHolder.priceText.setText("");
        }

        // A negative distance means none is known. Otherwise one decimal in the default locale is
        // shown, e.g. 1.26 becomes "1.3 km".
        if(restaurants.get(i).getDistance()>=0) {
            String distance=String.format("%.1f", restaurants.get(i).getDistance());
            viewHolder.distanceText.setText(distance+" km");
        }
        else
            viewHolder.distanceText.setText("GPS is off");

        if (restaurants.get(i).getOpenStatus()!=null){
        }

        com.squareup.picasso.Picasso.with(context).load(restaurants.get(i).getCoverImageUrl()).fit().centerCrop().error(R.drawable.ic_lock_black_24dp).into(viewHolder.photoView);

        List<Offer> offers = restaurants.get(i).getOffers();

        // Only the first min(count, 3) offers are read. Cases 0 to 2 hide the logo views that are
        // not used.
        switch (getItemViewType(i)) {
            case 0: {
                viewHolder.logoView1.setVisibility(View.GONE);
                viewHolder.logoView2.setVisibility(View.GONE);
                viewHolder.logoView3.setVisibility(View.GONE);
                break;
            }
            case 1: {
                com.squareup.picasso.Picasso.with(context).load(offers.get(0).getImageUrl()).fit().centerCrop().error(R.drawable.ic_lock_black_24dp).into(viewHolder.logoView1);
                viewHolder.logoView2.setVisibility(View.GONE);
                viewHolder.logoView3.setVisibility(View.GONE);
                break;
            }
            case 2: {
                com.squareup.picasso.Picasso.with(context).load(offers.get(0).getImageUrl()).fit().centerCrop().error(R.drawable.ic_lock_black_24dp).into(viewHolder.logoView1);
                com.squareup.picasso.Picasso.with(context).load(offers.get(1).getImageUrl()).fit().centerCrop().error(R.drawable.ic_lock_black_24dp).into(viewHolder.logoView2);
                viewHolder.logoView3.setVisibility(View.GONE);
                break;
            }
            default:{
                com.squareup.picasso.Picasso.with(context).load(offers.get(0).getImageUrl()).fit().centerCrop().error(R.drawable.ic_lock_black_24dp).into(viewHolder.logoView1);
                com.squareup.picasso.Picasso.with(context).load(offers.get(1).getImageUrl()).fit().centerCrop().error(R.drawable.ic_lock_black_24dp).into(viewHolder.logoView2);

                com.squareup.picasso.Picasso.with(context).load(offers.get(2).getImageUrl()).fit().centerCrop().error(R.drawable.ic_lock_black_24dp).into(viewHolder.logoView3);

            }
        }

        // Click listener for the restaurant card
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the restaurant id into an intent to the detail activity
                Intent restaurantDetailsIntent = new Intent(context, RestaurantActivity.class);
                // The captured index is the position at bind time, and the value of getId() is
                // sent under "restaurant_id".
                restaurantDetailsIntent.putExtra("restaurant_id", restaurants.get(i).getId());
                context.startActivity(restaurantDetailsIntent);
            }
        });
    }

    // Inflates the restaurant layout and wraps it in a view holder
    public RestaurantViewHolder inflateViewHolder(ViewGroup parent, int viewTypes) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_restaurant_in_collection, parent, false);
        return new RestaurantViewHolder(itemView);
    }



    @Override
    public int getItemCount() {
        return restaurants.size();
    }


    /**
     * Looks up every view of the card once so that binding doesn't repeat findViewById.
     */
    public static class RestaurantViewHolder extends RecyclerView.ViewHolder{

        // Instance variables for the card view and components inside of it
        public View root;
        public TextView nameText;
        public TextView locationText;
        public TextView typeText;
        public TextView specialtyText;
        public TextView distanceText;
        public ImageView photoView;
        public ImageView logoView1;
        public ImageView logoView2;
        public ImageView logoView3;
        public AppCompatTextView ratingText;
        public TextView priceText;
        public AppCompatTextView openText;

        // Constructor for the view to take in the view itself and use findViewById method
        public RestaurantViewHolder(View v){
            super(v);
            root = v;
            nameText = (TextView) root.findViewById(R.id.textViewSingleCollectionName);
            locationText = (TextView) root.findViewById(R.id.textViewSingleCollectionLocation);
            typeText = (TextView) root.findViewById(R.id.textViewCollectionType);
            specialtyText = (TextView) root.findViewById(R.id.textViewCollectionSpecialty);
            distanceText = (TextView) root.findViewById(R.id.textViewCollectionDistance);
            photoView = (ImageView) root.findViewById(R.id.imageViewSingleCollection);
            logoView1 = (ImageView) root.findViewById(R.id.imageViewLogo1);
            logoView2 = (ImageView) root.findViewById(R.id.imageViewLogo2);
            logoView3 = (ImageView) root.findViewById(R.id.imageViewLogo3);
            ratingText= (AppCompatTextView) root.findViewById(R.id.textViewCollectionRating);
            priceText= (TextView) root.findViewById(R.id.textViewCollectionPriceRange);
            openText= (AppCompatTextView) root.findViewById(R.id.textViewIsOpen);

        }

    }

}
