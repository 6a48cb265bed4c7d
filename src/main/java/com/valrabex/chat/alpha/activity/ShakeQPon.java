/*
 * Runs a timed mini-game in which the player must turn an opaque red background transparent within
 * ten seconds. The start button picks one of four modes at random. updateView then shows the
 * controls for that mode and arms its input: accelerometer shakes, microphone amplitude polled
 * through a handler, taps on a button, or erasing an EraserView overlay. Every input path ends in
 * updateAlphaWithDecrease, which lowers the shared ALPHA value and declares a win once it drops
 * low enough. The countdown's onFinish declares a loss instead. Lifecycle callbacks re-arm or
 * release the shake listener, microphone, wake lock and pending handler tasks.
 */
package com.valrabex.chat.alpha.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.ShakeDetector;
import com.valrabex.chat.alpha.util.SoundMeter;
import com.valrabex.chat.alpha.view.EraserView;

import java.util.Random;

public class ShakeQPon extends QeonChatActivity
{
		private View bgView;
		private Button btnClicked;
		private Button btnStart;
		private AnimationDrawable anim;
		private CountDownTimer cdTimer;
		private EraserView drawingArea;
		private TextView txtQuestDescription,txtTimer;
		 private SensorManager mSensorManager;
		    private Sensor mAccelerometer;
		    private ShakeDetector mShakeDetector;
		    boolean first = true;
		    
		    /**
		     * Delay in milliseconds between microphone amplitude reads, so the poll runs about
		     * three times a second.
		     */
		    private static final int POLL_INTERVAL = 300;

		    /**
		     * Mode codes picked by startRandom; GAME_MODE 0 is the idle state, which shows only
		     * the start button.
		     */
		    private static final int SHAKE_GAME = 1;
		    private static final int BLOW_GAME = 2;
		    private static final int ERASER_GAME = 3;
		    private static final int BUTTON_CLICKED_GAME = 4;
		    
		    /** running state **/
		    private boolean mRunning = false;

		    /** config state **/
		    private int mThreshold;
		    
		    /**
		     * Dim-screen wake lock held only while microphone polling runs; blowstart acquires it
		     * and blowstop releases it.
		     */
		    private PowerManager.WakeLock mWakeLock;
		    
		    private SoundMeter mSensor;

		    private Handler mHandler = new Handler();
		    private int GAME_MODE = 0;
		    /**
		     * Opacity (0-255) of the red background. Each input subtracts from it, and a result
		     * below that input's decrement counts as a win.
		     */
		    private int ALPHA = 255;
		    /**
		     * Set on a win so that later inputs change nothing until startRandom clears it for the
		     * next round.
		     */
		    private boolean mWon = false;

		    private Runnable mSleepTask = new Runnable() {
		        public void run() {
		            blowstart();
		        }
		    };

		    // Create runnable for posting
		    private Runnable mPollTask = new Runnable() {
		        // Reads the amplitude, scores it through updateDisplay and re-posts itself. Once
		        // started, it repeats every POLL_INTERVAL until blowstop removes it from the
		        // handler.
		        public void run() {
		            double amp = mSensor.getAmplitude();
		            updateDisplay("Monitoring Voice...", amp);

		            // Going over mThreshold (8) only logs. The background changes only through
		            // updateDisplay's separate cutoff of 12.
		            if ((amp > mThreshold)) {
		                // noise incident notification
		            	Logr.v("NF", "==== Noise onCreate ===");
		            }
		            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		        }
		    };
		    
