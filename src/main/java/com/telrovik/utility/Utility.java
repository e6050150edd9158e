package com.telrovik.utility;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;

import com.application.RecorderApp;
import com.pridevik.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Utility {
    private final String TAG = Utility.class.getName();

    public static boolean isSdCardInstalled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Keeps the newest RecorderApp.maxRecordings recordings and deletes the older ones.
     */
    public void deleteFiles() {
        ArrayList<String> recordFiles = new Recordings().getRecordFiles();
        if (recordFiles == null) {
            return;
        }
        File recordFolder = new File(Environment.getExternalStorageDirectory(), RecorderApp.recordFolder);
        for (int counter = RecorderApp.maxRecordings; counter < recordFiles.size(); counter++) {
            boolean deleted = new File(recordFolder, recordFiles.get(counter)).delete();
            Logger.d(TAG, "deleteFiles() : " + recordFiles.get(counter) + " deleted = " + deleted);
        }
    }

    /**
     * The image as a button background that darkens while pressed or focused.
     */
    public StateListDrawable getFocusedImage(Resources res, int imageId) {
        Drawable focused = res.getDrawable(imageId).mutate();
        focused.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, focused);
        states.addState(new int[]{android.R.attr.state_focused}, focused);
        states.addState(new int[]{}, res.getDrawable(imageId).mutate());
        return states;
    }

    public static String formatMilisecondsIntoHHMMSS(long miliseconds) {
        long seconds = miliseconds / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    public static String getDateTime(long miliseconds) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(miliseconds));
    }
}
