package com.valrilia.www.helpers;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

import com.valrilia.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Sets the text and background of a rating label from a rating string, rounded to one decimal
 * place.
 */
public class RatingViewHelper {

    public Context context;

    public RatingViewHelper(Context context) {
        this.context = context;
    }

    /**
     * The rating must not be null, or equals() throws. The literal text "null" clears the label,
     * and unparsable text leaves the view unchanged.
     */
    public AppCompatTextView setRatingView(String rating, AppCompatTextView aRating){

        Double a, c;
        if (!rating.equals("null")) {
            try {
                a = Double.parseDouble(rating);
                // fixed symbols so the formatted value can be parsed back in any locale
                DecimalFormat numberFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                // Rounding happens before the thresholds are checked. For example, 3.96 formats to
                // "4" and becomes 4.0, so it shows green with text "4.0". Likewise 2.04 becomes
                // 2.0 and shows ash.
                c = Double.valueOf(numberFormat.format(a));

                // Below 0 the background is transparent, from 0 up to 3 it is ash, from 3 up to 4
                // it is orange, and 4 or more is green.
                if (c < 0) {
                    aRating.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                } else if (c < 3) {
                    aRating.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.rating_rounded_corner_ash));
                } else if (c < 4 && c >= 3) {
                    aRating.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.rating_rounded_corner_orange));
                }else if (c >= 4){
                    aRating.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.rating_rounded_corner_green));
                }

                // Zero gets the ash background but no text.
                if (c > 0) {
                    aRating.setText(String.valueOf(c));
                } else {
                    aRating.setText("");
                }

            } catch (NumberFormatException e) {
                System.out.print(e.toString());
            }
        } else {
            aRating.setText("");
            aRating.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        return aRating;
    }

}
