// Stand-in for MaterialDrawer's AccountHeader: the header view built for one profile, with its picture
// loaded through the DrawerImageLoader. A tap on the picture calls the image listener's
// onProfileImageClick, a long press its onProfileImageLongClick, and a tap on the name and email the
// selection listener.
// The view is shown only where a drawer is given it, which the app's drawer is not.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;

public class AccountHeader {

    public interface OnAccountHeaderProfileImageListener {
        boolean onProfileImageClick(View view, IProfile profile, boolean current);

        boolean onProfileImageLongClick(View view, IProfile profile, boolean current);
    }

    public interface OnAccountHeaderSelectionViewClickListener {
        boolean onClick(View view, IProfile profile);
    }

    private final ImageView imageView;
    private final TextView nameView;
    private final TextView emailView;
    private IProfile profile;

    AccountHeader(Activity activity, Typeface typeface, IProfile profile, int background,
        final OnAccountHeaderProfileImageListener imageListener, final OnAccountHeaderSelectionViewClickListener selectionListener) {
        // A plain column padded 16dp, with a picture 4 × 16 = 64dp square, stands in for the
        // library's header layout.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        // The column is held in no field and no getView() hands it out, unlike the library's
        // header.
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
                    imageListener.onProfileImageClick(v, AccountHeader.this.profile, true);
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return imageListener.onProfileImageLongClick(v, AccountHeader.this.profile, true);
                }
            });
        }
        if (selectionListener != null) {
            View.OnClickListener selectionClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionListener.onClick(v, AccountHeader.this.profile);
                }
            };
            nameView.setOnClickListener(selectionClick);
            emailView.setOnClickListener(selectionClick);
        }
        updateProfile(profile);
    }

    public void updateProfile(IProfile profile) {
        this.profile = profile;
        if (profile != null) {
            nameView.setText(profile.getName());
            emailView.setText(profile.getEmail());
            DrawerImageLoader.load(imageView, profile.getIcon());
        }
    }
}
