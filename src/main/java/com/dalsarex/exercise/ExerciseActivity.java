/*
 * Base screen for exercises: it keeps the display on, sends both the Back key and the return
 * button to the onReturn hook for subclasses, and runs cleanup once the activity is finishing.
 */
package com.dalsarex.exercise;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalsarex.R;

public class ExerciseActivity extends Activity implements View.OnClickListener {

	private static final String TAG = ExerciseActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			cleanup();
		}
	}
	
	protected void cleanup() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the activity does not close on its own; closing is left to
		// onReturn.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onReturn();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onReturn() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			onReturn();
			break;
		default:
			break;
		}
	}
}
