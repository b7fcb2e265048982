package com.ixvoro.free.hd.video.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {

    /**
     * Set once the five-second wait ends, the ad is shown or the screen is paused, always on the UI
     * thread. After that, a late ad callback or timer no longer acts.
     */
    private boolean waitTimedOut;
    private Timer waitTimer;
    public InterstitialAd interstitialAd;
    LinearLayout progressLayout;
    TextView messageView;

    public void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        messageView = (TextView) findViewById(R.id.tv_message);
        progressLayout = (LinearLayout) findViewById(R.id.lyt_progress);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if(!waitTimedOut){
                    waitTimedOut = true;
                    Log.e("LoadingActivty", "onAdLoaded() duoc goi");
                    waitTimer.cancel();
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("LoadingActivty", "onAdFaildToLoad() duoc goi");
            }
        });

        waitTimer = new Timer();
        // Fallback: after 5000 ms the main screen opens unless the ad has been shown. The flag is
        // checked and set on the UI thread, where the ad callback runs, so only one of them acts.
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (waitTimedOut) return;
                        waitTimedOut = true;
                        Log.e("LoadingActivty", "run waitTimer() duoc goi");
                        openMainActivity();
                    }
                });
            }
        }, 5000);
    }

    @Override
    public void onPause() {
        // Cancelling stops the timer from opening the main screen while this one is in the
        // background. The flag set next makes onResume move on instead of waiting again.
        waitTimer.cancel();
        waitTimedOut = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        else if (waitTimedOut) {
            openMainActivity();
        }
    }
}
