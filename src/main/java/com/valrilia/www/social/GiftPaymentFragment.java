/*
 * Lets the user choose between the "cod" and "bkash" payment options and reports the choice, plus
 * a bkash transaction number, to the host through PairCallback. Amount, phone number, delivery
 * address and payment method arrive through putValue into static fields. Each time the page
 * becomes visible, those fields are written into the instruction text and the address view.
 * Choosing an option rewrites paymentMethod and toggles which inputs show.
 */
package com.valrilia.www.social;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.callbacks.PairCallback;
import com.valrilia.www.storage.SuggestionStore;

public class GiftPaymentFragment extends Fragment {

    private View view, paymentView;
    private RadioGroup paymentTypeGroup;
    private TextView selectedText, deliveryAddressView;
    private EditText bkashTransNoEdit;
    private SuggestionStore suggestionStore;
    private RadioButton bkashButton, codButton;
    private PairCallback listener;
    /**
     * Static, so values put on one instance are visible to every instance; all of them start
     * empty.
     */
    private static String paymentMethod = "";
    private static String giftAmount = "", phoneNumber = "";
    private static String deliveryAddress = "";
    private String bkashTransKey = "bkash_trans_id";

    public GiftPaymentFragment(){}

    /**
     * Besides finding views, this installs the payment choice listener, so it must run before the
     * user can check an option.
     */
    private void bindViews(){

        selectedText = (TextView) view.findViewById(R.id.textViewSelected);

        paymentTypeGroup = (RadioGroup) view.findViewById(R.id.radioGroupPaymentType);
        bkashButton =(RadioButton) view.findViewById(R.id.radioButtonBkash);
        codButton = (RadioButton) view.findViewById(R.id.radioButtonCod);

        bkashTransNoEdit = (EditText) view.findViewById(R.id.editTextBkashTransNo);

        deliveryAddressView = (TextView) view.findViewById(R.id.textViewDeliveryAddress);

        paymentView = view.findViewById(R.id.viewPayment);

        suggestionStore = new SuggestionStore(getActivity());


        // Any checked id other than radioButtonCod, including -1 when the group is cleared, is
        // treated as "bkash".
        paymentTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                if(checkedId == R.id.radioButtonCod){

                    deliveryAddressView.setVisibility(View.VISIBLE);
                    bkashTransNoEdit.setVisibility(View.GONE);
                    paymentView.setVisibility(View.GONE);
                    paymentMethod = "cod";

                }else{

                    deliveryAddressView.setVisibility(View.GONE);
                    bkashTransNoEdit.setVisibility(View.VISIBLE);
                    paymentView.setVisibility(View.VISIBLE);
                    paymentMethod = "bkash";

                }

                // Reports the method just chosen; this also replaces any value the host put into
                // paymentMethod earlier.
                listener.onPaymentMethodChosen(paymentMethod);

            }
        });

    }

    private void addTextWatchers(){

        bkashTransNoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Only a 10-character transaction number is reported. Shorter or longer text sends
                // nothing, so the host keeps the last 10-character value.
                if(bkashTransNoEdit.getText().toString().length() == 10){

                    listener.onFinished(bkashTransKey, bkashTransNoEdit.getText().toString());

                }

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_gift_payment, container, false);

        bindViews();
        addTextWatchers();

        return view;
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
     * Keys outside the four cases are ignored. Values are read when the page next becomes visible,
     * not immediately.
     */
    public void putValue(String key, String value){

        switch (key){

            case "payment_method":
                GiftPaymentFragment.paymentMethod = value;
            break;

            case "gift_amount":
                GiftPaymentFragment.giftAmount = value;
            break;

            case "phone_no":
                GiftPaymentFragment.phoneNumber = value;
            break;

            case "delivery_address":
                GiftPaymentFragment.deliveryAddress = value;
            break;
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Runs on every visibility change, but the fields are refreshed only when the page becomes
     * visible, so later putValue calls show on the next visit.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser){

            // The amount and "BDT" are joined with no space: giftAmount "500" gives "Please pay
            // 500BDT to ...". With nothing put yet, both gaps stay empty.
            selectedText.setText("Please pay " + giftAmount + "BDT to " + phoneNumber + " using bKash.");

            deliveryAddressView.setText(deliveryAddress);

            // Reads paymentMethod each time the page shows, after the host has put the card type
            // in it. Selecting an option later overwrites it with "cod" or "bkash". INVISIBLE
            // keeps the COD button's space in the layout.
            if(paymentMethod.equals("ecard")){

                codButton.setVisibility(View.INVISIBLE);

            }

        }

    }
}
