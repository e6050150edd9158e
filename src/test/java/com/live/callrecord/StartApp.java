package com.live.callrecord;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, with Robolectric as the phone, and prints the launcher screen.
 * Not a test: run it with the README's start command. The files of the folder named by
 * -Drecordings (default live_call_record) are the phone's recordings.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File[] files = new File(System.getProperty("recordings", "live_call_record")).listFiles();
        File folder = new File(Environment.getExternalStorageDirectory(), "live_call_record");
        folder.mkdirs();
        for (int i = 0; files != null && i < files.length; i++) {
            Files.copy(files[i].toPath(), new File(folder, files[i].getName()).toPath());
        }
        // Robolectric's media player decodes no audio: every file reads as 0 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(0, 0));
        // The Play Store's part: its billing service, here the stand-in that answers unpaid.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new StandInBillingService());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Thread.sleep(1000);
        shadowOf(activity.getMainLooper()).idle();

        System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        ListView list = activity.findViewById(R.id.recordListView);
        System.out.println(list.getCount() + " recording(s):");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.recordName) + " | " + text(row, R.id.recordDate)
                    + " | " + text(row, R.id.recordDuration));
        }
        System.out.println("banner: " + (((BaseActivity) activity).adView != null
                ? "requested (no network here, so no ad comes)" : "none, ads are off"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
