/*
 * Shows a list of featured collections built from suggestion JSON kept in local storage. onCreate
 * sets the layout, toolbar and views, makes the search-again control close the screen, and then
 * calls loadCollections. loadCollections parses the stored JSON array on the spot, drops entries
 * whose type is "location", and hands the rest to a CollectionAdapter in a vertical RecyclerView.
 * If parsing fails, the no-data layout is shown instead of the list. Views must be bound before
 * loadCollections runs, because it writes to them.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.adapters.CollectionAdapter;
import com.valrilia.www.models.Collection;
import com.valrilia.www.storage.SuggestionStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCollectionsListActivity extends AppCompatActivity {

    private TextView searchAgainView;

    private RecyclerView recyclerView;

    private Toolbar toolbar;

    /**
     * Makes the toolbar the support action bar, which is why getSupportActionBar returns it here.
     * The title is hidden and the home icon becomes an up arrow, which onOptionsItemSelected
     * handles.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarAllCollection);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private TextView resultNumberText, resultTitleText, detailsText, searchAgainButton;

    private LinearLayout noDataLayout;

    private ProgressBar progressBar;

    private LinearLayoutManager layoutManager;

    private CollectionAdapter collectionsAdapter;

    /**
     * The lookups only work after setContentView, so onCreate calls this method second.
     * searchAgainView and searchAgainButton both point to the same view id.
     */
    private void bindViews() {
        resultNumberText = (TextView) findViewById(R.id.textViewAllCollectionResultNumber);
        resultTitleText = (TextView) findViewById(R.id.textViewCollectionResultTitle);
        detailsText = (TextView) findViewById(R.id.textViewCollectionDetails);
        progressBar = (ProgressBar) findViewById(R.id.progressBarCollectionLoading);
        noDataLayout = (LinearLayout) findViewById(R.id.linearLayoutNoCollectionData);
        searchAgainView = (TextView) findViewById(R.id.textViewSearchAgainFromCollection);
        noDataLayout = (LinearLayout) findViewById(R.id.linearLayoutNoCollectionData);
        searchAgainButton = (TextView) findViewById(R.id.textViewSearchAgainFromCollection);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewAllCollections);
    }

    /**
     * Search-again only closes this screen and returns to the screen that started it.
     */
    private void setupSearchAgain() {
        searchAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Runs on the calling thread with no background work. The progress bar is hidden at the end of
     * both the success path and the failure path.
     */
    private void loadCollections() {
        SuggestionStore store = new SuggestionStore(this);

        String collectionSuggestions = store.getFeaturedCollections();

        try {

            ArrayList<Collection> collections = new ArrayList<>();

            // Text that is not a valid JSON array throws JSONException, which lands in the catch
            // below.
            JSONArray array = new JSONArray(collectionSuggestions);

            JSONObject object;

            // Location entries are not collections, so they are skipped
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);
                // getString throws if a key is missing, so one malformed entry stops the whole
                // load and the no-data layout appears instead of a partial list.
                if (!object.getString("type").equals("location")) {
                    collections.add(new Collection(object.getString("colllectionid"), object.getString("collectionname"), object.getString("details"), object.getString("imagelink")));
                }
            }

            // The count covers only the kept entries. For example, 5 entries of which 2 are
            // locations gives "3 results in". An empty result still shows "0 results in" with an
            // empty list, not the no-data layout.
            resultNumberText.setText(collections.size() + " results in");

            layoutManager = new LinearLayoutManager(this);

            recyclerView.setLayoutManager(layoutManager);

            collectionsAdapter = new CollectionAdapter(collections, this, 1);

            recyclerView.setAdapter(collectionsAdapter);

            progressBar.setVisibility(View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
            // The recycler is hidden so that only the no-data layout and its search-again control
            // remain visible.
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy's context wrapper so that views inflated later
        // pick up its font handling. This has to happen here, before any layout is inflated.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_collections_list);

        setupToolbar();

        bindViews();

        setupSearchAgain();

        loadCollections();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean value;

        switch (item.getItemId()) {
            // The up arrow closes the screen directly.
            case android.R.id.home:
                finish();
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
        }

        return value;
    }
}
