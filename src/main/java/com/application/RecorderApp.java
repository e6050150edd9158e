/*
 * Application subclass that keeps the application context in a static field for code without a
 * Context and holds shared preference and extra key names. At start it reads the saved purchase
 * flag to set the recording limit and the ad switch.
 */
package com.application;

import android.app.Application;
import android.content.Context;

public class RecorderApp extends Application {
	private final String TAG = RecorderApp.class.getName();
	/**
	 * Stays null until onCreate runs, so getInstance returns null before that.
	 */
	private static Context context;
    //max number of recording available (usually 50)
    public static int maxRecordings = 50;

    public static final String PREF_RECORD_STATUS = "record_status";
	public static final String PREF_FOLDER = "PREF_FOLDER";
	public static String recordFolder = "live_call_record";
	public static final String PREF_RECORD_NOTIFICATION = "record_notification";
	public static final String PREF_RECORD_FILE_FORMAT = "record_file_format";
	public static final String PREF_RECORD_BUTTON_POS = "record_button_pos";
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    public static final String IS_OUTGOING = "IS_OUTGOING";
    public static final String PREF_RECORD_VOICE_OF = "record_voice_of";
    public static final String PREF_AUTO_START_IN = "auto_start_incoming";
    public static final String PREF_AUTO_START_OUT = "auto_start_outgoing";
    //enable/disable ads (default is enable)
public static boolean isAdEnable = true;

    @Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
        //As if user purchase, load the boolean on start and save in static member
        if (PurchaseUtility.isPurchased()) {
            // Raised only here, when a purchase was already saved at start; a purchase saved later
            // in the same process does not change it here.
            maxRecordings = 3000;
        }
        isAdEnable = !(PurchaseUtility.isPurchased());
	}

	public static Context getInstance() {
		return context;
	}
}
