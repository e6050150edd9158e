package com.telrovik.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.application.RecorderApp;
import com.live.callrecord.CallRecorder;
import com.live.callrecord.R;
import com.pridevik.Logger;

import java.io.File;

/**
 * Holds at most one MediaRecorder at a time. startRecord assigns a new one, and stopRecord
 * releases it and clears the field.
 */
public class RecorderUtility 
{
    private final String TAG = RecorderUtility.class.getName();
    
    private MediaRecorder recorder;
    
    private Context ctx = RecorderApp.getInstance();
    private SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    
    public RecorderUtility()
    {
        
    }
    
    /**
     * Start call record
     * 
     * @param number
     * @return true if start successfully, else false
     */
    public boolean startRecord(final String number)
    {
        // Starts true and becomes false only when a step below throws.
        boolean isRecording = true;
        
        try
        {
            // A recorder still running from an earlier start is stopped, saved and released first.
            stopRecord(ctx);
            recorder = new MediaRecorder();

            // The preference stores an audio source constant as a string and defaults to the
            // VOICE_CALL value.
            String recordVoiceOf = sharedPrefs.getString("record_voice_of",
                    String.valueOf(MediaRecorder.AudioSource.VOICE_CALL));
            
            int audioSource = MediaRecorder.AudioSource.VOICE_CALL;
            if(recordVoiceOf.equals(String.valueOf(MediaRecorder.AudioSource.VOICE_UPLINK)))
            {
                audioSource = MediaRecorder.AudioSource.VOICE_UPLINK;
            }
            else if(recordVoiceOf.equals(String.valueOf(MediaRecorder.AudioSource.VOICE_DOWNLINK)))
            {
                audioSource = MediaRecorder.AudioSource.VOICE_DOWNLINK;
            }
            
            recorder.setAudioSource(audioSource);
            // MediaRecorder must be set up in this order: source, format, encoder, output file,
            // prepare, start. Any other order throws IllegalStateException, which the catch below
            // reports as a failed start.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            recorder.setOutputFile(getFileName(number));
            recorder.prepare();
            recorder.start();

            Toast.makeText(ctx, "Recording is started", Toast.LENGTH_SHORT).show();
        }
        catch(Exception e)
        {
            isRecording = false;
            if(recorder != null)
            {
                recorder.release();
                recorder = null;
            }
            
            e.printStackTrace();
            
            Toast.makeText(ctx, "Unable to start recording", Toast.LENGTH_SHORT).show();
            
            Logger.e(TAG, "startRecord() : unable to start record. Exception = " + e);
        }
        
        return isRecording;
    }

    /**
     * Stop call record
     * 
     * @param ctx
     */
    public void stopRecord(Context ctx)
    {
        // Does nothing if no recording was started or it was already stopped.
        if(recorder != null)
        {
            try
            {
                // If stop throws, the catch releases the recorder, and no notification or toast
                // is shown.
                recorder.stop();
                recorder.reset();
                recorder.release();
                // Cleared so that a repeated stopRecord call returns at once.
                recorder = null;

                // The notification is on by default when the preference was never set.
                if(sharedPrefs != null 
                        && sharedPrefs.getBoolean("record_notification", true) == true)
                {
                    showNotification(ctx);
                }
                
                Toast.makeText(ctx, "Recording is saved", Toast.LENGTH_SHORT).show();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                
                Logger.e(TAG, "stopRecord() : unable to stop record. Exception = " + e);
                if(recorder != null)
                {
                    recorder.release();
                    recorder = null;
                }
            }
        }
    }
    
    /**
     * Get call record file name
     * 
     * @param number
     * @return full path of the record file
     */
    private String getFileName(final String number)
    {
        // Create a folder inside external storage directory
        File filepath = Environment.getExternalStorageDirectory();

        File recordFolder = new File(filepath, RecorderApp.recordFolder);
        
        // The result of mkdirs is not checked. If the folder cannot be created, the failure
        // appears later when prepare opens the file.
        if(!recordFolder.exists())
        {
            recordFolder.mkdirs();
        }
        
        // Create record file name as <mobile_number> _ <current_milli_seconds>
        String recordFileName = recordFolder.getAbsolutePath() 
                + File.separator 
                + number
                + "_"
                + System.currentTimeMillis()
                + ".3ga";
        
        // For example, number 5551234 at 1400000000000 ms gives ".../5551234_1400000000000.3ga",
        // the name Android gives 3GPP audio, which the default output format writes.
        // The name splits into exactly three parts only if the number has no "_" or ".", which
        // Recordings relies on when sorting.
        Logger.d(TAG, "getFileName() : Recorded file name = " + recordFileName);
        
        return recordFileName;
    }
    
    /**
     * Show notification when recording is stopped
     * 
     * @param ctx
     */
    public void showNotification(Context ctx) 
    {
        // Tapping the notification opens CallRecorder, and auto-cancel then removes it.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx)
                        .setContentTitle("")
                        .setSmallIcon(R.drawable.notifiaction_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
                        .setOngoing(false)
                        .setAutoCancel(true);

        Intent notificationIntent = new Intent(ctx, CallRecorder.class);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);

        notification.setContentIntent(contentIntent);
        notification.setContentTitle("New recording...");
        notification.setContentText("");

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id is used, so each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(R.string.service_started, notification.build());
    }
}
