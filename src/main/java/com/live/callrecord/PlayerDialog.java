/*
 * Plays one recording from the record folder on external storage in a dialog with play, pause, a
 * seek bar and elapsed and total time. show() starts playback first and builds the dialog only if
 * the file prepares. A background thread then posts a UI refresh every second through a Handler.
 * Cancelling the dialog, from the close view or at playback completion, runs close(), which shows
 * any loaded interstitial, releases the player and stops the refresh thread. A static counter
 * shared by all instances decides which shows request an interstitial.
 */
package com.live.callrecord;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.application.RecorderApp;
import com.bean.Record;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pridevik.Logger;
import com.telrovik.utility.Utility;

import java.io.File;

public class PlayerDialog implements View.OnClickListener, OnCompletionListener, OnSeekBarChangeListener {
    private static final String TAG = PlayerDialog.class.getName();
    private Context ctx;
    private Dialog dialog;
    private MediaPlayer player;
    private SeekBar valueSeek;
    /**
     * Created on the thread that constructs the dialog, so posted refreshes run on that thread's
     * looper, normally the UI thread.
     */
    private Handler handler = new Handler();
    private Thread t;
    private TextView durTxtView, maxDurTxtView;
    private Record record;
    private Utility utility;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Shared by every PlayerDialog. Starting at 2 means the second ad-enabled show() requests an
     * interstitial, then every third one (2 fails, 3 passes, 4 and 5 fail, 6 passes). It advances
     * only while ads are enabled, since && skips the increment otherwise.
     */
    private static int adsCount = 2;
    private InterstitialAd interstitialAd;

    public PlayerDialog(Context ctx, Record rec) {
        this.ctx = ctx;
        this.record = rec;
        this.utility = new Utility();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void show() {

        try {
            player = new MediaPlayer();
            // The path is the external storage root, then RecorderApp.recordFolder, then the
            // record's file name.
            player.setDataSource(Environment.getExternalStorageDirectory() + File.separator + RecorderApp.recordFolder + File.separator
                    + record.getName());
            player.prepare();
            player.start();
            player.setOnCompletionListener(this);

        } catch (Exception e) {
            // A file that cannot be set or prepared releases the player and returns before any
            // dialog exists.
            e.printStackTrace();
            Toast.makeText(ctx, "Not a valid audio file", Toast.LENGTH_SHORT).show();
            if (player != null) {
                player.release();
            }
            return;
        }
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.player);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(record.getDisplayName());
        durTxtView = dialog.findViewById(R.id.durTxtView);
        maxDurTxtView = dialog.findViewById(R.id.maxDurTxtView);

        valueSeek = dialog.findViewById(R.id.valueSeek);
        playButton = dialog.findViewById(R.id.playButton);
        playButton.setOnClickListener(this);
        pauseButton = dialog.findViewById(R.id.pauseButton);
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            playButton.setBackgroundDrawable(utility.getFocusedImage(ctx.getResources(), R.drawable.play));
            pauseButton.setBackgroundDrawable(utility.getFocusedImage(ctx.getResources(), R.drawable.pause));
        } else {
            playButton.setBackground(utility.getFocusedImage(ctx.getResources(), R.drawable.play));
            pauseButton.setBackground(utility.getFocusedImage(ctx.getResources(), R.drawable.pause));
        }

        View close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        pauseButton.setOnClickListener(this);
        // Seek bar units are milliseconds: its max is the duration, so a progress value maps
        // directly to a seekTo position.
        maxDurTxtView.setText(Utility.formatMilisecondsIntoHHMMSS(player.getDuration()));
        valueSeek.setMax(player.getDuration());

        valueSeek.setOnSeekBarChangeListener(this);

        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // close() releases the player first. The CallRecorder interstitial is then
                // requested unless that activity is finishing.
                close();

                if (ctx instanceof CallRecorder) {
                    CallRecorder callRecorder = (CallRecorder) ctx;
                    if (!callRecorder.isFinishing()) {
                        callRecorder.showInterstitialAds();
                    }
                }

            }

        });
        LayoutParams lp = new LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The dialog spans the full screen width and wraps its height.
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        startUpdateUi();
        // Loaded now so that close() can show it if loading has finished by then.
        if (RecorderApp.isAdEnable && adsCount++ % 3 == 0) {
            interstitialAd = new InterstitialAd(ctx);
            interstitialAd.setAdUnitId(ctx.getString(R.string.admob_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playButton) {
            try {
                // Resumes from the current position, and the buttons swap so only the control that
                // applies is visible.
                player.start();
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.pauseButton) {
            try {
                player.pause();
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The dialog is assigned only after playback has started, so completion may come before it
        // exists. Cancelling fires the cancel listener and so close().
        if (dialog != null) {
            dialog.cancel();
        } else {
            Logger.e(TAG, "onCompletion() : dialog is null");
        }
    }


    private void close() {
        // An interstitial requested in show() is shown only if it has finished loading and ads are
        // still enabled.
        if (interstitialAd != null && interstitialAd.isLoaded() && RecorderApp.isAdEnable) {
            interstitialAd.show();
        }
        if (player != null) {
            // Nulling the field makes later refreshes and button clicks throw into their catch
            // blocks.
            player.reset();
            player.release();
            player = null;
        } else {
            Logger.e(TAG, "close() : player is null");
        }
        if (t != null) {
            // Interrupting wakes the thread from its sleep, which throws and ends the loop.
            t.interrupt();
        } else {
            Logger.e(TAG, "close() : Thread 't' is null");
        }
    }

    private void startUpdateUi() {

        // A new thread starts only if none is running, so repeated calls do not stack refresh
        // loops.
        if (t == null || t.isAlive() == false) {
            t = new Thread() {
                public void run() {
                    do {
                        try {

                            handler.post(new Runnable() {
                                public void run() {
                                    if (durTxtView != null && valueSeek != null) {
                                        try {
                                            durTxtView.setText(Utility.formatMilisecondsIntoHHMMSS(player.getCurrentPosition()));
                                            valueSeek.setProgress(player.getCurrentPosition());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // This interrupt() is the enclosing thread's, so its next
                                        // sleep throws and the loop breaks.
                                        interrupt();
                                    }
                                }

                            });
                            // One refresh per second. Each pass only posts to the handler and does
                            // no view work on this thread.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            Logger.w(TAG, "startUpdateUi() : Exception = " + e);
                            Logger.d(TAG, "startUpdateUi() : Stop updating UI");
                            break;

                        }
                    } while (true);
                }
            };
            t.start();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            // Runs for user drags and for the timer's setProgress alike. Only a user drag seeks.
            if (fromUser) {
                player.seekTo(valueSeek.getProgress());
            }
            durTxtView.setText(Utility.formatMilisecondsIntoHHMMSS(player.getCurrentPosition()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
