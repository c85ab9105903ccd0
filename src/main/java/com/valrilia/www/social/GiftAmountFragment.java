/*
 * Shows a grid of gift amounts fetched through GiftApi. onCreateView inflates the layout, binds
 * the views and creates the loader, then registers the amount callback, and only after that starts
 * the load, so the callback is in place before any result arrives. On success the progress bar is
 * hidden and the returned strings back the grid's adapter; on error or failure a toast is shown.
 */
package com.valrilia.www.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.adapters.GiftAmountAdapter;
import com.valrilia.www.api2.GiftApi;
import com.valrilia.www.callbacks.TagsCallback;
import com.valrilia.www.storage.SuggestionStore;

public class GiftAmountFragment extends Fragment {

    private View view;
    private ProgressBar progressBar;
    private GridView gridView;
    private GiftAmountAdapter adapter;
    private SuggestionStore suggestionStore;
    private GiftApi loader;

    public GiftAmountFragment(){}

    private void bindViews(){

        gridView = (GridView) view.findViewById(R.id.gridViewGiftAmount);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarGiftAmount);
        loader = new GiftApi(getActivity());
        suggestionStore = new SuggestionStore(getActivity());

    }

    private void loadGiftAmounts(){

        loader.setGiftAmountListener(new TagsCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(getActivity(), "Failed to load data!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoaded(String[] tags) {

                progressBar.setVisibility(View.GONE);

                // A new adapter is built for each result, so a later load replaces the grid
                // contents rather than adding to them.
                adapter = new GiftAmountAdapter(getActivity(), tags);
                gridView.setAdapter(adapter);
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(getActivity(), "Error occured!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void setupListeners(){



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_gift_amount, container, false);

        bindViews();
        setupListeners();
        loadGiftAmounts();

        // Must follow loadGiftAmounts(), which only registers the callback; this call starts the
        // fetch.
        loader.loadGiftAmounts();

        return view;
    }

}
