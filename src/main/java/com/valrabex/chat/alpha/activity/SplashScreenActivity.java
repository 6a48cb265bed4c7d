/*
 * Shows a themed splash image with the action bar hidden. After TIME seconds, it opens the main
 * screen through toMain with new-task and clear-top flags, then finishes itself.
 */
package com.valrabex.chat.alpha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.util.QPocketThemeElementsList;

public class SplashScreenActivity extends QeonChatActivity
{
	/**
	 * Splash length in seconds; the timer takes milliseconds, so 2 becomes 2000.
	 */
	private static int TIME = 2;
	private CountDownTimer startAnimation;
	final String FRAGMENT = "fragment";

	@Override
	protected void onDestroy()
	{
		// Cancelling keeps onFinish from opening the main screen after the splash has been
		// destroyed.
		if (startAnimation != null)
			startAnimation.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		setContentView(R.layout.splash_screen);

		ImageView imgSplash = (ImageView)findViewById(R.id.imgSplash);
		imgSplash.setImageDrawable(QPocketThemeElementsList.get(this).getBackground_splashscreen());
		// The tick interval equals the total length, so onTick does nothing and only onFinish
		// matters.
		startAnimation = new CountDownTimer(TIME*1000, TIME*1000) {
						
			@Override
			public void onTick(long millisUntilFinished) 
			{
			}
			
			@Override
			public void onFinish() 
			{
					toMain(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
			}
		};
		startAnimation.start();
		
	}
}
