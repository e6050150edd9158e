package com.application;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.live.callrecord.CallRecorder;
import com.live.callrecord.Fixtures;
import com.live.callrecord.R;
import com.live.callrecord.RecordWindow;
import com.pridevik.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Fixtures.reset();
    }

    @After
    public void hangUp() {
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Fixtures.reset();
    }

    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ServiceController<RecorderService> call(String number, boolean outgoing) {
        Intent intent = new Intent(app, RecorderService.class).putExtra(RecorderApp.PHONE_NUMBER, number)
                .putExtra(RecorderApp.IS_OUTGOING, outgoing);
        return Robolectric.buildService(RecorderService.class, intent).create().startCommand(0, 1);
    }

    private static RecordWindow window(ServiceController<RecorderService> service) {
        return ReflectionHelpers.getField(service.get(), "recordWindow");
    }

    private static MediaRecorder recorder(ServiceController<RecorderService> service) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(window(service), "recorderUtility"), "recorder");
    }

    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void ringingStartsTheRecorderForTheIncomingNumberAndIdleStopsIt() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), started.getComponent().getClassName());
        assertEquals("5551234", started.getStringExtra(RecorderApp.PHONE_NUMBER));
        assertFalse(started.getBooleanExtra(RecorderApp.IS_OUTGOING, true));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(RecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void outgoingCallStartsTheRecorderForTheDialledNumber() {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("5559876", started.getStringExtra(RecorderApp.PHONE_NUMBER));
        assertTrue(started.getBooleanExtra(RecorderApp.IS_OUTGOING, false));
    }

    @Test
    public void nothingStartsWithRecordingOffOrNoStorage() {
        prefs.edit().putBoolean("record_status", false).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertNull(shadowOf(app).getNextStartedService());
        prefs.edit().putBoolean("record_status", true).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void eachCallBroadcastKeepsOnlyTheNewestRecordings() throws Exception {
        RecorderApp.maxRecordings = 2;
        File oldest = Fixtures.recording("5551_1400000000000.mp3", 0);
        Fixtures.recording("5552_1500000000000.mp3", 0);
        Fixtures.recording("5553_1600000000000.mp3", 0);
        File notes = Fixtures.recording("notes.txt", 0);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Fixtures.settle();
        assertFalse(oldest.exists());
        assertEquals(3, oldest.getParentFile().list().length);
        assertTrue(notes.exists());
    }

    @Test
    public void autoStartRecordsTheIncomingCallAndDestroyStopsAndRemovesTheOverlay() {
        prefs.edit().putBoolean("auto_start_incoming", true).commit();
        ServiceController<RecorderService> service = call("5551234", false);
        assertEquals(1, overlays().size());
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).gravity);
        ShadowMediaRecorder recorder = shadowOf(recorder(service));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, recorder.getAudioSource());
        assertTrue(recorder.getOutputPath().matches(".*/live_call_record/5551234_\\d+\\.3ga"));
        assertEquals(View.GONE, overlays().get(0).findViewById(R.id.startImgView).getVisibility());
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(0, overlays().size());
    }

    @Test
    public void autoStartFollowsTheCallsDirection() {
        prefs.edit().putBoolean("auto_start_incoming", true).commit();
        assertNull(recorder(call("5551234", true)));
        prefs.edit().putBoolean("auto_start_incoming", false).putBoolean("auto_start_outgoing", true).commit();
        assertNull(recorder(call("5551234", false)));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder(call("5551234", true))).getState());
    }

    @Test
    public void stopSavesAndNotifiesUnlessNotificationsAreOff() {
        call("5551234", false);
        View overlay = overlays().get(0);
        overlay.findViewById(R.id.startImgView).performClick();
        overlay.findViewById(R.id.stopImgView).performClick();
        assertEquals("Recording is saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.startImgView).getVisibility());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New recording...", shadowOf(notification).getContentTitle());
        assertEquals(CallRecorder.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        notifications.cancelAll();
        prefs.edit().putBoolean("record_notification", false).commit();
        overlay.findViewById(R.id.startImgView).performClick();
        overlay.findViewById(R.id.stopImgView).performClick();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /** A recorder whose first prepare fails and whose stop always fails, as on a busy or silent line. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        static final List<FailingRecorder> made = new ArrayList<>();

        public FailingRecorder() {
            made.add(this);
        }

        @Implementation
        protected void prepare() {
            if (made.size() == 1) {
                throw new IllegalStateException("busy");
            }
            super.prepare();
        }

        @Implementation
        protected void stop() {
            throw new IllegalStateException("no data");
        }
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void failedStartsRestartsAndStopsReleaseTheRecorder() {
        FailingRecorder.made.clear();
        call("5551234", false);
        View start = overlays().get(0).findViewById(R.id.startImgView);
        start.performClick();
        assertEquals("Unable to start recording", ShadowToast.getTextOfLatestToast());
        start.performClick();
        start.performClick();
        overlays().get(0).findViewById(R.id.stopImgView).performClick();
        assertEquals(3, FailingRecorder.made.size());
        for (FailingRecorder recorder : FailingRecorder.made) {
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        }
    }

    @Test
    public void startWithoutANumberSaysItIsNotValid() {
        new RecordWindow(app).startRecord();
        assertEquals("Phone number is not valid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenSourceIsRecordedAndAnUnparseablePositionKeepsTopRight() {
        prefs.edit().putString("record_voice_of", String.valueOf(MediaRecorder.AudioSource.VOICE_DOWNLINK))
                .putString("record_button_pos", "corner").putBoolean("auto_start_incoming", true).commit();
        ServiceController<RecorderService> service = call("5551234", false);
        assertEquals(MediaRecorder.AudioSource.VOICE_DOWNLINK, shadowOf(recorder(service)).getAudioSource());
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).gravity);
    }

    @Test
    public void fileLogRotatesAt20KBIntoOneBackup() throws Exception {
        Logger.getInstance().isFileLogEnabled = true;
        Logger.setLogFileName("calltest.log");
        File log = new File(Environment.getExternalStorageDirectory(), "calltest.log");
        try {
            Logger.e("CallTest", "first message");
            assertTrue(new String(Files.readAllBytes(log.toPath())).contains("[ERROR] CallTest.first message"));
            while (log.length() < 20480) {
                Logger.d("CallTest", "filling the log up to its rotation size");
            }
            Logger.w("CallTest", "after rotation");
            assertTrue(new File(log.getPath() + ".backup").length() >= 20480);
            assertTrue(log.length() < 200);
        } finally {
            Logger.getInstance().isFileLogEnabled = false;
        }
    }
}
