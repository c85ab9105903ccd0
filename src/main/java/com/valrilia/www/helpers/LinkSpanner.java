/*
 * Turns two substrings of a formatted text into clickable links on a TextView. The constructor
 * does all the work: it finds each link's range, attaches a ClickableSpan that passes that link's
 * URL to its listener, sets the text and installs LinkMovementMethod. Ranges are computed once,
 * from the first occurrence of each link text.
 */
package com.valrilia.www.helpers;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class LinkSpanner {
    private TextView textView;
    private Spanned text;
    private String firstLinkText;
    private String firstLinkUrl;
    private FirstLinkListener firstLinkListener;
    private String secondLinkText;
    private String secondLinkUrl;
    private SecondLinkListener secondLinkListener;

    public LinkSpanner(TextView textView, Spanned text,
                       String firstLinkText, String firstLinkUrl,
                       String secondLinkText, String secondLinkUrl,
                       FirstLinkListener firstLinkListener,
                       SecondLinkListener secondLinkListener) {
        this.textView = textView;
        this.text = text;
        this.firstLinkText = firstLinkText;
        this.firstLinkUrl = firstLinkUrl;
        this.firstLinkListener = firstLinkListener;
        this.secondLinkText = secondLinkText;
        this.secondLinkUrl = secondLinkUrl;
        this.secondLinkListener = secondLinkListener;

        SpannableString spannableString = new SpannableString(this.text);
        ClickableSpan firstClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The span opens nothing by itself; it only forwards the stored URL string to the
                // listener.
                LinkSpanner.this.firstLinkListener.onFirstLinkClicked(LinkSpanner.this.firstLinkUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Because super is not called, the default link color is skipped as well as the
                // underline, so the link is drawn like the surrounding text.
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan secondClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LinkSpanner.this.secondLinkListener.onSecondLinkClicked(LinkSpanner.this.secondLinkUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // If a link text does not occur, its start is -1 and setSpan throws
        // IndexOutOfBoundsException.
        int firstLinkStart = firstLinkStart();
        int firstLinkEnd = firstLinkEnd();
        int secondLinkStart = secondLinkStart();
        int secondLinkEnd = secondLinkEnd();

        spannableString.setSpan(firstClickableSpan, firstLinkStart, firstLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(secondClickableSpan, secondLinkStart, secondLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.textView.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans.
        this.textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // a text starting with "You" links just that word
    private int firstLinkStart() {
        if (text.toString().startsWith("You")) {
            return 0;
        } else {
            return text.toString().indexOf(firstLinkText);
        }
    }

    private int firstLinkEnd() {
        // In that case the span is fixed at 0 to 3 whatever firstLinkText holds; for "You agree to
        // Terms" it covers "You".
        if (text.toString().startsWith("You")) {
            return 3;
        } else {
            // The end is the start plus the length: "Read Terms" with "Terms" gives the range 5 to
            // 10.
            return text.toString().indexOf(firstLinkText) + firstLinkText.length();
        }
    }

    private int secondLinkStart() {
        // Only the first occurrence counts, so a second link text that also appears earlier in the
        // text gets its span at the earlier spot.
        return text.toString().indexOf(secondLinkText);
    }

    private int secondLinkEnd() {
        return text.toString().indexOf(secondLinkText) + secondLinkText.length();
    }

    public interface FirstLinkListener {
        void onFirstLinkClicked(String url);
    }

    public interface SecondLinkListener {
        void onSecondLinkClicked(String url);
    }
}
