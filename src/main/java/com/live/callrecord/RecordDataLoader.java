/*
 * Fills in each list row's contact name, date and duration for a recording, deriving them from the
 * file name and the media file on a pool of background threads. The adapter calls
 * displayRecordInfo for every bound row, and a weak, synchronized map remembers which record each
 * row currently shows. A RecordLoader queries contacts, parses the timestamp and reads the
 * duration, then posts a RecordUpdater to the Handler, which writes the text views it finds by
 * tag. Both stages first check that the row still maps to the same record, so recycled rows are
 * not given stale data.
 */
package com.live.callrecord;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.RecorderApp;
import com.bean.Record;
import com.pridevik.Logger;
import com.telrovik.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RecordDataLoader {
    private static final String TAG = RecordDataLoader.class.getName();
    private Context context;
    /**
     * Keys are row views held weakly, so discarded rows drop out. A later put for the same row
     * replaces its record, and isViewExists checks against that.
     */
    private Map<LinearLayout, Record> recordDataViews = Collections.synchronizedMap(new WeakHashMap<LinearLayout, Record>());
    private ExecutorService executorService;
    private Handler handler = null;

    public RecordDataLoader(Context context, ArrayList<Record> recordList) {
        this.context = context;
        executorService = Executors.newFixedThreadPool(5);
        // Idle threads end, so a loader that a new adapter replaces holds no threads.
        ((ThreadPoolExecutor) executorService).setKeepAliveTime(10, TimeUnit.SECONDS);
        ((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
        // A no-argument Handler binds to the constructing thread's looper. RecordUpdater runs
        // there, and because it writes views, that must be the UI thread.
        handler = new Handler();
    }

    public void displayRecordInfo(Record aRecord, LinearLayout lin) {
        if (lin == null || aRecord == null) {
            Logger.e(TAG, "displayRecordInfo() : aRecord = " + aRecord + ",lin = " + lin);
            return;
        }
        recordDataViews.put(lin, aRecord);

        // A duration of -1 or an empty display name means details are not loaded yet, and either
        // one sends the record to the pool. Otherwise the cached values are shown at once.
        if (aRecord.getDuration() == -1 || TextUtils.isEmpty(aRecord.getDisplayName())) {

            try {
                executorService.submit(new RecordLoader(aRecord, lin));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "displayRecordInfo() : Unable to schedule task. Exception = " + e);
            }

        } else {
            updateRecordInfo(lin, aRecord);
        }

    }

    private void updateRecordInfo(LinearLayout lin, Record aRecord) {

        if (lin == null || aRecord == null) {
            return;
        }
        // Views are found by tags the adapter builds from the file name, so a row rebound to
        // another record no longer matches the old tags.
        TextView recordName = lin.findViewWithTag(aRecord.getName() + "_name");
        if (recordName != null && aRecord.getDisplayName() != null) {
            recordName.setText(aRecord.getDisplayName());
        }

        TextView recordDate = lin.findViewWithTag(aRecord.getName() + "_date");
        if (recordDate != null && aRecord.getDate() != null) {
            recordDate.setText(aRecord.getDate());
        }

        TextView recordDuration = lin.findViewWithTag(aRecord.getName() + "_duration");

        // -1 marks an unknown duration and leaves the previous text in place.
        if (recordDuration != null && aRecord.getDuration() != -1) {
            recordDuration.setText(Utility.formatMilisecondsIntoHHMMSS(aRecord.getDuration()));
        }
    }

    boolean isViewExists(Record aRecord, LinearLayout lin) {
        Record record = recordDataViews.get(lin);
        // Record.equals decides the match. A row rebound to another record fails it, so late
        // results for the old record are dropped.
        if (record != null && record.equals(aRecord)) {
            return true;
        }
        return false;
    }

    class RecordLoader implements Runnable {
        private Record aRecord;
        private LinearLayout lin;

        RecordLoader(Record aRecord, LinearLayout lin) {
            this.aRecord = aRecord;
            this.lin = lin;
        }

        @Override
        public void run() {
            //set display empty name first, so while loading, old name is not displayed against new record
            aRecord.setDisplayName("");
            if (!isViewExists(aRecord, lin)) {
                return;
            }
            if (aRecord != null && aRecord.getName() != null) {
                // The file name must split on '_' and '.' into exactly three parts: a number to
                // look up, a long for the date, and a third part. For example, 12345_1000.amr
                // gives 12345, 1000 and amr.
                String[] s = aRecord.getName().split("[_.]");
                if (s.length != 3) {
                    Logger.e(TAG, "RecordLoader.run() : Not a valid recording");
                    return;
                }
                // PhoneLookup matches the number against contacts. With no match, the raw number
                // becomes the display name.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(s[0]));
                Cursor c = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    aRecord.setDisplayName(c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));
                } else {
                    aRecord.setDisplayName(s[0]);
                }
                if (c != null) {
                    c.close();
                }
                try {

                    // If the second part is not a long, the date is left empty.
                    aRecord.setDate(Utility.getDateTime(Long.parseLong(s[1])));
                } catch (Exception e) {
                    e.printStackTrace();
                    aRecord.setDate("");
                }

                MediaPlayer mediaPlayer = null;
                int songDur = 0;
                try {
                    // MediaPlayer.create returns null when the file cannot be opened, so
                    // getDuration throws, is caught, and the duration stays 0. The record then
                    // counts as loaded and is not retried.
                    mediaPlayer = MediaPlayer.create(context, Uri.parse(Environment.getExternalStorageDirectory() + File.separator + RecorderApp.recordFolder + File.separator + aRecord.getName()));
                    songDur = mediaPlayer.getDuration();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "RecordLoader.run() : Exception in loading recording duration is " + e);
                } finally {
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                }

                aRecord.setDuration(songDur);

                // Checked again because the row may have been rebound while this task ran.
                if (isViewExists(aRecord, lin)) {

                    handler.post(new RecordUpdater(aRecord, lin));
                }
            } else {
                Logger.e(TAG, "RecordLoader.run() : Phone number not found");
            }
        }
    }

    class RecordUpdater implements Runnable {
        private Record aRecord;
        private LinearLayout lin;

        public RecordUpdater(Record aRecord, LinearLayout lin) {
            this.aRecord = aRecord;
            this.lin = lin;
        }

        @Override
        public void run() {
            // Runs on the handler's thread. The mapping is checked once more because a row can be
            // rebound between the post and this run.
            if (isViewExists(aRecord, lin) && lin != null) {
                updateRecordInfo(lin, aRecord);
            }
        }
    }
}
