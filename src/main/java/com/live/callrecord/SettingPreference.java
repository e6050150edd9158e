package com.live.callrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.application.Constants;
import com.application.PurchaseUtility;
import com.live.callrecord.fragments.SettingsFragment;
import com.pelnenex.billing.util.IabHelper;
import com.pelnenex.billing.util.MyPurchase;

/**
 * Hosts SettingsFragment and the purchase of "remove_ads" that its pro_version item starts.
 */
public class SettingPreference extends BaseActivity {
    public MyPurchase myPurchase;
    private IabHelper iabHelper;
    private SettingsFragment settingsFragment;
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            settingsFragment.removePurchasePreference();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iabHelper = new IabHelper(this, Constants.INAPP_PUBLIC_KEY);
        myPurchase = new MyPurchase(this, iabHelper);
        myPurchase.initPurchase();
        settingsFragment = new SettingsFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
        registerReceiver(purchaseReceiver, new IntentFilter(PurchaseUtility.BROADCAST_INTENT_PURCHASE_SUCCESS));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(purchaseReceiver);
        iabHelper.dispose();
        super.onDestroy();
    }
}
