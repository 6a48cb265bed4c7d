/*
 * Shows the outcome of a QPon draw from intent extras: a win (a non-empty "code") shows the prize
 * image, a rarity aura and a reveal button, and a loss shows a placeholder image and a button that
 * only closes the screen. The isViewedCode flag drives the shared button. On a win the first tap
 * reveals the code page in the WebView, and the next tap returns RESULT_OK with result "finish".
 * The redeem button, made visible by the reveal, returns the same result and passes the code to
 * toQPonRedeemList.
 */
package com.valrabex.chat.alpha.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.chat.alpha.view.RobotoTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QPonImageDetailActivity extends QeonChatActivity {
	Activity activity;
	RobotoTextView txtTitle, txtDescription;
	WebView wvQPon;
	ImageView imgQPon;
	Button btnViewQPon, btnRedeem;
	LinearLayout backgroundAura;

	/**
	 * False only between showing a win and its first reveal tap; when true, the next tap on
	 * btnViewQPon closes the screen.
	 */
	boolean isViewedCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qponimagedetail);

		getSupportActionBar().setTitle(getResources().getString(R.string.GlossTitleQpon));

		activity = this;

		txtTitle = (RobotoTextView) findViewById(R.id.txtTitle);
		txtDescription = (RobotoTextView) findViewById(R.id.txtDescription);
		wvQPon = (WebView) findViewById(R.id.wvQpon);
		imgQPon = (ImageView) findViewById(R.id.imgQPon);
		btnViewQPon = (Button) findViewById(R.id.btnViewQPon);
		btnRedeem = (Button) findViewById(R.id.btnRedeem);
		backgroundAura = (LinearLayout) findViewById(R.id.backgroundQPon);

		// Stays hidden until the reveal; on a win the page is already loaded behind the prize
		// image.
		wvQPon.setVisibility(View.GONE);

		final String code = getIntent().getStringExtra("code");
		String expired = getIntent().getStringExtra("expired");
		String description = getIntent().getStringExtra("description");
		String imageURL = getIntent().getStringExtra("image");
		String name = getIntent().getStringExtra("name");

		// Each extra is URL-encoded into the query after the base from QeonUtils.host; a null
		// extra becomes the text null through String.valueOf, so the URL is still built.
		final String URL = QeonUtils.host("https://play.preview.example/qpon_preview/description?desc=") + encodeParam(description) + "&code=" + encodeParam(code) + "&exp=" + encodeParam(expired);

		// A missing or empty code counts as a loss.
		if (code != null && !"".equalsIgnoreCase(code)) {

			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_param_1", "Shake_Success");
			AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "Shake_Success", eventValue);

			txtTitle.setText(R.string.GlossFinishWinQpon);

			txtDescription.setText(R.string.GlossFinishWinDescriptionQpon);

			WebSettings webSettings = wvQPon.getSettings();
			webSettings.setJavaScriptEnabled(true);
			wvQPon.getSettings().setBuiltInZoomControls(false);
			wvQPon.setWebViewClient(new myWebViewClient());
			wvQPon.loadUrl(URL);

			ImageLoader.getInstance().displayImage(imageURL, imgQPon);
			// Set so that the first tap reveals the code instead of closing.
			isViewedCode = false;

			// pick the aura background by QPon rarity
			if (name.equalsIgnoreCase("qpon common")) {
				backgroundAura.setBackgroundResource(R.drawable.aura_common);
			} else if (name.equalsIgnoreCase("qpon rare")) {
				backgroundAura.setBackgroundResource(R.drawable.aura_rare);
			} else if (name.equalsIgnoreCase("qpon very rare")) {
				backgroundAura.setBackgroundResource(R.drawable.aura_very_rare);
			} else if (name.equalsIgnoreCase("qpon super rare")) {
				backgroundAura.setBackgroundResource(R.drawable.aura_super_rare);
			} else if (name.equalsIgnoreCase("qpon mega rare")) {
				backgroundAura.setBackgroundResource(R.drawable.aura_mega_rare);
			} else {
				// A name outside the five known rarities falls back to the common aura; matching
				// ignores case.
				backgroundAura.setBackgroundResource(R.drawable.aura_common);
			}

			btnViewQPon.setText(R.string.GlossButtonViewQpon);

		} else {
			txtTitle.setText(R.string.GlossFinishLoseQpon);

			txtDescription.setText(R.string.GlossFinishLoseDescriptionQpon);

			imgQPon.setImageResource(R.drawable.image_qpon_none);
			
			btnViewQPon.setTextColor(Color.parseColor("#e83037"));
			btnViewQPon.setText(R.string.GlossButtonQpon);
			// A loss has nothing to reveal, so the first tap already closes the screen.
			isViewedCode = true;

		}

		btnViewQPon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isViewedCode) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", "finish");
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {

					wvQPon.setVisibility(View.VISIBLE);
					imgQPon.setVisibility(View.GONE);

					// Resource id 0 removes the aura so the revealed page has a plain background.
					backgroundAura.setBackgroundResource(0);

					txtTitle.setText(R.string.GlossViewQponCode);

					// expiry arrives in seconds
					long dv = Long.valueOf(expired) * 1000;
					// Multiplying by 1000 gives the milliseconds Date expects; the date is then
					// shown as day/month/year in the device locale.
					Date df = new Date(dv);
					SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
					String valid_date = format.format(df);
					txtDescription.setText(String.format(getResources().getString(R.string.GlossViewQponCodeDetail), valid_date));

					isViewedCode = true;
					btnViewQPon.setTextColor(Color.parseColor("#e83037"));
					btnViewQPon.setText(R.string.GlossButtonQachaRedeemLater);

					// Reloads the URL built in onCreate now that the WebView is visible.
					wvQPon.loadUrl(URL);

					btnRedeem.setVisibility(View.VISIBLE);

				}
			}

		});

		btnRedeem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "finish");
				setResult(RESULT_OK, returnIntent);
				finish();
				// Runs after setResult and finish, so the result is already set when the code is
				// handed on.
				toQPonRedeemList(code);
			}

		});
	}



	/**
	 * Back is consumed with no action, so this screen closes only through its buttons.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Returns the UTF-8 form encoding, with spaces as "+"; for example "a b&c" becomes a+b%26c.
	 * UTF-8 is a standard charset on every Java platform, so the empty fallback is not expected to
	 * run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public class myWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView rather
			// than handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees when the screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
