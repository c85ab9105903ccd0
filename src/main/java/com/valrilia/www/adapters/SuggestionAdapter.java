/*
 * Backs a list of Category items that can be filtered by label and shown in one of two row styles.
 * visibleItems is what the list shows, and allItems is a copy taken at construction that filtering
 * searches; publishResults copies the matches into visibleItems. viewMode is set once per adapter.
 * When it equals suggestionMode, rows show plain suggestion titles; otherwise rows have a radio
 * button that is checked when the label equals selectedValue.
 */
package com.valrilia.www.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.models.Category;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter implements Filterable {

    Context context;
    List<Category> visibleItems;
    List<Category> allItems;
    List<Category> matchingItems;
    LayoutInflater inflater;
    /**
     * Mode constants compared against viewMode. Only suggestionMode is tested, so
     * filterLocationMode, priceRangeMode and any other value all get the radio-button layout.
     */
    public int suggestionMode = 0;
    public int filterLocationMode = 1;
    public int priceRangeMode = 2;
    int viewMode = 0;
    String selectedValue = "";

    public SuggestionAdapter(Context context, ArrayList<Category> items, String selectedValue, int viewMode) {
        this.context = context;
        // visibleItems is the caller's list itself, so filtering clears and refills that same
        // list, while allItems stays an independent snapshot.
        this.visibleItems = items;
        this.allItems = new ArrayList<Category>(this.visibleItems);
        this.matchingItems = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.viewMode = viewMode;
        this.selectedValue = selectedValue;
    }

    public void setSelectedValue(String selectedValue) {

        this.selectedValue = selectedValue;
        // Rebinding the visible rows moves the radio check to the row whose label equals the new
        // value.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Category.getId rather than from the position.
        return visibleItems.get(position).getId();
    }

    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results;
            // A null constraint produces empty results with count 0, which publishResults ignores.
            if (constraint != null) {

                // matchingItems is handed out as the result, so each pass fills a new list and
                // never changes one that an earlier result still holds.
                matchingItems = new ArrayList<>();
                // An empty constraint restores every item.
                if (constraint.toString().equals("")) {

                    matchingItems.addAll(allItems);

                } else {

                    for (Category category : allItems) {

                        // Matching is case-insensitive and may occur anywhere in the label, so
                        // "caf" matches "Rooftop Cafe".
                        if (category.getLabel().toLowerCase().startsWith(constraint.toString().toLowerCase())
                                || category.getLabel().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            matchingItems.add(category);
                        }
                    }
                }
                results = new FilterResults();
                results.values = matchingItems;
                results.count = matchingItems.size();
            } else {
                results = new FilterResults();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Category> filteredList = (ArrayList<Category>) results.values;

            // Only a non-empty result replaces the list; zero matches leave the previous items
            // shown.
            if (results != null && results.count > 0) {

                visibleItems.clear();
                visibleItems.addAll(filteredList);
                notifyDataSetChanged();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Converts a chosen Category back to its label, which serves as the string form of the
            // selection.
            return ((Category) resultValue).getLabel();
        }
    };


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        SuggestionViewHolder holder = null;

        try {

            if (convertView == null) {
                // The layout is chosen when a row is inflated. viewMode is only assigned in the
                // constructor, so a recycled view always fits the current mode and its holder.
                int layoutResId = this.viewMode == suggestionMode ? R.layout.single_suggestion : R.layout.single_layout_filter_location;
                view = inflater.inflate(layoutResId, parent, false);
                holder = new SuggestionViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (SuggestionViewHolder) view.getTag();
            }

            Category category = visibleItems.get(position);

            if (this.viewMode == suggestionMode) {

                // Suggestion rows hide the details line and fill only the title.
                holder.detailsView.setVisibility(View.GONE);
                holder.titleView.setText(category.getLabel());
            } else {

                holder.titleView.setText(category.getLabel());

                // Both states are set, so a recycled row drops the check of its previous item.
                if (selectedValue.equals(category.getLabel()))
                    holder.radioButton.setChecked(true);
                else
                    holder.radioButton.setChecked(false);
            }

        } catch (NullPointerException npe) {
            // An exception during binding is printed, and the row is returned as far as it was
            // filled.
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private class SuggestionViewHolder {

        TextView titleView;
        TextView detailsView;
        RadioButton radioButton;
        LinearLayout containerLayout;

        /**
         * Looks up only the views of the layout chosen for viewMode; the fields for the other
         * layout stay null.
         */
        public SuggestionViewHolder(View view) {

            if (viewMode == suggestionMode) {

                titleView = (TextView) view.findViewById(R.id.textViewSuggTitle);
                detailsView = (TextView) view.findViewById(R.id.textViewSuggDetails);
            } else {

                titleView = (TextView) view.findViewById(R.id.textViewFirst);
                radioButton = (RadioButton) view.findViewById(R.id.radioButtonPriceRange);
                containerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutPriceRange);
                containerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutMiddle);
            }
        }
    }

}
