package com.zenlatix.dhaba_app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenlatix.dhaba_app.R;

public class SplashNotifyActivity extends Activity {

    private static final int SPLASH_DURATION = 2000; // 2 seconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_notify);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashNotifyActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        }, SPLASH_DURATION);
    }

}
