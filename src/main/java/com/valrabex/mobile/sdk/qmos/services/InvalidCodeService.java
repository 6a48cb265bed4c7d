package com.valrabex.mobile.sdk.qmos.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.valrabex.mobile.sdk.qmos.preferences.PrefUtils;

/**
 * Tracks the life of a sent verification code: waiting is set while the code is valid and cleared
 * when "expired_time" (seconds) has passed. A new start replaces the running count.
 */
public class InvalidCodeService extends Service {

    private final Handler mHandler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler.removeCallbacksAndMessages(null);
        long expiredTime = Long.valueOf(intent.getStringExtra("expired_time"));
        PrefUtils.setIsWaiting(true, this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PrefUtils.setIsWaiting(false, InvalidCodeService.this);
                stopSelf();
            }
        }, expiredTime * 1000);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
