/*
 * Tests the in-app purchase path against a StandInBillingService that counts buy requests.
 * playStore binds it to a component in com.android.vending and installs that package. settings
 * builds SettingPreference directly. promptDue writes PurchaseMe launch and time preferences so
 * the next CallRecorder launch qualifies for the prompt. Fixtures.reset runs around each test
 * because the ad flag and recording limit are static.
 */
package com.pelnenex.billing.util;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.android.vending.billing.StandInBillingService;
import com.application.PurchaseUtility;
import com.application.RecorderApp;
import com.live.callrecord.Fixtures;
import com.live.callrecord.SettingPreference;
import com.live.callrecord.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.live.callrecord.Fixtures.launch;
import static com.live.callrecord.Fixtures.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int buyRequests;
    /**
     * The override counts each call and then returns the parent's answer, RESULT_USER_CANCELED. So
     * every buy flow reaches the store yet ends unpaid.
     */
    private final StandInBillingService store = new StandInBillingService() {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            buyRequests++;
            return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
        }
    };

    @Before
    @After
    public void reset() {
        Fixtures.reset();
    }

    /**
     * Both the bound billing service and an installed com.android.vending package are set up.
     * Tests that skip this call see the app without a store.
     */
    private void playStore() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), store);
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(playStore);
    }

    private SettingsFragment settings() {
        SettingPreference activity = Robolectric.buildActivity(SettingPreference.class).setup().get();
        settle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Meets every minimum of CallRecorder's prompt. */
    private void promptDue() {
        // Ten days is 10 × 86400000 = 864000000 ms. The total launches and the launches since the
        // last prompt are both set to 10, and the last prompt and first launch are dated that far
        // back.
        long tenDaysAgo = System.currentTimeMillis() - 10 * 86400000L;
        app.getSharedPreferences(PurchaseMe.PREF.NAME, 0).edit().putInt(PurchaseMe.PREF.TOTAL_LAUNCH_COUNT, 10)
                .putInt(PurchaseMe.PREF.LAUNCHES_SINCE_LAST_PROMPT, 10).putLong(PurchaseMe.PREF.TIME_OF_LAST_PROMPT, tenDaysAgo)
                .putLong(PurchaseMe.PREF.TIME_OF_ABSOLUTE_FIRST_LAUNCH, tenDaysAgo).commit();
    }

    @Test
    public void proVersionWithTheStoreSetsUpAndEndsUnpaid() {
        // One click must request exactly one buy intent. The cancelled answer leaves the app
        // unpaid, and the item stays attached to its parent.
        playStore();
        Preference pro = settings().findPreference("pro_version");
        pro.performClick();
        assertEquals(1, buyRequests);
        assertFalse(PurchaseUtility.isPurchased());
        assertNotNull(pro.getParent());
    }

    @Test
    public void proVersionWithoutABillingServiceSaysNotSupported() {
        // No service is bound here, so the click must show the not-supported toast.
        settings().findPreference("pro_version").performClick();
        assertEquals("Inapp purchase not supported on your device or you have already purchased.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedPurchaseWhoseSignatureDoesNotVerifyUnlocksNothing() {
        // The store reports a remove_ads purchase with purchaseState 0 and a signature, yet the
        // app must stay unpaid. The pro item stays, and the limit keeps reset's 50.
        store.own("{\"productId\":\"remove_ads\",\"purchaseState\":0}", "c2lnbmF0dXJl");
        playStore();
        assertNotNull(settings().findPreference("pro_version"));
        assertFalse(PurchaseUtility.isPurchased());
        assertEquals(50, RecorderApp.maxRecordings);
    }

    @Test
    public void promptShowsOnceDueAndOnlyNeverStopsIt() {
        // A launch with fresh preferences shows no prompt.
        playStore();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        promptDue();
        launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        promptDue();
        launch();
        // Java evaluates arguments left to right, so the old dialog is compared with the newest
        // one, and prompt keeps the new one. Neutral and cancel each allow a fresh prompt on the
        // next due launch.
        assertNotSame(prompt, prompt = ShadowAlertDialog.getLatestAlertDialog());
        prompt.cancel();
        settle();
        promptDue();
        launch();
        assertNotSame(prompt, prompt = ShadowAlertDialog.getLatestAlertDialog());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        promptDue();
        launch();
        // After the negative button, a due launch must show no new dialog.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void promptPurchaseButtonStartsThePurchaseFlow() {
        playStore();
        promptDue();
        launch();
        // The positive button must reach the store once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, buyRequests);
    }

    @Test
    public void purchaseDropsTheProItemAndRaisesTheLimitOnNextStart() {
        // A purchase saved while settings are open must remove the item from that fragment after
        // settle, and from a fresh one. Re-running the application's onCreate must read the saved
        // status and replace reset's 50 and true with 3000 and false.
        SettingsFragment open = settings();
        PurchaseUtility.savePurchaseStatus(true);
        settle();
        assertNull(open.findPreference("pro_version"));
        assertNull(settings().findPreference("pro_version"));
        app.onCreate();
        assertEquals(3000, RecorderApp.maxRecordings);
        assertFalse(RecorderApp.isAdEnable);
    }
}
