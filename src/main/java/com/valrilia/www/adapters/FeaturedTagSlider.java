/*
 * Renders one slide of a featured-place slider from the strings in the base slider's bundle: a
 * name, a location, a rating shown as a coloured badge, and a price range shown as repeated
 * currency symbols. Rating and price are parsed defensively: a number that fails to parse is
 * printed and leaves its view as inflated. A missing price_range is absorbed by the
 * NullPointerException handler. The finished view and its image target are then handed to the base
 * class's bindEventAndShow.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.valrilia.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FeaturedTagSlider extends BaseSliderView {

    public FeaturedTagSlider(Context context) {
        super(context);
    }

    @Override
    public View getView() {

        View v = LayoutInflater.from(getContext()).inflate(R.layout.single_tag_dashboard, null);

        ImageView target = (ImageView) v.findViewById(R.id.imageViewSingleTag);
        TextView nameView = (TextView) v.findViewById(R.id.textViewSingleTagName);
        TextView locationView = (TextView) v.findViewById(R.id.textViewSingleTagLocation);
        TextView ratingView = (TextView) v.findViewById(R.id.textViewFeaturedRating);
        TextView priceView = (TextView) v.findViewById(R.id.textViewFeaturedPriceRange);

        Bundle bundle = getBundle();

        nameView.setText(bundle.getString("name"));
        locationView.setText(bundle.getString("location"));

        // Both fields are overwritten on each call. A literal "null" rating string means no
        // rating, while a real null rating leaves the rating view untouched.
        rating = bundle.getString("rating");
        priceRange = bundle.getString("price_range");

        // Set up rating

        if (rating != null) {

            if (!rating.equals("null")) {

                try {

                    //If there is a valid rating
                    Double rating = Double.parseDouble(this.rating);
                    // Rounds to at most one decimal, so "3.46" becomes "3.5" and "4.96" becomes
                    // "5". US symbols keep the decimal separator a dot, so Double.valueOf can
                    // parse the formatted text back.
                    Double roundOff = Double.valueOf((new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(rating)));

                    // A rating that rounds to 0.0, such as 0.04, is sent to the catch below and
                    // leaves the view as inflated. Otherwise the badge colour follows bands: below
                    // 3.0 is ash, 3.0 up to 4.0 is orange, and 4.0 and above is green, so 3.5 is
                    // orange.
                    if (roundOff == 0.0)
                        throw new NumberFormatException("Zero rating exception");

                    //Set the rating
                    if (roundOff < 4.0 && roundOff >= 3.0)
                        ratingView.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rating_rounded_corner_orange));
                    else if (roundOff < 3.0)
                        ratingView.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rating_rounded_corner_ash));

                    else if (roundOff >= 4.0) {

                        ratingView.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rating_rounded_corner_green));
                    }

                    // The rounded value is what gets shown, so "4.96" displays as "5.0".
                    ratingView.setText(String.valueOf(roundOff));


                } catch (NumberFormatException nfe) {

                    System.out.println(nfe.toString());
                }

            } else {

                //If there is no rating attached
                ratingView.setText("");
                // A "null" rating clears the text and makes the badge background transparent, so
                // no empty badge shows.
                ratingView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            }

        }

        //Set up price range
        try {

            // A null priceRange makes equals throw here, and the outer handler catches it; "0" and
            // "null" show no symbols.
            if (!priceRange.equals("null") && !priceRange.equals("0")) {

                try {

                    int priceCount = Integer.parseInt(priceRange);

                    String priceTag = "";

                    // One symbol is added per unit of price range, so "3" yields three symbols; a
                    // negative count leaves the tag empty.
                    for (int i = 0; i < priceCount; i++) {
                        priceTag += "\u09F3";
                    }
                    // The symbols are drawn in a bundled font asset, which is loaded from the
                    // assets on every call.
                    priceView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/kalpurushNew.ttf"), Typeface.BOLD);
                    priceView.setText(priceTag);

                } catch (NumberFormatException nfe) {
                    System.out.println(nfe.toString());
                }

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // Runs after the text views are filled; this method itself does not load the image target.
        bindEventAndShow(v, target);

        return v;
    }

    /**
     * Initial values only; getView replaces both from the bundle before reading them.
     */
    String rating = "";
    String priceRange = "";
}
