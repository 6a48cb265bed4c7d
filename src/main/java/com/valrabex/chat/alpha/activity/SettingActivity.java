package com.valrabex.chat.alpha.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.valrabex.chat.alpha.fragment.SettingFragment;

/**
 * Hosts SettingFragment. Its logout row sets this activity's result (RESULT_OK, "result" =
 * "finish") for the caller of toSetting (request 106).
 */
public class SettingActivity extends QeonChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = "SettingActivity";
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("Settings");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingFragment()).commit();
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
