/*
 * Keeps the paid-upgrade flag in default shared preferences and copies it into static fields that
 * other code reads. savePurchaseStatus commits the flag, updates RecorderApp's ad switch and, on
 * true, broadcasts a purchase action. isPurchased reads the flag back and defaults to false.
 */
package com.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PurchaseUtility {
    public final static String PREF_KEY_CHK_INAPP = "PREF_KEY_CHK_INAPP";
    public static boolean hideInappPurchase = false;    //to hide showing button if some problem happen
    /**
     * The package name is read once, when the class is first loaded, so RecorderApp's context must
     * already be set by then; RecorderApp.onCreate sets it before it calls isPurchased.
     */
    public static final String BROADCAST_INTENT_PURCHASE_SUCCESS = RecorderApp.getInstance().getPackageName()
            + ".intent.action.PURCHASE";

    public static void savePurchaseStatus(boolean status) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(RecorderApp.getInstance());
        final SharedPreferences.Editor defaultPrefEditor = sharedPrefs.edit();
        defaultPrefEditor.putBoolean(PREF_KEY_CHK_INAPP, status);
        // True also sets the hide flag, so a saved purchase hides the purchase option; false
        // clears any earlier setup-failure mark.
        hideInappPurchase = status;     //sync with static variable
        RecorderApp.isAdEnable = !(status);
        Log.d("PreferenceUtility", "savePurchaseStatus() : commit status = " + defaultPrefEditor.commit());
        if (status){
            //if purchase is success notify the app with a broadcast
            RecorderApp.getInstance().sendBroadcast(new Intent(BROADCAST_INTENT_PURCHASE_SUCCESS));
        }
    }

    public static boolean isPurchased() {
        return PreferenceManager.getDefaultSharedPreferences(RecorderApp.getInstance()).getBoolean(
                PREF_KEY_CHK_INAPP, false);
    }
}
