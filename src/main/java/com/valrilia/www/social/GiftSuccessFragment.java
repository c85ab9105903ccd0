/*
 * Shows a fixed success screen from its layout, with no inputs, callbacks or state.
 */
package com.valrilia.www.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrilia.R;

public class GiftSuccessFragment extends Fragment {

    public GiftSuccessFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_gift_success, container, false);
    }

    /**
     * Only defers to the superclass; a visibility change triggers no work here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
