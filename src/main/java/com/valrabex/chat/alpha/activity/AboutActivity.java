/*
 * Shows the About screen with a themed image, the installed version name read from the package
 * manager, and the about text from string resources. The action bar gets a localized title and an
 * up arrow, and pressing that arrow simply finishes the activity.
 */
package com.valrabex.chat.alpha.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

public class AboutActivity extends QeonChatActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.about_layout);
		 
		 ImageView imageAbout = (ImageView)findViewById(R.id.imgAbout);
		 // The drawable comes from the theme helper rather than the layout, so the image follows
		 // the current theme.
		 imageAbout.setImageDrawable(QPocketThemeElementsList.get(this).getBackground_imageabout());
		 
		 TextView txtVersion = (TextView)findViewById(R.id.txtVersion);
		 getSupportActionBar().setTitle(getResources().getString(R.string.GlossGeneralAbout));
		 
		 // Show the app's version name
		 try {
		        // Looks up this app's own package; on NameNotFoundException the trace is printed
		        // and the version view keeps whatever text the layout gave it.
		        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		        txtVersion.setText("Version "+pInfo.versionName);
		    } catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
		    }
		
		 getSupportActionBar().setHomeButtonEnabled(true);
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 TextView txtAbout = (TextView)findViewById(R.id.txtAbout);
		 txtAbout.setText(getResources().getString(R.string.GlossTextAbout));
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home (up) item is handled here, and every item still falls through to the
		// superclass.
		switch (item.getItemId()) {
			case android.R.id.home :
				finish();
				break;

			default :
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
