/*
 * Shows the list of themes kept in the local theme store and reflects each theme's download
 * progress in its row. The list is first filled from the store in onCreate. It is re-read whenever
 * a ThemeEntity[] event arrives on the EventBus, and a String event is shown as a snackbar. While
 * the screen is resumed, a broadcast receiver takes progress updates from the downloading service
 * and passes them to onProgressUpdate. When a download completes, onProgressUpdate marks that
 * theme as downloaded in the store, together with its unzip folder.
 */
package com.valrabex.chat.alpha.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.adapter.ListThemeAdapter;
import com.valrabex.chat.alpha.daogenerator.ThemeEntity;
import com.valrabex.chat.alpha.daomanager.ThemeEntityManager;
import com.valrabex.chat.alpha.helper.ThemeHelper;
import com.valrabex.chat.alpha.service.DownloadingService;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QeonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ThemeListActivity extends QeonChatActivity {
	ListView listView;

	ListThemeAdapter adapter;
	ArrayList<ThemeEntity> arrayTheme = new ArrayList<ThemeEntity>();
	
	/**
	 * Non-oneshot broadcasts carry a single progress value and a list position as int extras; both
	 * default to -1 when missing.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Logr.v("ThemeListActivity", "Broadcast Receiver Receive");
			if(intent.getExtras() != null){
				boolean oneShot = intent.getBooleanExtra("oneshot", false);
				if(oneShot){
					int[] progress = intent.getIntArrayExtra("progress");
					int[] position = intent.getIntArrayExtra("position");
					
				}else{
					int progress = intent.getIntExtra("progress", -1);
					int position = intent.getIntExtra("position", -1);
					// A missing or negative position is dropped, so arrayTheme.get is never called
					// with -1.
					if(position >= 0)
						onProgressUpdate(position, progress);
					Logr.v("ThemeListActivity", "Progress " + progress + " in position " + position);
				}
			}
		}
	};

	

	/**
	 * The EventBus calls this with every posted event, possibly from a background thread, so each
	 * branch moves its view work onto the UI thread.
	 */
	public void onEvent(Object event){
		if(event instanceof String){
			final String status = (String)event;
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					QeonUtils.showSnackbar(status, ThemeListActivity.this, false);
					
				}});
			
		}
		// The array's contents are not read; its arrival only triggers a fresh read of all themes
		// from the store, which replaces the adapter's items.
		if(event instanceof ThemeEntity[]){
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					arrayTheme = ThemeEntityManager.get(getApplicationContext()).getAllTheme();
					adapter.setItems(arrayTheme);
					adapter.notifyDataSetChanged();
					
				}
				
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so events are received for the activity's
		// whole lifetime, including while it is paused.
		EventBus.getDefault().register(this);
		setContentView(R.layout.general_listview);
		Appsflyer("ThemeListActivity");
		
		ThemeHelper.getThemeList();

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.GlossTitleTheme));

		
		// The adapter starts with whatever the store already holds; later changes arrive through
		// the ThemeEntity[] event handler.
		arrayTheme = ThemeEntityManager.get(getApplicationContext()).getAllTheme();
		listView = (ListView)findViewById(R.id.listView);

		adapter = new ListThemeAdapter(arrayTheme, this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		// Back goes to the declared parent activity and rebuilds the parent task stack when that
		// parent is not already in this task; super.onBackPressed then also runs.
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
		} else {
			NavUtils.navigateUpTo(this, upIntent);
		}
		super.onBackPressed();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		

		// Registered in onResume and unregistered in onPause, so progress broadcasts are handled
		// only while the screen is in the foreground.
		registerReceiver(receiver, new IntentFilter("com.valrabex.chat.alpha.service.DownloadingService"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(this.receiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	protected void onProgressUpdate(int position, int progress)
	{
		// List positions are converted to child indexes by subtracting the first visible position;
		// for example, with first = 3, position 5 is child 2.
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		// Just update view if visible only
		if (position >= first && position <= last) {
			View convertView = listView.getChildAt(position - first);
			Button btnAccept = (Button)convertView.findViewById(R.id.buttonApply);
			Button btnDownload = (Button)convertView.findViewById(R.id.buttonDownload);
			ProgressBar progressDownload = (ProgressBar)convertView.findViewById(R.id.progressBar);
			// A failed download hides the bar and re-enables the download button so the user can
			// retry.
			if(progress == DownloadingService.FAILED_CODE)
			{
				progressDownload.setVisibility(View.GONE);
				btnDownload.setEnabled(true);
				Toast.makeText(this.getApplicationContext(), "Failed", Toast.LENGTH_LONG).show();
			}
			else{
				// A value of 99 or more counts as complete: the row swaps to the apply button, and
				// the theme is saved as downloaded.
				if(progress>=99){
					
					btnAccept.setVisibility(View.VISIBLE);
					btnDownload.setVisibility(View.GONE);
					progressDownload.setVisibility(View.GONE);
					progressDownload.setProgress(0);
					
					Logr.i("THEME LIST POSITION",""+ (position+1));
					
					ThemeEntity te = arrayTheme.get(position);
					if(te != null){
						// The folder is the cache dir plus "/unziptheme/theme_" plus the
						// lower-cased theme name; a theme named "Ocean" gives
						// <cache>/unziptheme/theme_ocean/.
						String dir = getApplicationContext().getCacheDir() + "/unziptheme/theme_" + te.getTheme_name().toLowerCase() + "/";
						Logr.i("THEME LIST DIR",dir);
						te.setTheme_folder_directory(dir);
						te.setIs_downloaded(true);
						ThemeEntityManager.get(getApplicationContext()).insertOrReplaceTheme(te);
					}
				}else{
					progressDownload.setVisibility(View.VISIBLE);
					progressDownload.setIndeterminate(false);
					progressDownload.setMax(100);
					btnDownload.setEnabled(false);
				}
				// This runs for both branches; on completion the bar is already hidden, so only
				// in-progress values are visible.
				progressDownload.setProgress(progress);
			}
		}
	}
}
