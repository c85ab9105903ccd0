/*
 * Fills the rows of a list widget from a list of Suggestion objects, each row showing the
 * highlighted name rendered from HTML and a plain details label. getView reuses a recycled row
 * through the holder stored in its tag and inflates a new row only when none is given.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.models.Suggestion;

import java.util.List;

public class SuggestionAdapter2 extends BaseAdapter
{
    private List<Suggestion> suggestions;
    private LayoutInflater inflater;
    private Context context;

    public SuggestionAdapter2(Context context, List<Suggestion> suggestions)
    {
        this.context = context;
        this.suggestions = suggestions;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return suggestions.size();
    }

    @Override
    public Object getItem(int i)
    {
        return suggestions.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private class SuggestionViewHolder
    {
        LinearLayout container;
        TextView titleView;
        TextView detailsView;
        /**
         * container and imageView are looked up here, but getView sets neither.
         */
        ImageView imageView;

        public SuggestionViewHolder(View view)
        {

            container = (LinearLayout) view.findViewById(R.id.linearLayoutSuggestions);
            titleView = (TextView) view.findViewById(R.id.textViewSuggTitle);
            detailsView = (TextView) view.findViewById(R.id.textViewSuggDetails);
            imageView = (ImageView) view.findViewById(R.id.imageViewSuggestion);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        SuggestionViewHolder holder;

        try
        {
            if (view != null)
            {
                // A recycled view carries the holder that was set as its tag when it was first
                // inflated.
                holder = (SuggestionViewHolder) view.getTag();
            }
            else
            {
                view = inflater.inflate(R.layout.single_suggestion, viewGroup, false);
                holder = new SuggestionViewHolder(view);
                view.setTag(holder);
            }

            Suggestion suggestion = suggestions.get(i);
            // The highlighted name is parsed as HTML, so its markup becomes styled text; the
            // details label is set as plain text.
            holder.titleView.setText(Html.fromHtml(suggestion.getHighlightedName()));
            holder.detailsView.setText(suggestion.getDisplayLabel());
        }
        catch (Exception ex)
        {
            // Any exception while binding is printed and the view is returned as it stands, which
            // can leave a recycled row showing another suggestion's text.
            ex.printStackTrace();
        }

        return view;
    }
}
