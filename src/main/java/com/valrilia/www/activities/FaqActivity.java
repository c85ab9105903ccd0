/*
 * Shows the bundled FAQ as formatted HTML in a text view, under a toolbar whose up arrow goes
 * back.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.valrilia.R;

import java.io.InputStream;

public class FaqActivity extends AppCompatActivity {

    private TextView faqText;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarFaq);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void loadFaq() {
        faqText = (TextView) findViewById(R.id.textViewFaq);
        // Reads the whole raw resource into one buffer sized by available(), decodes it with the
        // platform default charset and renders the markup as styled text; try-with-resources
        // closes the stream.
        try (InputStream is = getResources().openRawResource(R.raw.faq)) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String text = new String(buffer);
            faqText.setText(Html.fromHtml(text));
        } catch (Exception e) {
            e.printStackTrace();
            faqText.setText("Error: can't show faq.");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);
        setupToolbar();
        loadFaq();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts as the back key.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
