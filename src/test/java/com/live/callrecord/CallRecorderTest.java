/*
 * Tests drive the launcher screen, CallRecorder, under Robolectric. Fixtures.recording puts files
 * in live_call_record and gives each one a duration on ShadowMediaPlayer. Fixtures.launch starts
 * the activity from the manifest's launch intent. Fixtures.settle lets background loading post its
 * results before the ListView rows are read. The static ad, limit and in-app fields are reset
 * before and after each test, so the tests can run in any order.
 */
package com.live.callrecord;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.application.PurchaseUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static com.live.callrecord.Fixtures.launch;
import static com.live.callrecord.Fixtures.recording;
import static com.live.callrecord.Fixtures.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallRecorderTest {
    /**
     * Resetting on both sides keeps static fields changed by one test from reaching the next test
     * or another class in the same JVM.
     */
    @Before
    @After
    public void reset() {
        Fixtures.reset();
    }

    /**
     * getChildAt counts only rows laid out by the setup pass, which covers the few items these
     * tests create.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static ListView list(CallRecorder activity) {
        return activity.findViewById(R.id.recordListView);
    }

    @Test
    public void launcherListsAudioRecordingsNewestFirstAndReloadsOnReturn() throws Exception {
        // A name has a number, an underscore and a millisecond timestamp. The row shows the number
        // as its name and Utility.getDateTime of the timestamp as its date. The .txt file is left
        // out, so only 2 rows appear.
        recording("5551234_1400000000000.mp3", 65000);
        recording("5559876_1500000000000.mp3", 3000);
        recording("notes.txt", 0);
        ActivityController<CallRecorder> controller = launch();
        ListView list = list(controller.get());
        assertEquals(2, list.getCount());
        // 1500000000000 is later than 1400000000000, so 5559876 comes first.
        assertEquals("5559876", row(list, 0, R.id.recordName));
        assertEquals("5551234", row(list, 1, R.id.recordName));
        // 65000 ms is 65 s, or 1 min 5 s, which shows as 00:01:05.
        assertEquals("00:01:05", row(list, 1, R.id.recordDuration));
        assertEquals(com.telrovik.utility.Utility.getDateTime(1400000000000L), row(list, 1, R.id.recordDate));

        // The .3ga file is added while the screen is stopped, and it must be on top after the
        // return. So the list reloads on restart, not only on first creation. Its timestamp,
        // 1600000000000, is the newest.
        controller.pause().stop();
        recording("5550000_1600000000000.3ga", 1000);
        controller.restart().resume();
        settle();
        assertEquals("5550000", row(list(controller.get()), 0, R.id.recordName));
    }

    @Test
    public void missingFolderGivesEmptyList() {
        // No recording was made, so the folder does not exist, and the list must be empty rather
        // than fail.
        assertEquals(0, list(launch().get()).getCount());
    }

    @Test
    public void searchKeepsMatchingNamesIgnoringCaseAndEmptyTextRestoresAll() throws Exception {
        recording("Alice_1400000000000.mp3", 1000);
        recording("bob_1500000000000.mp3", 1000);
        CallRecorder activity = launch().get();
        ListView list = list(activity);
        EditText search = activity.findViewById(R.id.searchEditText);
        // "ALI" matches "Alice" but not "bob", which shows that case is ignored. settle lets the
        // filtered result reach the list before it is counted.
        search.setText("ALI");
        settle();
        assertEquals(1, list.getCount());
        assertEquals("Alice", ((com.bean.Record) list.getItemAtPosition(0)).getDisplayName());
        search.setText("");
        settle();
        assertEquals(2, list.getCount());
    }

    @Test
    public void tappingARowPlaysItWithPauseResumeAndClose() throws Exception {
        recording("5551234_1400000000000.mp3", 65000);
        ListView list = list(launch().get());
        // A one-element array lets the lambda hand out the player's shadow. setSeekDelay(-1) keeps
        // any seekTo pending, so getPendingSeek shows what was requested.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> (player[0] = shadow).setSeekDelay(-1));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("5551234", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("00:01:05", ((TextView) dialog.findViewById(R.id.maxDurTxtView)).getText().toString());
        // The clock moves 2 s, then the test waits over a second of real time and idles again, so
        // the elapsed label is refreshed to 00:00:02.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper();
        assertEquals("00:00:02", ((TextView) dialog.findViewById(R.id.durTxtView)).getText().toString());
        // -1 means nothing was sought while progress updated. Only a change marked fromUser, as on
        // the next lines, moves the player to the bar's progress.
        assertEquals(-1, player[0].getPendingSeek());
        SeekBar seek = dialog.findViewById(R.id.valueSeek);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, seek.getProgress(), true);
        assertEquals(seek.getProgress(), player[0].getPendingSeek());

        // Pause must show play and leave the player PAUSED. Play must hide itself and restart it.
        View play = dialog.findViewById(R.id.playButton);
        dialog.findViewById(R.id.pauseButton).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        // Close must release the player, which reaches END once the looper runs.
        dialog.findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void invalidAudioGivesToastAndNoDialog() throws Exception {
        // -1 ms makes the media player throw IOException for this file, so the click must toast
        // and open no dialog.
        recording("5551234_1400000000000.mp3", -1);
        ListView list = list(launch().get());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Not a valid audio file", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adsLoadWhileOnAndPurchaseHidesAndStopsThem() {
        // With ads on, a launch creates the banner and the interstitial, read by reflection. A
        // purchase saved while running hides the banner, and a later launch creates neither.
        CallRecorder activity = launch().get();
        assertNotNull(activity.adView);
        assertNotNull(ReflectionHelpers.getField(activity, "interstitialAd"));
        PurchaseUtility.savePurchaseStatus(true);
        settle();
        assertEquals(View.GONE, activity.adView.getVisibility());
        CallRecorder purchased = launch().get();
        assertNull(purchased.adView);
        assertNull(ReflectionHelpers.getField(purchased, "interstitialAd"));
    }
}
