// Stand-in for MaterialDrawer's AccountHeaderBuilder.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Typeface;

import com.mikepenz.materialdrawer.model.interfaces.IProfile;

public class AccountHeaderBuilder {

    private Activity activity;
    private Typeface typeface;
    private IProfile profile;
    private int background;
    private AccountHeader.OnAccountHeaderProfileImageListener imageListener;
    private AccountHeader.OnAccountHeaderSelectionViewClickListener selectionListener;

    public AccountHeaderBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AccountHeaderBuilder withTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** The header shows the first one */
    public AccountHeaderBuilder addProfiles(IProfile... profiles) {
        if (profile == null && profiles.length > 0) {
            profile = profiles[0];
        }
        return this;
    }

    public AccountHeaderBuilder withHeaderBackground(int background) {
        this.background = background;
        return this;
    }

    /** A display option of the header list; this header has no profile list, so it changes nothing. */
    public AccountHeaderBuilder b(boolean option) {
        return this;
    }

    /** A display option of the header list; this header has no profile list, so it changes nothing. */
    public AccountHeaderBuilder a(boolean option) {
        return this;
    }

    public AccountHeaderBuilder withOnAccountHeaderProfileImageListener(AccountHeader.OnAccountHeaderProfileImageListener imageListener) {
        this.imageListener = imageListener;
        return this;
    }

    public AccountHeaderBuilder withOnAccountHeaderSelectionViewClickListener(AccountHeader.OnAccountHeaderSelectionViewClickListener selectionListener) {
        this.selectionListener = selectionListener;
        return this;
    }

    public AccountHeader build() {
        return new AccountHeader(activity, typeface, profile, background, imageListener, selectionListener);
    }
}
