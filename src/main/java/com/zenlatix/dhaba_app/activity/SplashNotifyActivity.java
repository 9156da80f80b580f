/*
 * Shows the splash_notify layout for two seconds, then opens SplashActivity and finishes itself,
 * so pressing back from the next screen does not return here.
 */
package com.zenlatix.dhaba_app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenlatix.dhaba_app.R;

public class SplashNotifyActivity extends Activity {

    private static final int SPLASH_DURATION = 2000; // 2 seconds
    /**
     * Created on the main thread, so the delayed launch runs on the UI thread; onDestroy clears it
     * so the launch never fires after this activity is gone.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_notify);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashNotifyActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        }, SPLASH_DURATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

}
