/*
 * Shows a floating start/stop recording control over other apps and drives a RecorderUtility from
 * it. The constructor builds overlay params, positions them from the saved button-position
 * preference, then inflates the view (which also creates the recorder) and adds it to the window
 * manager. A start click records only after setNumber has been given a non-blank number. Clicks
 * route through onClick to startRecord or stopRecord, which swap which button is visible, and
 * removeView detaches the overlay.
 */
package com.live.callrecord;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridevik.Logger;
import com.telrovik.utility.RecorderUtility;
import com.telrovik.utility.Utility;

public class RecordWindow implements OnClickListener {
	private ImageView startImgView;
	private ImageView stopImgView;
	private WindowManager windowManager;
	private View view;
	private String number;
	private SharedPreferences sharedPrefs;
	private RecorderUtility recorderUtility;
	private Context ctx;
	private final String TAG = RecordWindow.class.getName();
	private LayoutParams params;

	public RecordWindow(Context context) {
		// Wrap-content overlay that never takes key focus and lets touches outside it pass to the
		// windows below; TRANSLUCENT allows transparent pixels.
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				LayoutParams.TYPE_SYSTEM_ALERT,
				LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		this.ctx  =context;
		this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.windowManager  = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		setGravity();
		try {
			// A failure to add the overlay is only printed, leaving the object built but nothing
			// on screen.
			windowManager.addView(getView(), params);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	private void setGravity() {
		// Falls back to 3 (top right) when the preference is missing, and keeps 3 if the stored
		// string is not an integer.
		int pos = 3;
		try{
			pos = Integer.parseInt(sharedPrefs.getString("record_button_pos", String.valueOf(pos)));
		}catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "setGravity() : Exception = "+e);
		}
		// Positions 1 to 9 form a 3x3 grid read row by row: for example "6" gives middle row,
		// right edge, and "7" gives bottom left.
		if(pos == 1){
			params.gravity = Gravity.TOP | Gravity.LEFT;
		}else if(pos == 2){
			params.gravity = Gravity.TOP | Gravity.CENTER;
		}else if(pos == 3){
			params.gravity = Gravity.TOP | Gravity.RIGHT;
		}else if(pos == 4){
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		}else if(pos == 5){
			params.gravity = Gravity.CENTER ;
		}else if(pos == 6){
			params.gravity = Gravity.CENTER_VERTICAL |Gravity.RIGHT ;
		}else if(pos == 7){
			params.gravity = Gravity.BOTTOM | Gravity.LEFT ;
		}else if(pos == 8){
			params.gravity = Gravity.BOTTOM | Gravity.CENTER ;
		}else if(pos == 9){
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT ;
		}else {
			// Any other number, such as 0 or 10, places the button top left.
			params.gravity = Gravity.TOP | Gravity.LEFT;
		}
	}
	private View getView() {
		LayoutInflater layoutInflator = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflator.inflate(R.layout.record_window, null);
		
		startImgView = view.findViewById(R.id.startImgView);
		startImgView.setOnClickListener(this);
		startImgView.setBackgroundDrawable(new Utility().getFocusedImage(ctx.getResources(), R.drawable.start));
		
		stopImgView = view.findViewById(R.id.stopImgView);
		stopImgView.setOnClickListener(this);
		stopImgView.setBackgroundDrawable(new Utility().getFocusedImage(ctx.getResources(), R.drawable.stop));
		
		// The recorder is created here, so startRecord and stopRecord rely on getView having run,
		// which the constructor does.
		recorderUtility = new RecorderUtility();
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startImgView:
			startRecord();
			break;

		case R.id.stopImgView:
			stopRecord();
			break;
		}
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public void startRecord() {
		// A null or whitespace-only number shows a toast and logs instead of recording.
		if(number != null && ! number.trim().equals("")){
			// Buttons swap only if the recorder reports a successful start, so a failed start
			// leaves the start button showing.
			if(recorderUtility.startRecord(number)){
				if(startImgView != null)
					startImgView.setVisibility(View.GONE);
				if(stopImgView != null)
					stopImgView.setVisibility(View.VISIBLE);
			}
		}else{
			Toast.makeText(ctx, "Phone number is not valid", Toast.LENGTH_LONG).show();
			Logger.e(TAG, "onClick() : Please set the number before start recording using the setNumber() method");
		}
	}
	public void stopRecord() {
		// Unlike start, the buttons are reset whatever the recorder does.
		recorderUtility.stopRecord(ctx);
		if(startImgView!=null)
			startImgView.setVisibility(View.VISIBLE);
		if(stopImgView!=null)
			stopImgView.setVisibility(View.GONE);
	}
	public void removeView() {
		if(view != null){
			try {
				windowManager.removeView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clearing the reference makes a second call skip removal.
		view = null;
	}
}
