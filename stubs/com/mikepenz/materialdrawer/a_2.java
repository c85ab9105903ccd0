// Stand-in for MaterialDrawer's AccountHeader (shrunk name): the header view built for one profile,
// with its picture loaded through the DrawerImageLoader. A tap on the picture calls the image
// listener's a(), a long press its b(), and a tap on the name and email the selection listener.
// The view is shown only where a drawer is given it, which the app's drawer is not.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class a_2 {

    /** OnAccountHeaderProfileImageListener */
    public interface c_2 {
        /** onProfileImageClick */
        boolean a(View view, com.mikepenz.materialdrawer.d.a.d_2 profile, boolean current);

        /** onProfileImageLongClick */
        boolean b(View view, com.mikepenz.materialdrawer.d.a.d_2 profile, boolean current);
    }

    /** OnAccountHeaderSelectionViewClickListener */
    public interface d_2 {
        /** onClick */
        boolean a(View view, com.mikepenz.materialdrawer.d.a.d_2 profile);
    }

    private final ImageView imageView;
    private final TextView nameView;
    private final TextView emailView;
    private com.mikepenz.materialdrawer.d.a.d_2 profile;

    a_2(Activity activity, Typeface typeface, com.mikepenz.materialdrawer.d.a.d_2 profile, int background,
        final c_2 imageListener, final d_2 selectionListener) {
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(padding, padding, padding, padding);
        if (background != 0) {
            view.setBackgroundResource(background);
        }
        imageView = new ImageView(activity);
        view.addView(imageView, new LinearLayout.LayoutParams(4 * padding, 4 * padding));
        nameView = new TextView(activity);
        emailView = new TextView(activity);
        nameView.setTypeface(typeface);
        emailView.setTypeface(typeface);
        view.addView(nameView);
        view.addView(emailView);

        if (imageListener != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageListener.a(v, a_2.this.profile, true);
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return imageListener.b(v, a_2.this.profile, true);
                }
            });
        }
        if (selectionListener != null) {
            View.OnClickListener selectionClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionListener.a(v, a_2.this.profile);
                }
            };
            nameView.setOnClickListener(selectionClick);
            emailView.setOnClickListener(selectionClick);
        }
        a(profile);
    }

    /** updateProfile(profile) */
    public void a(com.mikepenz.materialdrawer.d.a.d_2 profile) {
        this.profile = profile;
        if (profile != null) {
            nameView.setText(profile.getName());
            emailView.setText(profile.getEmail());
            com.mikepenz.materialdrawer.e.b_2.load(imageView, profile.getIcon());
        }
    }
}
