/*
 * Shows the code of conduct, stored as the raw HTML resource coc, in a TextView under a toolbar
 * whose Up button goes back. Loading happens once in onCreate, after the toolbar is set up.
 */
package com.valrilia.www.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.valrilia.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.io.InputStream;

public class CodeOfConductActivity extends AppCompatActivity {

    private TextView codeText;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarCoc);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void loadCodeOfConduct() {
        codeText = (TextView) findViewById(R.id.textViewCoc);

        // try-with-resources closes the stream; the buffer is sized from available(), and the
        // bytes are decoded with the platform default charset before HTML rendering.
        try (InputStream is = getResources().openRawResource(R.raw.coc)) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String text = new String(buffer);
            codeText.setText(Html.fromHtml(text));
        } catch (Exception e) {
            e.printStackTrace();
            codeText.setText("Error: can't show code of conducts.");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_of_conduct);

        setupToolbar();
        loadCodeOfConduct();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed and consumes the event by returning true; other
                // items fall through to the base class.
                onBackPressed();
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }
}
