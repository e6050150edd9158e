/*
 * Base for the app's screens. It hides the banner ad when a purchase-success broadcast arrives
 * and, once a banner loads, pads a chosen view so content is not covered. The receiver lives from
 * onCreate to onDestroy. Subclasses set their layout, register the view to pad with
 * setViewToAdjustPadding, then call loadAdmobBannerAd. The padding goes to whatever view is
 * registered at the moment the ad finishes loading.
 */
package com.live.callrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.application.PurchaseUtility;
import com.application.RecorderApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getName();
    /**
     * Stays null until loadAdmobBannerAd finds R.id.adView in the current layout, which is why the
     * receiver checks it before hiding.
     */
    protected AdView adView;
    private PurchaseSuccessReceiver receiver;
    private View adjustableViewForAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new PurchaseSuccessReceiver();
        // Registered here and unregistered in onDestroy, so purchase broadcasts are heard only
        // while this activity exists.
        registerReceiver(receiver, new IntentFilter(PurchaseUtility.BROADCAST_INTENT_PURCHASE_SUCCESS));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow just finishes this activity, returning to whatever is below it on the back
        // stack.
        finish();
        return true;
    }

    private class PurchaseSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BaseActivity.PurchaseSuccessReceiver.onReceive()", "Remove ads purchase success");
            // The intent filter already limits the action, and this check repeats it before hiding
            // the banner.
            if (intent.getAction() != null && intent.getAction().equals(PurchaseUtility.BROADCAST_INTENT_PURCHASE_SUCCESS)) {
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }
        }
    }


    protected void loadAdmobBannerAd() {
        if (RecorderApp.isAdEnable == false) {
            Log.d("BaseActivity", "loadAdmobBannerAd() : ads are disabled");
            return;
        }
        try {
            // Must run after setContentView, because the banner is looked up in the current
            // layout.
            adView = findViewById(R.id.adView);
            if (adView == null) {
                Log.w("BaseActivity", "loadAdmobBannerAd() : adView is null");
                return;
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            AdListener listener = new AdListener(){
                @Override
                public void onAdLoaded() {
                    // Reads the field at load time, so a view registered after the request but
                    // before the load still gets the padding.
                    setupPaddingForAds(adjustableViewForAds);
                    super.onAdLoaded();
                }
            };
            adView.setAdListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setupPaddingForAds(View adjustableViewForAds) {
        if (adjustableViewForAds == null) {
            Log.e(TAG, "setupPaddingForAds() : adjustableViewForAds is not defined(null)");
        } else {
            // Only bottom padding is set, to the smart banner height in pixels for this screen,
            // and it replaces any padding the view already had.
            adjustableViewForAds.setPadding(0, 0, 0, AdSize.SMART_BANNER.getHeightInPixels(this));
        }
    }

    public void setViewToAdjustPadding(View adjustableViewForAds) {
        this.adjustableViewForAds = adjustableViewForAds;
    }
}
