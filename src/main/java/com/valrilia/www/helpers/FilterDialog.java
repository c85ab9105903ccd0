/*
 * Builds and shows a bottom-sheet filter with three sections: a searchable list of locations (food
 * types in nearby mode), a radio list of price ranges (offer types in RAMADAN mode) and an
 * open-now switch. The filterType string chooses the labels and where the list data comes from.
 * Each show() inflates a fresh layout, wires listeners and may expand one section. Selections live
 * in fields that outlive the dialog, so a later show() passes the previous price index and search
 * text into the new adapters. Done hands the selections to the hosting context, and reset() clears
 * them.
 */
package com.valrilia.www.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;

import com.valrilia.R;
import com.valrilia.www.adapters.SuggestionAdapter;
import com.valrilia.www.api2.OutletApi;
import com.valrilia.www.callbacks.OptionsCallback;
import com.valrilia.www.models.Category;
import com.valrilia.www.storage.SuggestionStore;
import com.valrilia.www.views.BottomSheetListView;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog {

    LinearLayout openNowLayout,firstSectionLayout,priceRangeLayout,firstExpandedLayout;
    BottomSheetListView firstNavList,priceRangeList;
    AppCompatTextView doneButton,cancelButton,titleText, bottomTitleText,firstTitleText;

    AppCompatImageView priceRangeExpandIcon,firstExpandIcon;
    AppCompatEditText firstSearchInput;

    SuggestionAdapter locationAdapter = null;
    private ArrayList<Object> items = null;
    Switch openNowSwitch;
    private BottomSheetDialog dialog;

    FilterCallback callback;
    OutletApi locationLoader;
    /**
     * Starts at a value no row can have, so no radio is checked at first; reset() uses 1000 for
     * the same effect.
     */
    private int selectedPriceIndex = 100;

    private String searchText = "";

    private int viewMode = 1;

    private String selectedLocationId = "", selectedLocationName = "";
    private String selectedPriceValue = "";
    Context context;

    /**
     * These constants match show()'s mode argument. MODE_OTHER and any other value reach the
     * default branch, which leaves the title as the layout sets it.
     */
    private final int MODE_FILTER = 0;
    private final int MODE_FIRST_SECTION = 1;
    private final int MODE_PRICE_RANGE = 2;
    private final int MODE_OTHER = 3;

    List<String> locationNames;
    private boolean openNowOnly = false;
    private ArrayList<Category> locations;
    private SuggestionStore suggestionStore;
    private String filterType = "";
    private ArrayList<String> priceLabels;
    private String selectedOfferType = "";
    /**
     * show() sets this to true so that the toggles collapse the sheet down to one section. The
     * header click listeners pass false, so a tap only expands or collapses a section.
     */
    private boolean sectionExpanded = false;
    private PriceRangeAdapter priceRangeAdapter;

    public FilterDialog(Context context, String filterType) {
        this.context = context;
        this.filterType = filterType;
        suggestionStore = new SuggestionStore(context);
        locationLoader = new OutletApi(context);

        // The context doubles as the result receiver. A context that does not implement
        // FilterCallback fails here at construction, not later when Done is tapped.
        try {
            callback = (FilterCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }


    /**
     * With reset set, hides all three section headers so only this section's body remains, and
     * retitles the sheet. It then flips the body's visibility and icon, and closes the price list
     * so that at most one body is open.
     */
    private void toggleFirstSection(boolean reset) {

        if (reset) {
            firstSectionLayout.setVisibility(View.GONE);
            openNowLayout.setVisibility(View.GONE);
            priceRangeLayout.setVisibility(View.GONE);

            // Any other filterType value leaves the title unchanged.
            if (filterType.equals("in_a_tag_restaurant_searching") || filterType.equals("RAMADAN")) {
                titleText.setText(R.string.location);
            } else if (filterType.equals("nearby_restaurant_searching")) {
                titleText.setText(R.string.food_type);
            }
        }


        if (firstExpandedLayout.getVisibility() == View.VISIBLE) {
            firstExpandedLayout.setVisibility(View.GONE);
            firstExpandIcon.setImageResource(R.drawable.ic_plus_black_symbol);
        } else {
            firstExpandedLayout.setVisibility(View.VISIBLE);
            firstExpandIcon.setImageResource(R.drawable.ic_minus_symbol);
        }

        if (priceRangeList.getVisibility() == View.VISIBLE) {
            priceRangeList.setVisibility(View.GONE);
            priceRangeExpandIcon.setImageResource(R.drawable.ic_plus_black_symbol);
        }
    }

    /**
     * Mirrors toggleFirstSection for the price list. RAMADAN mode titles the sheet with the
     * offer-type string, and opening this list closes the first section's body.
     */
    private void togglePriceRange(boolean reset) {
        if (reset) {
            if (filterType.equals("RAMADAN")) {
                titleText.setText(R.string.type_scoop);
            } else {
                titleText.setText(R.string.price_range);
            }
            firstSectionLayout.setVisibility(View.GONE);
            openNowLayout.setVisibility(View.GONE);
            priceRangeLayout.setVisibility(View.GONE);
        }


        if (priceRangeList.getVisibility() == View.VISIBLE) {
            priceRangeList.setVisibility(View.GONE);
            priceRangeExpandIcon.setImageResource(R.drawable.ic_plus_black_symbol);
        } else {
            priceRangeList.setVisibility(View.VISIBLE);
            priceRangeExpandIcon.setImageResource(R.drawable.ic_minus_symbol);
        }

        if (firstExpandedLayout.getVisibility() == View.VISIBLE) {
            firstExpandedLayout.setVisibility(View.GONE);
            firstExpandIcon.setImageResource(R.drawable.ic_plus_black_symbol);
        }
    }

    /**
     * Registers the listener for categories requested by loadCategories in nearby mode. Failures
     * and errors are ignored, so the list keeps whatever adapter is already bound.
     */
    private void loadLocations() {
        locationLoader.setCategoryListener(new OptionsCallback() {
            @Override
            public void onLoaded(List<Category> categories) {
                locations.addAll(categories);
                for (int i = 0; i < locations.size(); i++) {
                    locationNames.add(locations.get(i).getLabel());
                }
                // Assigning the field matters because the text watcher and the item click listener
                // read locationAdapter each time they run, so both switch to this new adapter.
                firstNavList.setAdapter(locationAdapter = new SuggestionAdapter(context, locations, searchText, viewMode));
            }

            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onError(String reason) {

            }
        });
    }

    /**
     * Inflates a new sheet and dialog on every call, looks up the views, fills the price and
     * location data, and binds adapters. It must run before setupListeners and the toggles, which
     * use the views it assigns.
     */
    private void setupViews() {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_sheet_filter, null);
        dialog = new BottomSheetDialog(context);
        // ADJUST_RESIZE makes the window shrink when the keyboard opens for the search box, so the
        // keyboard does not cover the list.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        priceRangeList = (BottomSheetListView) view.findViewById(R.id.listViewPriceRange);
        priceRangeExpandIcon = (AppCompatImageView) view.findViewById(R.id.imageViewExpand);
        firstExpandIcon = (AppCompatImageView) view.findViewById(R.id.imageViewExpandFirst);
        priceRangeLayout = (LinearLayout) view.findViewById(R.id.linearLayoutPriceRange);
        firstSectionLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFirst);
        firstExpandedLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFirstExpanded);
        firstNavList = (BottomSheetListView) view.findViewById(R.id.listViewFirstNav);
        firstSearchInput = (AppCompatEditText) view.findViewById(R.id.editTextFirstSearch);
        doneButton = (AppCompatTextView) view.findViewById(R.id.textViewDone);
        cancelButton = (AppCompatTextView) view.findViewById(R.id.textViewCancel);
        openNowSwitch = (Switch) view.findViewById(R.id.switchOpenNow);
        openNowLayout = (LinearLayout) view.findViewById(R.id.linearLayoutOpenNow);
        titleText = (AppCompatTextView) view.findViewById(R.id.textViewTitle);
        firstTitleText = (AppCompatTextView) view.findViewById(R.id.textViewFirstTitle);
        bottomTitleText = (AppCompatTextView) view.findViewById(R.id.appCompatTextViewBottomTitle);

        // New lists on every show, so categories loaded during an earlier show do not carry over.
        locations = new ArrayList<>();
        locationNames = new ArrayList<>();

        priceLabels = new ArrayList<>();
        ArrayList<String> prices = new ArrayList<>();

        // Each of the five rows pairs a lower label with an upper price: row 0 is "0-" with "200",
        // row 2 is "350-" with "600", and row 4 is "Above " with "1200". In RAMADAN mode prices
        // stays empty and only the labels are read.
        if (!filterType.equals("RAMADAN")) {
            priceLabels.add("0-");
            priceLabels.add("200-");
            priceLabels.add("350-");
            priceLabels.add("600-");
            priceLabels.add("Above ");


            prices.add("200");
            prices.add("350");
            prices.add("600");
            prices.add(("1200"));
            prices.add("1200");

        } else {
            openNowLayout.setVisibility(View.GONE);
            bottomTitleText.setText(R.string.type_scoop);
            priceLabels.add("Buffet");
            priceLabels.add("Platter");
            priceLabels.add("Unlimited");
            priceLabels.add("Buy 1 Get 1");

        }

        // The adapter is first bound to the empty list. In nearby mode onLoaded fills it and binds
        // a new adapter to it.
        locationAdapter = new SuggestionAdapter(context, locations, searchText, viewMode);
        firstNavList.setAdapter(locationAdapter);


        // These two modes read the cached locations from SuggestionStore right away. Nearby mode
        // starts a remote category load whose results arrive through loadLocations' listener.
        if (filterType.equals("in_a_tag_restaurant_searching") || filterType.equals("RAMADAN")) {
            locations = suggestionStore.getLocations();
            locationAdapter = new SuggestionAdapter(context, locations, searchText, viewMode);
            firstNavList.setAdapter(locationAdapter);
        } else if (filterType.equals("nearby_restaurant_searching")) {
            firstSearchInput.setHint(R.string.search_food_type);
            firstTitleText.setText(R.string.food_type);
            locationLoader.loadCategories();
        }

        // Each text change filters whichever adapter the field holds at that moment.
        FilterTextWatcher textWatcher = new FilterTextWatcher();
        textWatcher.setFilterCallback(new FilterTextWatcher.FilterCallback() {
            @Override
            public void onFilter(String text) {
                locationAdapter.getFilter().filter(text);
            }
        });
        firstSearchInput.addTextChangedListener(textWatcher);
        if (openNowOnly) {
            openNowSwitch.setChecked(true);
        } else {
            openNowSwitch.setChecked(false);
        }

        // The price rows compare against the outer selectedPriceIndex, so a previous choice shows
        // as checked when the sheet is shown again.
        priceRangeAdapter = new PriceRangeAdapter(context, priceLabels, prices, selectedPriceIndex, filterType);
        priceRangeList.setAdapter(priceRangeAdapter);


        dialog.setContentView(view);
    }

    private void setupListeners() {
        firstSectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionExpanded = false;
                toggleFirstSection(sectionExpanded);
            }
        });

        priceRangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionExpanded = false;
                togglePriceRange(sectionExpanded);
            }
        });

        firstNavList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stores the id and label, and copies the label into searchText so the adapter
                // marks that row and the next show passes it to the new adapter.
                Category category = (Category) locationAdapter.getItem(position);
                // This sends the location id as a string.
                selectedLocationId = String.valueOf(category.getId());
                selectedLocationName = category.getLabel();
                searchText = selectedLocationName;
                locationAdapter.setSelectedValue(searchText);
            }
        });

        priceRangeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In RAMADAN mode row 3 sends "buy" and the other rows send their label as is, for
                // example "Buffet".
                if (filterType.equals("RAMADAN")) {

                    if (position == 3)
                        selectedOfferType = "buy";
                    else
                        selectedOfferType = priceLabels.get(position);
                }

                selectedPriceIndex = position;
                // Example: tapping the "350-" row (index 2) sends "3".
                selectedPriceValue = String.valueOf(position + 1);
                // Redraws the rows so the radio check moves to the newly selected index.
                priceRangeAdapter.notifyDataSetChanged();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Sends the current field values, then dismisses. The values stay in the
                    // fields afterwards.
                    callback.onFilterApplied(selectedLocationId, selectedLocationName, selectedPriceValue, selectedOfferType, openNowOnly);
                } catch (ClassCastException ignored) {
                }

                dialog.dismiss();
            }
        });

        openNowSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the flag on each click instead of reading the switch. It relies on
                // setupViews having set the switch to match openNowOnly.
                if (openNowOnly) {
                    openNowOnly = false;
                } else {
                    openNowOnly = true;
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel skips the callback, but choices made before it stay in the fields for the
                // next Done or show unless reset() is called.
                dialog.dismiss();
            }
        });
    }

    /**
     * Clears only the fields, so the effect shows on the next show() call; 1000 matches no row, so
     * no price is checked.
     */
    public void reset() {
        selectedLocationName = "";
        selectedLocationId = "";
        openNowOnly = false;
        selectedPriceValue = "";
        searchText = "";
        selectedPriceIndex = 1000;
        selectedOfferType = "";
    }

    /**
     * openNow seeds the switch. Setting sectionExpanded to true makes the chosen toggle hide the
     * other headers. Example: mode 2 opens only the price list, titled with the price-range string
     * (the offer-type string in RAMADAN mode).
     */
    public void show(int mode, boolean openNow) {
        openNowOnly = openNow;
        sectionExpanded = true;
        setupViews();
        setupListeners();
        loadLocations();
        switch (mode) {
            case MODE_FILTER:
                titleText.setText(R.string.filter);
                break;
            case MODE_FIRST_SECTION:
                toggleFirstSection(sectionExpanded);
                break;
            case MODE_PRICE_RANGE:
                togglePriceRange(sectionExpanded);
                break;
            default:
                break;
        }
        dialog.show();
    }

    public interface FilterCallback {
        /**
         * selectedPriceValue receives the 1-based row number as a string, not the 0-based index.
         */
        void onFilterApplied(String selectedLocationId, String selectedLocationName, String selectedPriceValue, String selectedOfferType, boolean filterByOpenNow);
    }

    /**
     * Draws one row per label and inflates a new view on every call. Non-RAMADAN rows show a run
     * of currency signs, the lower label and the upper price; RAMADAN rows show only the label.
     */
    class PriceRangeAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final ArrayList<String> labels;
        private final ArrayList<String> prices;
        private final int selectedIndex;

        public PriceRangeAdapter(Context context, ArrayList<String> labels, ArrayList<String> prices, int selectedIndex, String filterType) {
            super(context, -1, labels);
            this.context = context;
            this.labels = labels;
            this.prices = prices;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.single_layout_filter_price_range, parent, false);
            AppCompatTextView iconOne = (AppCompatTextView) view.findViewById(R.id.textViewFirst);
            AppCompatTextView currencySymbolOne = (AppCompatTextView) view.findViewById(R.id.textViewTaka1);
            AppCompatTextView priceRangeOne = (AppCompatTextView) view.findViewById(R.id.textViewPriceRange1);
            AppCompatTextView currencySymbolTwo = (AppCompatTextView) view.findViewById(R.id.textViewTaka2);
            AppCompatTextView priceRangeTwo = (AppCompatTextView) view.findViewById(R.id.textViewPriceRange2);
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioButtonPriceRange);
            LinearLayout checkboxLayout = (LinearLayout) view.findViewById(R.id.linearLayoutPriceRange);

            // Reads the outer selectedPriceIndex rather than selectedIndex, so
            // notifyDataSetChanged after a click moves the check.
            if (position == selectedPriceIndex) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

            if (filterType.equals("RAMADAN")) {
                iconOne.setText(labels.get(position));

            } else {

                // one currency sign per price level
                String text = "";
                // Row n gets n+1 signs: row 0 gets one and row 4 gets five.
                for (int i = 0; i <= position; i++) {
                    text = text + FilterDialog.this.context.getString(R.string.Tk);
                }

                iconOne.setTypeface(Typeface.createFromAsset(FilterDialog.this.context.getAssets(), "fonts/kalpurushNew.ttf"));
                iconOne.setText(text);
                // The last row ("Above ") skips the first currency sign, so that view keeps what
                // the layout gives it.
                if (position != 4) {
                    currencySymbolOne.setTypeface(Typeface.createFromAsset(FilterDialog.this.context.getAssets(), "fonts/kalpurushNew.ttf"));
                    currencySymbolOne.setText(R.string.Tk);
                }
                priceRangeOne.setText(labels.get(position));
                currencySymbolTwo.setTypeface(Typeface.createFromAsset(FilterDialog.this.context.getAssets(), "fonts/kalpurushNew.ttf"));
                currencySymbolTwo.setText(R.string.Tk);
                priceRangeTwo.setText(prices.get(position));

            }
            return view;
        }
    }
}
