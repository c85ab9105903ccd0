// Stand-in for FishBun's album screen: a grid of the pictures in the folder that the system
// property "picker.images" names (as content URIs of PickerProvider), or else of the device's
// pictures. A tap picks or unpicks one (up to the maximum); OK returns the picked URIs, once there
// are at least the minimum, under "intent_path" with RESULT_OK.
package com.sangcomz.fishbun;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This opens straight onto one grid of every picture, whereas FishBun first lists the albums and
 * opens a grid for each.
 */
public class PickerActivity extends Activity {

    private static final int OK = 1;

    private final ArrayList<Uri> images = new ArrayList<>();
    private final ArrayList<Uri> picked = new ArrayList<>();
    private FishBunCreator settings;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = FishBunCreator.current;
        loadImages();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The title stays the fixed word Album, where FishBun names the album being shown.
            SpannableString title = new SpannableString("Album");
            if (settings.titleColor != 0) {
                title.setSpan(new ForegroundColorSpan(settings.titleColor), 0, title.length(), 0);
            }
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (settings.homeDrawable != null) {
                actionBar.setHomeAsUpIndicator(settings.homeDrawable);
            }
            if (settings.actionBarColor != 0) {
                actionBar.setBackgroundDrawable(new ColorDrawable(settings.actionBarColor));
            }
        }
        if (settings.statusBarColor != 0) {
            getWindow().setStatusBarColor(settings.statusBarColor);
        }

        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(PickerActivity.this);
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                settings.imageAdapter.loadImage(view, images.get(position));
                view.setAlpha(picked.contains(images.get(position)) ? 0.4f : 1f);
                return view;
            }
        };
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri image = images.get(position);
                if (picked.contains(image)) {
                    picked.remove(image);
                } else if (picked.size() < settings.maxCount) {
                    picked.add(image);
                } else {
                    Toast.makeText(PickerActivity.this, "You can pick up to " + settings.maxCount + " pictures", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }
        });
        setContentView(grid);
    }

    private void loadImages() {
        String folder = System.getProperty("picker.images");
        if (folder != null) {
            File[] files = new File(folder).listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    images.add(PickerProvider.uriOf(file));
                }
            }
            return;
        }
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
            cursor.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem ok = menu.add(Menu.NONE, OK, Menu.NONE, "OK");
        if (settings.okDrawable != null) {
            ok.setIcon(settings.okDrawable);
        }
        ok.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == OK) {
            if (picked.size() < settings.minCount) {
                Toast.makeText(PickerActivity.this, "Pick at least " + settings.minCount + " pictures", Toast.LENGTH_SHORT).show();
            } else {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(FishBunCreator.INTENT_PATH, picked));
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
