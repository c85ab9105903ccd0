/*
 * Fills a rating text view from a rating string: it rounds the value to one decimal place and
 * picks a background by band, with transparent below 0, ash below 3, orange from 3 up to 4 and
 * green from 4 up. The literal string "null" clears both the text and the background, a string
 * that fails to parse leaves the view as it was, and the same view is always returned.
 */
package com.valrilia.www.helpers;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

import com.valrilia.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RatingViewHelper {

    public Context context;

    public RatingViewHelper(Context context) {
        this.context = context;
    }

    /**
     * Example: "3.96" rounds to "4", which reads back as 4.0, so the view gets the green
     * background and the text "4.0"; "3.44" becomes 3.4 with orange.
     */
    public AppCompatTextView setRatingView(String rating, AppCompatTextView ratingText){

        Double parsedRating, roundedRating;
        // Compares against the text "null", not a null reference, so an empty or other non-numeric
        // string goes on to parseDouble and ends in the catch below.
        if (!rating.equals("null")) {
            try {
                parsedRating = Double.parseDouble(rating);
                // fixed symbols so the formatted value can be parsed back in any locale
                DecimalFormat numberFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                // DecimalFormat rounds half-even by default and drops a trailing zero, so "#.#"
                // turns 2.0 into "2" before it is parsed back to a Double.
                roundedRating = Double.valueOf(numberFormat.format(parsedRating));

                if (roundedRating < 0) {
                    ratingText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                } else if (roundedRating < 3) {
                    ratingText.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.rating_rounded_corner_ash));
                } else if (roundedRating < 4 && roundedRating >= 3) {
                    ratingText.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.rating_rounded_corner_orange));
                }else if (roundedRating >= 4){
                    ratingText.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.rating_rounded_corner_green));
                }

                // A rating of exactly 0 gets the ash background but empty text, and negative
                // ratings get empty text on a transparent background.
                if (roundedRating > 0) {
                    ratingText.setText(String.valueOf(roundedRating));
                } else {
                    ratingText.setText("");
                }

            } catch (NumberFormatException e) {
                // Parse failures are only printed; the view keeps its earlier text and background.
                System.out.print(e.toString());
            }
        } else {
            ratingText.setText("");
            ratingText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        return ratingText;
    }

}
