/*
 * Builds a WebView in code as the whole content and loads one page into it; up closes the screen
 * at once, while back first walks the page history.
 */
package com.valrabex.chat.alpha.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra under the "title" extra; links open in the same view.
 */
public class WebViewActivity extends QeonChatActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = "WebViewActivity";
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back falls through to closing the activity only when no earlier page is left.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}
}
