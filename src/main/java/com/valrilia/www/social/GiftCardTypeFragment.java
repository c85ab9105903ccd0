/*
 * Lets the user pick an "ecard" or "paperback" gift card and reports the choice to the host
 * activity through PairCallback under the key "gift_card_type". The last known choice lives in a
 * static field that only putValue writes, so it outlives this fragment instance. bindViews reads
 * it when the view is next built to decide which tick shows. The host must implement PairCallback
 * or attaching fails.
 */
package com.valrilia.www.social;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrilia.R;
import com.valrilia.www.callbacks.PairCallback;

public class GiftCardTypeFragment extends Fragment{

    View view;
    CardView ecardCard, paperbackCard;
    ImageView ecardTick, paperbackTick;
    PairCallback listener;
    /**
     * Static, so it is shared by every instance; it stays "ecard" until putValue sets it.
     */
    private static String selectedCardType = "ecard";

    public GiftCardTypeFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_giftcard_type, container, false);

        bindViews();
        setClickListeners();
        return view;
    }

    public void bindViews(){

        ecardCard = (CardView) view.findViewById(R.id.cardViewEcard);
        paperbackCard = (CardView) view.findViewById(R.id.cardViewPaperback);
        ecardTick = (ImageView) view.findViewById(R.id.imageViewTickEcard);
        paperbackTick = (ImageView) view.findViewById(R.id.imageViewTickPaperback);

        // Only "paperback" ticks the paperback card; "ecard" and any other value tick the ecard.
        if(selectedCardType.equals("paperback")){
            paperbackTick.setVisibility(View.VISIBLE);
        }else if (selectedCardType.equals("ecard")){
            ecardTick.setVisibility(View.VISIBLE);
        }else{
            ecardTick.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PairCallback) {
            listener = (PairCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    /**
     * Stores a value pushed from the host; only "gift_card_type" is handled and other keys are
     * ignored. The new type shows only after the view is rebuilt, since bindViews reads it there.
     */
    public void putValue(String key, String value){

        switch (key){

            case "gift_card_type":
                GiftCardTypeFragment.selectedCardType = value;
            break;

        }

    }

    public void setClickListeners(){

        ecardCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticks are swapped only when the ecard is not already ticked, but the choice is
                // reported on every click.
                if(ecardTick.getVisibility() != View.VISIBLE){

                    ecardTick.setVisibility(View.VISIBLE);
                    paperbackTick.setVisibility(View.GONE);

                }
                // The listener is null after onDetach(), so clicks then update ticks but report nothing.
                if(listener != null){

                    listener.onSuccess("gift_card_type", "ecard");

                }
            }
        });

        paperbackCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(paperbackTick.getVisibility() != View.VISIBLE) {

                    paperbackTick.setVisibility(View.VISIBLE);
                    ecardTick.setVisibility(View.GONE);

                }

                if(listener != null){

                    listener.onSuccess("gift_card_type", "paperback");

                }
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
