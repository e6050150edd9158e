/*
 * Settings screen that loads preferences from the setting XML and fills the voice-source list with
 * MediaRecorder audio source values. It shows a pro-version item only while no purchase is
 * recorded, and launches the purchase flow when that item is clicked. It requires a
 * SettingPreference host activity, whose action bar and purchase helper it uses.
 */
package com.live.callrecord.fragments;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.Preference.OnPreferenceClickListener;
import android.widget.Toast;

import com.application.PurchaseUtility;
import com.application.RecorderApp;
import com.live.callrecord.PrivacyPolicy;
import com.live.callrecord.R;
import com.live.callrecord.SettingPreference;

public class SettingsFragment extends PreferenceBaseFragment {
	private final static String TAG = SettingsFragment.class.getName();
	SettingPreference activity;
	RecorderApp ctx;
	private ListPreference prefRecordVoiceOf;
	private Preference prefProVersion;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = (RecorderApp) RecorderApp.getInstance();
		// The cast fails unless the host is SettingPreference; its action bar is used here and its
		// purchase helper in onPurchaseClicked.
		activity = (SettingPreference) getActivity();
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setTitle(R.string.settings);
	}
	@Override
	public void onCreatePreferences(Bundle bundle, String s) {
		addPreferencesFromResource(R.xml.setting);
		prefRecordVoiceOf = (ListPreference) findPreference("record_voice_of");
		if(prefRecordVoiceOf != null){
			// Entry values are replaced in code with the VOICE_CALL, VOICE_UPLINK and
			// VOICE_DOWNLINK constants as strings, matched by index to the entry labels from the
			// XML.
			String voicesOf []= {String.valueOf(MediaRecorder.AudioSource.VOICE_CALL), String.valueOf(MediaRecorder.AudioSource.VOICE_UPLINK), String.valueOf(MediaRecorder.AudioSource.VOICE_DOWNLINK)};
			prefRecordVoiceOf.setEntryValues(voicesOf);
		}
		prefProVersion = findPreference("pro_version");
		if (prefProVersion != null) {
			// Purchased users never see the item; otherwise a click goes to onPurchaseClicked.
			if (PurchaseUtility.isPurchased()) {
				getPreferenceScreen().removePreference(prefProVersion);
			} else {
				prefProVersion
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								onPurchaseClicked();
								return true;
							}
						});
			}
		}
		Preference privacyPolicyPref = findPreference("privacy_policy");
		if(privacyPolicyPref != null){
			privacyPolicyPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(activity, PrivacyPolicy.class));
					return true;
				}
			});
		}
	}
	/**
	 * Removes the pro item through the null-safe helper; does nothing if the XML had no such item.
	 */
	public void removePurchasePreference() {
		removePreference(prefProVersion);
	}

	private void removePreference(Preference preference) {
		if (preference != null) {
			getPreferenceScreen().removePreference(preference);
		}
	}

	private void onPurchaseClicked() {
		// When the hideInappPurchase flag is set only a toast appears; otherwise the host's
		// purchase helper starts the flow with request code 10001.
		if (PurchaseUtility.hideInappPurchase) {
			Toast.makeText(activity.getApplicationContext(),"Inapp purchase not supported on your device or you have already purchased.",Toast.LENGTH_SHORT).show();

		} else {
			activity.myPurchase.launchPurchaseFlow(10001);
		}
	}
	
	
}
