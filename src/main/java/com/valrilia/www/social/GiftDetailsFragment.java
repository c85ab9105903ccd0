/*
 * Collects recipient and sender details for a gift and reports each field to the host through
 * PairCallback.onFinished as the user types. The card type arrives through putValue into a static
 * field. Each time the page becomes visible, that type decides which sections show: "paperback"
 * hides the friend and "your info" parts and retitles the page, while "ecard" hides the address
 * fields. Also on becoming visible, empty sender fields are filled from UserPreferences. The host
 * must implement PairCallback or attaching fails.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.callbacks.PairCallback;
import com.valrilia.www.helpers.UserPreferences;
import com.valrilia.www.storage.SuggestionStore;

public class GiftDetailsFragment extends Fragment {

    /**
     * Static, so a value put on any instance is seen by all. The empty default matches neither
     * card type, so no section is hidden until a type arrives.
     */
    private static String giftCardType = "";
    private View view;
    private LinearLayout friendDetailsLayout;
    private TextView titleView, subtitleView, yourInfoView, addressLabel;
    private EditText friendNameEdit, friendEmailEdit, nameEdit, emailEdit, phoneEdit, addressEdit;
    private View addressView;
    private PairCallback listener;
    /**
     * Keys sent with onFinished; "phone_no" and "delivery_address" are the same keys that
     * GiftPaymentFragment.putValue accepts.
     */
    private String recipientNameKey = "recipient_name", recipientEmailKey = "recipient_email";
    private String nameKey = "name", emailKey = "email", phoneKey = "phone_no";
    private String addressKey = "delivery_address";
    private SuggestionStore suggestionStore;
    private UserPreferences userInfo;

    public GiftDetailsFragment(){}

    /**
     * Looks up every input and label by id. It must run after inflation and before addTextWatchers
     * and setUserVisibleHint touch these fields.
     */
    private void bindViews(){

        friendDetailsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFriendDetails);
        titleView = (TextView) view.findViewById(R.id.textViewDetailsTitle);
        subtitleView = (TextView) view.findViewById(R.id.textViewDetailsSubTitle);
        yourInfoView = (TextView) view.findViewById(R.id.textViewDetailsYourInfo);
        friendNameEdit =(EditText) view.findViewById(R.id.editTextFriendName);
        friendEmailEdit =(EditText) view.findViewById(R.id.editTextFriendEmail);
        nameEdit = (EditText) view.findViewById(R.id.editTextName);
        emailEdit = (EditText) view.findViewById(R.id.editTextEmail);
        phoneEdit = (EditText) view.findViewById(R.id.editTextPhone);
        addressEdit =(EditText) view.findViewById(R.id.editTextAddress);
        addressLabel = (TextView) view.findViewById(R.id.textViewAddress);
        addressView = view.findViewById(R.id.viewAddress);

        suggestionStore = new SuggestionStore(getActivity());
        userInfo = new UserPreferences(getActivity());
    }

    private void loadDefaults(){



    }

    private void restoreState(){



    }

    /**
     * Each watcher sends the field's whole current text after every change, so the host gets one
     * call per keystroke. For every field except the phone, the host therefore holds the latest
     * text, including an empty string after clearing.
     */
    private void addTextWatchers(){

        friendNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                listener.onFinished(recipientNameKey, friendNameEdit.getText().toString());

            }
        });

        friendEmailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                listener.onFinished(recipientEmailKey, friendEmailEdit.getText().toString());

            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                listener.onFinished(nameKey, nameEdit.getText().toString());

            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                listener.onFinished(emailKey, emailEdit.getText().toString());

            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The phone is reported only at exactly 11 characters. Typing up to 11 sends it
                // once, while 10 or 12 characters send nothing and leave the host with the last
                // 11-character value.
                if(phoneEdit.getText().toString().length() == 11){

                    listener.onFinished(phoneKey, phoneEdit.getText().toString());

                }

            }
        });

        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                listener.onFinished(addressKey, addressEdit.getText().toString());

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_gift_details, container, false);

        bindViews();
        loadDefaults();
        restoreState();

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
     * Only "gift_card_type" is handled and other keys are ignored. The value takes effect at the
     * next setUserVisibleHint(true).
     */
    public void putValue(String key, String value){

        switch (key){

            case "gift_card_type":
                GiftDetailsFragment.giftCardType = value;
            break;

        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, the fragment holds no reference to the host activity.
        listener = null;
    }

    /**
     * Runs each time the page's visibility hint changes; work is done only when the page becomes
     * visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {

            // Only empty fields are filled, so user edits survive repeat visits. setText fires the
            // watchers above, so prefilled values are also reported to the host, the phone only if
            // it is 11 characters long.
            if (nameEdit.getText().toString().isEmpty()) {

                nameEdit.setText(userInfo.getFullName());

            }
            if (emailEdit.getText().toString().isEmpty()) {

                emailEdit.setText(userInfo.getEmail());

            }
            if (phoneEdit.getText().toString().isEmpty()) {

                phoneEdit.setText(userInfo.getMobileNo());

            }

            // Nothing here makes a hidden section visible again, so once the type has hidden one,
            // it stays hidden for the life of this view.
            if (giftCardType.equals("paperback")) {
                friendDetailsLayout.setVisibility(View.GONE);
                titleView.setText(R.string.title_paperback_details);
                subtitleView.setText(R.string.sub_title_paperback_details);
                yourInfoView.setVisibility(View.GONE);

            }else if(giftCardType.equals("ecard")){
                addressLabel.setVisibility(View.GONE);
                addressEdit.setVisibility(View.GONE);
                addressView.setVisibility(View.GONE);
            }
        }

    }
}
