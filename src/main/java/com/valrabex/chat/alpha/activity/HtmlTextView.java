package com.valrabex.chat.alpha.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * An activity despite its name: shows the HTML of the "htmltext" extra (EULA, licence) under the
 * "title" extra.
 */
public class HtmlTextView extends QeonChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = "HtmlTextView";
		super.onCreate(savedInstanceState);
		ScrollView scroll = new ScrollView(this);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		text.setTypeface(tfBariolRegular);
		text.setText(Html.fromHtml(getIntent().getStringExtra("htmltext")));
		text.setMovementMethod(LinkMovementMethod.getInstance());
		scroll.addView(text);
		setContentView(scroll);

		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