		    @SuppressLint("NewApi")
			@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.qponshakelayout);
			 AppsFlyerLib.getInstance().sendDeepLinkData(this);
		        
		        txtTimer = (TextView)findViewById(R.id.txtTimer);
		        drawingArea = (EraserView)findViewById(R.id.drawingarea);
		        btnClicked = (Button)findViewById(R.id.buttonClicked);
		        btnStart = (Button)findViewById(R.id.buttonStart);
		        txtQuestDescription = (TextView)findViewById(R.id.txtQuestDesc);
		        bgView = findViewById(R.id.bgview);
		        bgView.setBackgroundColor(Color.argb(255, 200, 10, 10));
		        // EraserView reports the cleared fraction. At 0.9 or more, subtracting 255 from
		        // the 0 that eraser mode set gives -255, which is below 255, so a single call
		        // wins.
		        drawingArea.EraserViewConfigCallback(new EraserView.OnClearedPercentage()
				{
					@Override
					public void onCleared(float percentage)
					{
						Logr.v("NF", "Percent Transparent "+percentage);
						if(percentage>=0.9)
						{
							updateAlphaWithDecrease(255);
						}
					}
				});
		        
				btnStart.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View view)
					{
						startRandom();
					}
				});
				
		        btnClicked.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View view)
					{
						// Each tap subtracts 5 from 255. The 50th tap leaves 5, which is not below
						// 5, so the 51st tap, reaching 0, is the one that wins.
						updateAlphaWithDecrease(5);
					}
				});
		        
		        // Start in the idle layout: only the start button is visible.
		        txtTimer.setVisibility(View.INVISIBLE);
		        btnClicked.setVisibility(View.INVISIBLE);
		        txtQuestDescription.setVisibility(View.INVISIBLE);
		        drawingArea.setVisibility(View.INVISIBLE);
		        
		        
		        
		        // ShakeDetector initialization
		        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		        mAccelerometer = mSensorManager
		                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		        mShakeDetector = new ShakeDetector(new ShakeDetector.OnShakeListener() {

		            @Override
		            public void onShake() {
		            	Logr.v("NF", "Shake shake shake yuhuuuu");
		            	// Each shake subtracts 15 from 255. The 16th leaves 15, which is not below
		            	// 15, so the 17th shake, reaching 0, wins.
		            	updateAlphaWithDecrease(15);
		            }
		        });
		        
		        mSensor = new SoundMeter();
		        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		        // The lock is only created here; blowstart acquires it once blow mode begins.
		        this.mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "NoiseAlert");

		        
		        // Ten-second round with one-second ticks. onTick shows whole seconds by integer
		        // division, so 9400 ms left displays 9. onFinish runs only if a win has not
		        // cancelled the timer; it returns to idle and reports failure.
		        cdTimer = new CountDownTimer(10000, 1000) {

				     public void onTick(long millisUntilFinished) 
				    {
				    	 txtTimer.setText("Seconds Remaining : " + millisUntilFinished / 1000);
				     }

				     public void onFinish() 
				     {
				    	 txtTimer.setText("Times Up!");
				    	 GAME_MODE = 0;
				    	updateView();
				    	Toast.makeText(getApplicationContext(), "Failed!!", Toast.LENGTH_LONG).show();
				     }
				  };		
		        
		        
				updateView();
		}
		private void startRandom()
		{
			Random rand = new Random();

			 // nextInt(4) yields 0-3, so n is 1-4, one of the four mode codes.
			 int  n = rand.nextInt(4) + 1;
			 GAME_MODE = n;
			 mWon = false;
			 updateView();
			 // start() runs the countdown from the full ten seconds again, even right after an
			 // earlier round.
			 cdTimer.start();
		}
		/**
		 * Scoring step shared by every mode. The win test compares the reduced ALPHA with the same
		 * decrement, so the finishing value depends on the input type. mWon makes stray inputs
		 * after a win return at once.
		 */
		private void updateAlphaWithDecrease(int decalpha)
		{
			if(mWon)
			{
				return;
			}
			ALPHA-=decalpha;
			if(ALPHA<decalpha)
    		{
    			bgView.setBackgroundColor(Color.argb(0, 200, 10, 10));
    			// Cancelling the countdown keeps onFinish from reporting failure after a win.
    			cdTimer.cancel();
    			mWon = true;
    			txtTimer.setText("You Win!!");
    			Toast.makeText(getApplicationContext(), "You Win!!", Toast.LENGTH_LONG).show();
    		      // After three seconds, returns to idle, which also unregisters the shake
    		      // listener and stops the microphone. onDestroy removes this runnable if the
    		      // activity goes first.
    		      mHandler.postDelayed(new Runnable() { 
    		           public void run() 
    		           { 
    		          GAME_MODE = 0;
    		        	updateView();

    		           } 
    		      }, 3000); 
    			
    			

    		}else
    		{
    			bgView.setBackgroundColor(Color.argb(ALPHA, 200, 10, 10));
    		}
		}
		/**
		 * Applies GAME_MODE to the layout and the input sources. Each branch unregisters the shake
		 * detector, and every branch except blow mode stops microphone polling, so only the chosen
		 * mode's input stays live.
		 */
		private void updateView()
		{
			Logr.v("NF", "Random "+GAME_MODE);
			if(GAME_MODE == SHAKE_GAME)
			{
				txtQuestDescription.setText("Shake your device until background color change to white");
				txtTimer.setVisibility(View.VISIBLE);
		        btnClicked.setVisibility(View.INVISIBLE);
		        txtQuestDescription.setVisibility(View.VISIBLE);
		        drawingArea.setVisibility(View.INVISIBLE);
		        btnStart.setVisibility(View.INVISIBLE);
		        ALPHA = 255;
		        // Unregistering first keeps the detector registered just once when shake mode
		        // starts again.
		        mSensorManager.unregisterListener(mShakeDetector);
		        mSensorManager.registerListener(mShakeDetector, mAccelerometer,SensorManager.SENSOR_DELAY_UI);
		        
			    blowstop();
			}
			else if(GAME_MODE == BLOW_GAME)
			{
				txtQuestDescription.setText("Blow to your device microphone until background color change to white");
				txtTimer.setVisibility(View.VISIBLE);
		        btnClicked.setVisibility(View.INVISIBLE);
		        txtQuestDescription.setVisibility(View.VISIBLE);
		        drawingArea.setVisibility(View.INVISIBLE);
		        btnStart.setVisibility(View.INVISIBLE);
		        ALPHA = 255;
		        mSensorManager.unregisterListener(mShakeDetector);

		        // mRunning keeps a second self-reposting poll chain from starting while one
		        // already runs.
		        if (!mRunning) {
		            mRunning = true;
		            blowstart();
		        }
		        
			}
			else if(GAME_MODE == ERASER_GAME)
			{
				txtQuestDescription.setText("Erase this background until background color change to white");
				txtTimer.setVisibility(View.VISIBLE);
		        btnClicked.setVisibility(View.INVISIBLE);
		        txtQuestDescription.setVisibility(View.VISIBLE);
		        drawingArea.setVisibility(View.VISIBLE);
		        btnStart.setVisibility(View.INVISIBLE);
		        // Eraser mode starts the background fully transparent and relies on the EraserView
		        // overlay. A win comes from the clear-percentage callback.
		        ALPHA = 0;
		        drawingArea.setupDrawing();
		        bgView.setBackgroundColor(Color.argb(ALPHA, 200, 10, 10));
		        mSensorManager.unregisterListener(mShakeDetector);
		        blowstop();
			}
			else if(GAME_MODE == BUTTON_CLICKED_GAME)
			{
				txtQuestDescription.setText("Click button until background color change to white");
				txtTimer.setVisibility(View.VISIBLE);
		        btnClicked.setVisibility(View.VISIBLE);
		        txtQuestDescription.setVisibility(View.VISIBLE);
		        drawingArea.setVisibility(View.INVISIBLE);
		        btnStart.setVisibility(View.INVISIBLE);
		        ALPHA = 255;
		        mSensorManager.unregisterListener(mShakeDetector);
		        blowstop();
			}
			else
			{
				txtQuestDescription.setText("");
				txtTimer.setVisibility(View.INVISIBLE);
		        btnClicked.setVisibility(View.INVISIBLE);
		        txtQuestDescription.setVisibility(View.INVISIBLE);
		        drawingArea.setVisibility(View.INVISIBLE);
		        btnStart.setVisibility(View.VISIBLE);
		        // Idle restores the fully opaque background whatever the last round left.
		        bgView.setBackgroundColor(Color.argb(255, 200, 10, 10));
		        mSensorManager.unregisterListener(mShakeDetector);
		        blowstop();
			}
		}

		@Override
		protected void onResume() {
		    super.onResume();
		    initializeApplicationConstants();
		    // onPause unregistered the shake listener and onStop stopped polling, so resuming
		    // re-arms whichever input the current mode needs.
		    if (GAME_MODE == SHAKE_GAME) {
		        mSensorManager.registerListener(mShakeDetector, mAccelerometer,SensorManager.SENSOR_DELAY_UI);
		    } else if (GAME_MODE == BLOW_GAME && !mRunning) {
		        mRunning = true;
		        blowstart();
		    }
		}

		@Override
		protected void onDestroy() {
		    cdTimer.cancel();
		    // Removes every pending post, including the poll task and the delayed return to idle,
		    // so none runs after destruction.
		    mHandler.removeCallbacksAndMessages(null);
		    super.onDestroy();
		}

		@Override
		protected void onPause() {
		    first = true;

		    mSensorManager.unregisterListener(mShakeDetector);
		    super.onPause();
		}

		@Override
		public void onStop() {
		    super.onStop();
		    // Releases the microphone and wake lock whenever the activity stops, in any mode.
		    blowstop();
		}
		  /**
		   * Callers set mRunning to true before calling this. The first amplitude read comes
		   * POLL_INTERVAL after the meter starts.
		   */
		  private void blowstart() {
		    	
		        //Noise monitoring start
		        // Runnable(mPollTask) will execute after POLL_INTERVAL
		        
		        mSensor.start();
		        if (!mWakeLock.isHeld()) {
		            mWakeLock.acquire();
		        }
		        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		    }

		    /**
		     * Called from non-blow branches even when polling never started. The isHeld check
		     * avoids releasing a lock that is not held. The final updateDisplay with 0.0 is under
		     * the cutoff and scores nothing.
		     */
		    private void blowstop() {
		    	Log.i("Noise", "==== Stop Noise Monitoring===");
		        if (mWakeLock.isHeld()) {
		            mWakeLock.release();
		        }
		        mHandler.removeCallbacks(mSleepTask);
		        mHandler.removeCallbacks(mPollTask);
		        mSensor.stop();
		        updateDisplay("stopped...", 0.0);
		        mRunning = false;
		    }


		    /**
		     * mThreshold is only used by the poll task's log check.
		     */
		    private void initializeApplicationConstants() {
		        // Set Noise Threshold
		        mThreshold = 8;
		        
		    }

		/**
		 * The amplitude is truncated to int, so 11.9 does not count but 12.0 does. Each qualifying
		 * poll subtracts 20 from 255: after 11 the value is 35, and the 12th leaves 15, below 20,
		 * and wins. That is at least 3.6 s of blowing.
		 */
		private void updateDisplay(String status, double signalEMA) {
	        if(((int)signalEMA)>=12)
	        {
	        	Logr.v("NF", status+" Blow at "+(int) signalEMA);
	        	updateAlphaWithDecrease(20);
	        }
	    }
}
