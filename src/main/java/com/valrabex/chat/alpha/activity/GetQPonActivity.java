/*
 * Runs a shake-to-win coupon screen whose state comes from the intent extras "shaked" and
 * "QponNoConnection". When "shaked" is "false", an accelerometer ShakeDetector is armed and a
 * shake sends a request through QPonHelper.QachaShake. With the no-connection extra, a retry
 * screen is shown. Otherwise an expired screen is shown. The server reply arrives as a
 * QeonQPonStanza on the EventBus; a shake-status reply plays a prize-box transition and about 3.3
 * seconds later opens the detail of the first coupon in the reply.
 */
package com.valrabex.chat.alpha.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.helper.QPonHelper;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.valrabex.chat.alpha.util.ShakeDetector;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packet.QeonQPonStanza;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class GetQPonActivity extends QeonChatActivity {
	private Sensor mAccelerometer;
	private ShakeDetector mShakeDetector;
	private SensorManager mSensorManager;
	private Context context;
	public boolean flag = true;
	private AnimationDrawable anim;
	ImageView imageRotate;
	ImageView imageZoomIn;
	RelativeLayout animationTransition;
	RelativeLayout bgScreen;
	TextView txtTitle, txtDescription;
	private ImageView imagePhone;
	

	/**
	 * EventBus may deliver on a non-UI thread, so every view change here is posted through
	 * runOnUiThread.
	 */
	public void onEvent(Object event){
		if (event instanceof String) {
			final String status = (String) event;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					QeonUtils.showSnackbar(status, GetQPonActivity.this,false);
				}});
		}
		if (event instanceof QeonQPonStanza) {
			final QeonQPonStanza packet=((QeonQPonStanza)event); 
			// Only the shake status is handled here; any other request status in a stanza is
			// ignored.
			if (packet.getRequestStatus().equals(QeonUtils.REQUEST_STATUS_QACHA_SHAKE)) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						cancelProgressDialog();
						initializeTransitionAnimation();
						imagePhone.setVisibility(View.GONE);

					}
				});
				// The 3300 ms sleep runs on a background thread so the transition animation can
				// play before the detail screen opens; the reply's list must hold at least one
				// item, because get(0) is read unchecked.
				Thread th=new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							Thread.sleep(3300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								QeonQPonStanza.Item item=packet.getListQPon().get(0);
								toQPonDetailPrice(item.getQpon_code(),item.getDescription(),item.getExpire_date(),item.getImage_url(),item.getName());
							}});
					}});
				th.start();
			}
		}
	}
	
	/**
	 * With a live connection, a wait dialog with a 30000 ms timeout is shown and the shake status
	 * is queried again. Without a connection, this activity is relaunched with the no-connection
	 * extra, so the new instance opens in the retry state.
	 */
	View.OnClickListener retryAction =new View.OnClickListener() {
	    @Override 
	    public void onClick(View view) {
	    	if (QeonXMPPConnection.getConnection() != null) {
	    		GetQPonActivity.this.showProgressDialogQpon(GetQPonActivity.this, getResources().getString(R.string.GlossPopupPleaseWait), false, 30000 ,null);
	    		QPonHelper.QachaCheckShake();
	    	} else {
	    		Intent intent = new Intent(GetQPonActivity.this, GetQPonActivity.class);
	    		intent.putExtra("QponNoConnection", "QponNoConnection");
	    		startActivity(intent);
			}
	   }
	};
	
	/**
	 * Because of short-circuit evaluation, data is read only for request code 107, and that result
	 * must carry a "result" extra; the value "finish" navigates up.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==107 && data.getStringExtra("result").equals("finish"))
			finishThis();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag = false;
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		QeonChatApplication.getInstance().trackEvent("Qacha", "Open Activity", "GetQacha");
		AppsFlyerLib.getInstance().sendDeepLinkData(this);
		EventBus.getDefault().register(this);
		flag = true;
		getSupportActionBar().setTitle(R.string.GlossTitleQacha);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.get_qpon_active);
		
		bgScreen = (RelativeLayout) findViewById(R.id.bgScreen);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		
		imagePhone = (ImageView) findViewById(R.id.imagePhone);
		final String shaked = getIntent().getStringExtra("shaked");
		final String connectionStatus = getIntent().getStringExtra("QponNoConnection");
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// onResume registers this detector in every state, so this check on the "shaked" extra is
		// what keeps shakes on the expired or no-connection screens from sending a request.
		mShakeDetector = new ShakeDetector(new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake() {
				if (shaked != null && shaked.equalsIgnoreCase("false")) {
					// Unregistering first keeps a single shake from sending several requests while
					// the reply is pending.
					mSensorManager.unregisterListener(mShakeDetector);
					showProgressDialog(context, "Loading..", false, 20000,null);
					QPonHelper.QachaShake();
					
					QeonChatApplication.getInstance().trackEvent("Qacha", "Shake Shake", "GetQacha");
					Map<String, Object> eventValue = new HashMap<String, Object>();
					eventValue.put("af_param_1", "Shake");
					AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "Shake", eventValue);
					
				}
					
			}
		});
		
		mShakeDetector.setUpShake(5,6,750);
		
		// Each of the three branches sets the phone image background, which the posted Runnable
		// below casts to AnimationDrawable, so every drawable chosen here must be an
		// animation-list.
		if (shaked != null && shaked.equalsIgnoreCase("false")) {
			mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
			imagePhone.setBackgroundResource(R.drawable.qponanimation);
			txtTitle.setVisibility(View.GONE);
			txtDescription.setVisibility(View.GONE);
		} else if (connectionStatus != null && connectionStatus.equalsIgnoreCase("QponNoConnection")) {
			showNoConnection();
		} else {
			mSensorManager.unregisterListener(mShakeDetector);
			imagePhone.setBackgroundResource(R.drawable.qponanimationexpired);
			txtTitle.setVisibility(View.VISIBLE);
			txtDescription.setVisibility(View.VISIBLE);
		}

		// The animation is started from a posted Runnable so it begins after the view is attached
		// and laid out.
		imagePhone.post(new Runnable(){
			@Override
			public void run() {
				anim = (AnimationDrawable)imagePhone.getBackground();
				anim.start();
			}});
		animationTransition = (RelativeLayout)findViewById(R.id.animationTransition);
		// The transition overlay stays hidden until a shake reply arrives and
		// initializeTransitionAnimation shows it.
		animationTransition.setVisibility(View.GONE);
		
	}

	/**
	 * Turns the screen into a retry prompt; tapping the background, the title or the description
	 * all run retryAction.
	 */
	public void showNoConnection() {
		mSensorManager.unregisterListener(mShakeDetector);
		imagePhone.setBackgroundResource(R.drawable.qponanimationexpired);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.GlossNoConnectionQpon));
		txtDescription.setVisibility(View.VISIBLE);
		txtDescription.setText(getResources().getString(R.string.GlossNoConnectionQponDetail));
		bgScreen.setOnClickListener(retryAction);
		txtTitle.setOnClickListener(retryAction);
		txtDescription.setOnClickListener(retryAction);
	}
	
	/**
	 * Navigates to the declared parent activity, rebuilding the back stack first when the parent
	 * is not already in the task.
	 */
	public void finishThis() {
		Intent upIntent = NavUtils.getParentActivityIntent(GetQPonActivity.this);
        if (NavUtils.shouldUpRecreateTask(GetQPonActivity.this, upIntent)) {
          TaskStackBuilder.create(GetQPonActivity.this)
          .addNextIntentWithParentStack(upIntent)
          .startActivities();
        } else {
          NavUtils.navigateUpTo(GetQPonActivity.this, upIntent);
        }
	}
	
	/**
	 * Shows the overlay and starts the rotating background and the first zoom together; the
	 * listener set on the first zoom chains the second stage.
	 */
	private void initializeTransitionAnimation(){
			animationTransition.setVisibility(View.VISIBLE);
			imageRotate = (ImageView) findViewById(R.id.rotationBackground);
			imageZoomIn = (ImageView) findViewById(R.id.boxAnimated);
			
			Animation animrotate1 = AnimationUtils.loadAnimation(this, R.anim.rotateanimation);
			imageRotate.startAnimation(animrotate1);
		 
			Animation animzoomin1 = AnimationUtils.loadAnimation(this, R.anim.zoominanimation);
			animzoomin1.setAnimationListener(new imageZoomInListener());
			imageZoomIn.startAnimation(animzoomin1);
	}
	
	/**
	 * When the first zoom ends, the box switches to the open image and, after 1000 ms on a
	 * background thread, gets a LightingColorFilter and the second zoom on the UI thread.
	 * Multiplying by 0xFFFFFFFF and then adding 0xFFFFFFFF clamps each colour channel to 255, so
	 * the image draws as a white shape with its own transparency.
	 */
	public class imageZoomInListener implements Animation.AnimationListener {
		public void onAnimationEnd(Animation a) {
			imageZoomIn.setImageResource(R.drawable.image_prize_open);
			final Animation animzoomin2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoominanimation2);
			Thread th=new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							ColorFilter filter = new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF);
							imageZoomIn.setColorFilter(filter);
							imageZoomIn.startAnimation(animzoomin2);
						}});
				}});
			th.start();
		}
		public void onAnimationRepeat(Animation a) {}
		public void onAnimationStart(Animation a) {}
	}

    @Override
    protected void onResume() {
        // getDefaultSensor returns null on a device without an accelerometer, so registration is
        // skipped there.
        if(mShakeDetector != null && mAccelerometer != null) 
            mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        super.onResume();
    }
    
    @Override
	protected void onPause() {
    	// Stops sensor updates while the screen is not in the foreground; onResume registers the
    	// detector again.
    	mSensorManager.unregisterListener(mShakeDetector);
		super.onPause();
	}
    
    @Override
	public void onBackPressed() {
		// Uses the same up-navigation as finishThis, and super.onBackPressed then finishes this
		// activity as well.
		Intent upIntent = NavUtils.getParentActivityIntent(GetQPonActivity.this);
        if (NavUtils.shouldUpRecreateTask(GetQPonActivity.this, upIntent)) {
          TaskStackBuilder.create(GetQPonActivity.this)
          .addNextIntentWithParentStack(upIntent)
          .startActivities();
        } else {
          NavUtils.navigateUpTo(GetQPonActivity.this, upIntent);
        }
		super.onBackPressed();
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
}
