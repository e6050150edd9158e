package com.live.callrecord;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.application.PurchaseUtility;
import com.application.RecorderApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the phone's part and the app's static state, which outlives a test. */
public class Fixtures {
    public static void reset() {
        RecorderApp.isAdEnable = true;
        RecorderApp.maxRecordings = 50;
        PurchaseUtility.hideInappPurchase = false;
    }

    /** Writes a file into live_call_record/ that the media player reads as ms long (or rejects when ms < 0). */
    public static File recording(String name, int ms) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "live_call_record/" + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        if (ms < 0) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("not audio"));
        } else {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
        return file;
    }

    /** Starts the launcher screen from the manifest, as the phone does. */
    public static ActivityController<CallRecorder> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<CallRecorder> controller = Robolectric.buildActivity(CallRecorder.class, intent).setup();
        settle();
        return controller;
    }

    /** Lets worker threads finish and runs what they posted to the main thread. */
    public static void settle() {
        for (int round = 0; round < 3; round++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
