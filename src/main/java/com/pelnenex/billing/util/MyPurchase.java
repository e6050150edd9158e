/*
 * Wraps an IabHelper for the single in-app item "remove_ads". initPurchase starts the asynchronous
 * billing setup, chains an inventory query, saves whether the item is owned through
 * PurchaseUtility and marks setup as done. launchPurchaseFlow starts a purchase only after that;
 * otherwise it shows a toast giving the reason. Both paths report through
 * PurchaseUtility.savePurchaseStatus, which updates the stored flag, the ad switch and the hide
 * flag.
 */
package com.pelnenex.billing.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.application.Constants;
import com.application.PurchaseUtility;

public class MyPurchase {

    private final String TAG = MyPurchase.class.getName();
    private Activity mActivity;
    /**
     * Set true only after a successful inventory query. A failed setup or query leaves it false,
     * and so does skipping setup because a purchase is already saved.
     */
    private boolean isSetup = false;
    /**
     * Null if the constructor got null or after initPurchase catches an exception. The callbacks
     * read this field when they run, so nulling it stops the chained work.
     */
    private IabHelper mHelper;

    public MyPurchase(Activity activity, IabHelper helper) {
        mActivity = activity;
        mHelper = helper;
    }

    public void initPurchase() {
        try {
            //initialise purchase, only if not purchased and not null
            if (!(PurchaseUtility.isPurchased())) {
                if (mHelper == null) {
                    Log.w(TAG, "purchase() : mHelper = " + mHelper);
                } else {//if not null
                    mHelper.enableDebugLogging(Constants.INAPP_LOGS_STATUS);
                    // Start setup. This is asynchronous and the specified listener will be called
                    // once setup completes.
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            if (!result.isSuccess()) {
                                // Oh noes, there was a problem.
                                PurchaseUtility.hideInappPurchase = true;
                                Log.w(TAG, "onIabSetupFinished(): Problem setting up In-app Billing: " + result);
                            } else {
                                Log.d(TAG, "onIabSetupFinished() : " + result);
                                // Have we been disposed of in the meantime? If so, quit.
                                if (mHelper != null) {
                                    //Check for already purchase item
                                    mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                            Log.d(TAG, "onIabSetupFinished() : Query inventory finished.");
                                            // Have we been disposed of in the meantime? If so, quit.
                                            if (mHelper != null) {
                                                // A failed query leaves the saved flag and isSetup
                                                // unchanged, so purchase attempts keep getting the
                                                // please-wait toast.
                                                if (result.isFailure()) {
                                                    Log.e(TAG, "onIabSetupFinished() : Query inventory failure.");
                                                } else {
                                                    Log.d(TAG, "onIabSetupFinished() : Query inventory was successful.");
                                                    Purchase premiumPurchase = inventory.getPurchase("remove_ads");
                                                    Log.d(TAG, "onIabSetupFinished() : premiumPurchase = " + premiumPurchase);
                                                    // Saving false as well as true lets a missing item
                                                    // clear a flag saved earlier; true also sends the
                                                    // purchase broadcast.
                                                    if (premiumPurchase != null) {
                                                        //Already paid the item
                                                        PurchaseUtility.savePurchaseStatus(true);
                                                    } else {
                                                        PurchaseUtility.savePurchaseStatus(false);
                                                    }
                                                    //setup successfully
                                                    isSetup = true;
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            //set null to skip doing purchase
            mHelper = null;
        }
    }

    /**
     * this method is to initiale purchase
     *
     * @param requestCode
     */
    public void launchPurchaseFlow(int requestCode) {
        try {
            // The checks run in this order: a null helper comes before the hide flag, which comes
            // before unfinished setup. Because savePurchaseStatus(true) sets the hide flag, a new
            // attempt after a successful purchase gets the not-supported toast.
            if (mHelper == null) {
                Log.w(TAG, "launchPurchaseFlow() : mHelper = " + mHelper);
            } else if (PurchaseUtility.hideInappPurchase) {
                Toast.makeText(mActivity, "Inapp purchase not supported on your device.", Toast.LENGTH_SHORT).show();
            } else if (!isSetup) {
                Toast.makeText(mActivity, "Please wait, setting up inapp purchase is in progress...", Toast.LENGTH_SHORT).show();
            } else {
                // Buys "remove_ads" as an "inapp" item with an empty developer payload;
                // requestCode is handed to the helper unchanged.
                mHelper.launchPurchaseFlow(mActivity, "remove_ads",
                        "inapp", requestCode,
                        new IabHelper.OnIabPurchaseFinishedListener() {

                            public void onIabPurchaseFinished(IabResult result,
                                                              final Purchase purchase) {

                                Log.d(TAG, "onIabPurchaseFinished() : Purchase finished: " + result
                                        + ", purchase: "
                                        + purchase);

                                // if we were disposed of in the meantime, quit.
                                if (mHelper != null) {

                                    if (result.isFailure()) {
                                        // Saving false also turns the ad switch back on and clears
                                        // the hide flag.
                                        PurchaseUtility.savePurchaseStatus(false);

                                    } else {
                                        Log.d(TAG, "onIabPurchaseFinished() : Purchase "
                                                + "successful.");

                                        // Only the expected item counts; a successful result for
                                        // any other item saves nothing.
                                        if (purchase.getSku().equals("remove_ads")) {
                                            Log.d(TAG, "onIabPurchaseFinished() : Purchase success for remove_ads.");
                                            PurchaseUtility.savePurchaseStatus(true);
                                        }

                                    }
                                }

                            }
                        }, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
