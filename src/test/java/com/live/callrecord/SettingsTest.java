/*
 * Tests reach settings as a user does: launch CallRecorder, click the settings menu item, build
 * SettingPreference from the intent it started, and read the SettingsFragment in
 * android.R.id.content. They check the action bar, that each listed preference key exists, the
 * bundled privacy page, and how the button-position choice places the overlay that RecorderService
 * adds.
 */
package com.live.callrecord;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.ListPreference;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.application.RecorderService;
import com.live.callrecord.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Scanner;

import static com.live.callrecord.Fixtures.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Robolectric does not start the next activity itself. The test takes the recorded intent,
     * checks that it targets SettingPreference, then builds that activity and settles before it
     * looks up the fragment.
     */
    private static SettingsFragment openSettings() {
        CallRecorder main = Fixtures.launch().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingPreference.class.getName(), intent.getComponent().getClassName());
        SettingPreference settings = Robolectric.buildActivity(SettingPreference.class, intent).setup().get();
        settle();
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void menuOpensSettingsWithUpArrowTitleAndEveryItem() {
        SettingsFragment fragment = openSettings();
        ActionBar bar = ((SettingPreference) fragment.getActivity()).getSupportActionBar();
        assertEquals("Settings", bar.getTitle());
        // The up arrow needs the DISPLAY_HOME_AS_UP bit set in the option mask.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The key is passed as the message, so a failure names the missing preference.
        for (String key : new String[]{"record_status", "record_notification", "record_voice_of", "record_button_pos",
                "auto_start_incoming", "auto_start_outgoing", "pro_version", "privacy_policy"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        // record_voice_of must offer exactly three values.
        assertEquals(3, ((ListPreference) fragment.findPreference("record_voice_of")).getEntryValues().length);
    }

    @Test
    public void privacyItemShowsTheBundledPolicyAndUpCloses() throws Exception {
        SettingsFragment fragment = openSettings();
        // The click only records an intent, which is then built into PrivacyPolicy.
        fragment.findPreference("privacy_policy").performClick();
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, intent).setup().get();
        assertEquals("Privacy Policy", policy.getSupportActionBar().getTitle());
        WebView web = policy.findViewById(R.id.privacy_web_view);
        // Robolectric renders nothing, so the shadow's last loaded URL shows which asset was used.
        // The next line reads that asset whole, because \Z makes Scanner return the full stream as
        // one token.
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(new Scanner(policy.getAssets().open("privacy.html")).useDelimiter("\\Z").next().contains("Privacy Policy"));
        // Navigating up must finish the activity.
        policy.onSupportNavigateUp();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void chosenButtonPositionPlacesTheRecorderOverlay() {
        // The default value is "3". setValue stores "7" in the preferences, so a RecorderService
        // created afterwards reads it. The last view added to the window manager is taken as the
        // overlay, and its gravity must be BOTTOM | LEFT.
        ListPreference position = (ListPreference) openSettings().findPreference("record_button_pos");
        assertEquals("3", position.getValue());
        position.setValue("7");
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(RecorderService.class).create();
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(windows)).getViews();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, params.gravity);
    }
}
