/*
 * Turns call broadcasts into start and stop requests for RecorderService. An outgoing-call
 * broadcast stores the dialled number. A ringing state stores the caller's number, ringing or
 * off-hook starts the service once with the number and call direction, and idle clears the number
 * and stops the service. The static fields carry this call state from one broadcast to the next.
 * Nothing runs unless the intent has extras and an action, external storage is present and the
 * recording preference (default on) is set.
 */
package com.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.pridevik.Logger;
import com.telrovik.utility.Utility;

public class RecoderBroadcast extends BroadcastReceiver {
	private final String TAG = RecoderBroadcast.class.getName();
	private static String number = "";
	private static boolean isServiceRunning = false;
    /**
     * Set true by the outgoing-call broadcast and false on ringing, so it reflects whichever of
     * the two came last when the service is started.
     */
    private static boolean isOutgoingCall = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d(TAG, "onReceive() : Start");
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		// if sdcard is not installed then no need to record or delete any
		// file
		boolean isSdPresent = Utility.isSdCardInstalled();
		if (bundle != null && action != null && isSdPresent) {
			// Runs on its own thread so the receiver does not wait for it, and runs on every
			// qualifying broadcast, even when recording is turned off.
			deleteFiles();
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			boolean isRecordingEnable = sharedPrefs.getBoolean(RecorderApp.PREF_RECORD_STATUS, true);
			if (isRecordingEnable) {
				if (action.equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL")) {
					number = bundle.getString(Intent.EXTRA_PHONE_NUMBER);
					isOutgoingCall = true;
					Logger.d(TAG, "onReceive() : Outgoing call Number = " + number);
				}

				String state = bundle.getString(TelephonyManager.EXTRA_STATE);
				// An outgoing-call broadcast without a state extra only records the number here;
				// the later off-hook state then starts the service with isOutgoingCall true.
				if (state != null) {					
					Logger.d(TAG, "onReceive() : state = " + state);
					
					if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
						isOutgoingCall = false;
						number = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
						Logger.d(TAG, "onReceive() : Incoming Call Number = " + number);
					}

					if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
							|| TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
						// Because of the running flag, an incoming call starts the service on
						// ringing and the following off-hook broadcast is skipped; an empty or
						// null number starts nothing.
						if (number != null && !number.trim().equals("") && !isServiceRunning) {
							Intent i = new Intent(context, RecorderService.class);
							i.putExtra(RecorderApp.PHONE_NUMBER, number);
                            i.putExtra(RecorderApp.IS_OUTGOING, isOutgoingCall);
							context.startService(i);
							isServiceRunning = true;
						}
					}
					
					if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
						Logger.d(TAG, "onReceive() : Its Idle");
						number = "";
						context.stopService(new Intent(context, RecorderService.class));
						isServiceRunning = false;
					}
				}
			} else {
				Logger.d(TAG, "onReceive() : Recoring is not enabled");
			}
		} else {
			Logger.e(TAG, "onReceive() :bundle = " + bundle + ",action = " + action + ",isSdPresent = " + isSdPresent);
		}
	}

	private void deleteFiles() {
		Thread thread = new Thread() {
			public void run() {
				new Utility().deleteFiles();
			}
		};
		thread.start();
	}
}
