/*
 * Lists promotions from PromotionLoader and lets the user submit a promo code through a dialog,
 * which may be prefilled from a deep link. onCreate registers two callbacks on the loader before
 * handleIntent and the first fetchPromos call. The list callback rebuilds the adapter from four
 * parallel lists, and the action callback reports submit results. A successful submit closes the
 * dialog and fetches the list again. fromDeepLink, set by handleIntent, makes onBackPressed also
 * start SplashActivity.
 */
package com.valrilia.www.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.R;
import com.valrilia.www.adapters.PromoAdapter;
import com.valrilia.www.api2.PromotionLoader;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.helpers.ConnectionHelper;
import com.valrilia.www.helpers.UserPreferences;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PromoActivity extends AppCompatActivity {
	private PromoAdapter promoAdapter;
	private ListView listView;
	private Button submitButton;
	private Toolbar toolbar;
	private Dialog promoDialog;
	/**
	 * Empty means there is no deep-link code. A non-empty value opens the dialog and prefills its
	 * text field.
	 */
	private String promoCode = "";
	/**
	 * Becomes true once an ACTION_VIEW intent with non-empty data is handled. The
	 * NullPointerException handler resets it to false.
	 */
	private boolean fromDeepLink;
	private PromotionLoader promoRepository;
	private ConnectionHelper networkChecker;
	private UserPreferences session;

	private void setupViews() {
		promoCode = "";
		fromDeepLink = false;
		listView = (ListView) findViewById(R.id.listViewPromo);
		submitButton = (Button) findViewById(R.id.buttonSubmitPromo);
		promoRepository = new PromotionLoader(this);
		networkChecker = new ConnectionHelper(this);
		session = new UserPreferences(this);
		listView.setAdapter(promoAdapter);
	}

	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbarPromo);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	private void setupListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPromoDialog();
			}
		});
	}

	private void setupCallbacks() {
		promoRepository.setPromoListCallback(new PromotionLoader.PromoListCallback() {
			@Override
			public void onMessage(String message) {
				// A message response hides the list without showing any text.
				listView.setVisibility(View.GONE);
			}

			@Override
			public void onPromos(List<String> names, List<String> amounts, List<String> expires, List<Boolean> status) {
				// A new adapter replaces the old one on every response, so the list always shows
				// only the latest fetch.
				promoAdapter = new PromoAdapter(PromoActivity.this, names, amounts, expires, status);
				listView.setAdapter(promoAdapter);
				listView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(String message) {
				listView.setVisibility(View.GONE);
			}
		});
		promoRepository.setActionCallback(new ActionCallback() {

			@Override
			public void onSuccess(String message) {
				Toast.makeText(PromoActivity.this, message, Toast.LENGTH_SHORT).show();
				// After a success the dialog closes and the promo list is fetched again.
				promoDialog.dismiss();
				if (networkChecker.isConnected()) {
					// The list is reloaded only when online. Otherwise the snackbar is shown and
					// the old rows stay.
					promoRepository.fetchPromos();
				} else {
					networkChecker.showSnackbar();
				}
			}

			@Override
			public void onError(String message) {
				// An error only shows the message. The dialog stays open.
				Toast.makeText(PromoActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String message) {
				// A failure is handled like an error: the message is toasted and the dialog stays
				// open.
				Toast.makeText(PromoActivity.this, message, Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void handleIntent() {
		final Intent intent = getIntent();
		final String action = intent.getAction();
		final Uri data = intent.getData();
		try {
			// If the intent has no action or no data, a call here throws NullPointerException,
			// which the catch turns into fromDeepLink false.
			if (action.equals(Intent.ACTION_VIEW) && !data.toString().isEmpty()) {
				fromDeepLink = true;
				if (session.isLoggedIn()) {
					// A missing "code" query parameter leaves promoCode empty, which skips the
					// dialog below.
					promoCode = data.getQueryParameter("code") != null ? data.getQueryParameter("code") : "";
				} else {
					// With no logged-in session, back is pressed at once. Because fromDeepLink is
					// already true, this also starts SplashActivity, and promoCode stays empty so
					// no dialog opens.
					onBackPressed();
				}
				if (!promoCode.isEmpty()) {
					showPromoDialog();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			fromDeepLink = false;
		}
	}

	public void showPromoDialog() {
		// Each call builds a new dialog and stores it in promoDialog, which the action callback
		// dismisses on success.
		promoDialog = new Dialog(this);
		// Android needs window features to be requested before setContentView, so this call has to
		// come first.
		promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		promoDialog.setContentView(R.layout.dialog_promo_dode);
		// Setting the layout after the content is set makes the dialog full width and only as tall
		// as its content.
		promoDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		final AppCompatEditText editText = (AppCompatEditText) promoDialog.findViewById(R.id.editTextPromo);
		if (!promoCode.isEmpty()) {
			editText.setText(promoCode);
		}
		TextView submit = (TextView) promoDialog.findViewById(R.id.buttonSubmitPromo);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (networkChecker.isConnected()) {
					// The code is read when submit is clicked. The response goes to the action
					// callback, which dismisses promoDialog only on success.
					promoRepository.submitPromoCode(editText.getText().toString());
				} else {
					networkChecker.showSnackbar();
				}
			}
		});
		TextView cancel = (TextView) promoDialog.findViewById(R.id.buttonCancelPromo);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				promoDialog.dismiss();
			}
		});
		promoDialog.show();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onBackPressed() {
		if (fromDeepLink) {
			super.onBackPressed();
			// The default back handling runs first, and then SplashActivity is started for a
			// deep-link entry.
			startActivity(new Intent(this, SplashActivity.class));
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo);
		setupViews();
		setupToolbar();
		setupListeners();
		// The callbacks are registered before handleIntent and fetchPromos so that every response
		// has a listener.
		setupCallbacks();
		// handleIntent runs after setupViews because setupViews resets promoCode and fromDeepLink,
		// which would otherwise overwrite the deep-link values.
		handleIntent();
		if (networkChecker.isConnected()) {
			// The promotion list is fetched whether or not the deep link opened the dialog.
			promoRepository.fetchPromos();
		} else {
			networkChecker.showSnackbar();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				toReturn = true;
				break;
			default:
				toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}

}
