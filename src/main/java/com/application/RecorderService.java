/*
 * Started service that holds one RecordWindow per service instance. onStartCommand checks the
 * phone number from the start intent, hands it to the window and starts recording at once when the
 * auto-start preference for that call direction is on. onDestroy stops recording and removes the
 * window's view. It is never bound, and every path returns START_NOT_STICKY, so the system does
 * not restart it with a null intent after killing it.
 */
package com.application;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.live.callrecord.RecordWindow;
import com.pridevik.Logger;

public class RecorderService extends Service {
	private final String TAG = RecorderService.class.getName();
	private RecordWindow recordWindow;
	private SharedPreferences sharedPrefs;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		recordWindow = new RecordWindow(this);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Logger.d(TAG, "onCreate() : RecorderService.onCreate() success");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			String phoneNum = intent.getStringExtra(RecorderApp.PHONE_NUMBER);
			if (phoneNum == null || phoneNum.trim().equals("")) {
				stopSelf();
				Logger.e(TAG, "onStartCommand() : phoneNum is null or empty");
				return START_NOT_STICKY;
			}
			recordWindow.setNumber(phoneNum);

            boolean isOutgoingCall = intent.getBooleanExtra(RecorderApp.IS_OUTGOING, false);
            Logger.d(TAG, "onStartCommand() : isOutgoing = " + isOutgoingCall);
            // Both preferences default to false, so auto-start is off unless enabled. For example,
            // an outgoing call with only auto_start_incoming set evaluates to false, and the
            // window only receives the number.
            boolean isAutoAnswer = false;
            // check if incoming call the auto start is enabled then start or if outgoing then outgoing
            if ((sharedPrefs.getBoolean(RecorderApp.PREF_AUTO_START_IN, false) && !isOutgoingCall)
                    || (sharedPrefs.getBoolean(RecorderApp.PREF_AUTO_START_OUT, false) && isOutgoingCall)) {
                isAutoAnswer = true;
            }
            if (isAutoAnswer) {
                recordWindow.startRecord();
            }

		} else {
			stopSelf();
			Logger.e(TAG, "onStartCommand() : intent is null");
			return START_NOT_STICKY;
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		recordWindow.stopRecord();
		recordWindow.removeView();
		Logger.d(TAG, "onDestroy() : Recorder service is destroyed");
		super.onDestroy();
	}
}
