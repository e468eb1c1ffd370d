/*
 * Shows the submit layout and hands the pressed choice back to the caller through setResult. Every
 * path, the back key included, ends with RESULT_OK and a btnid extra, then finishes.
 */
package com.dalsarex.exercise.singlechoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalsarex.R;

/**
 * The submit dialog of the choice exercises: returns RESULT_OK with "btnid" 0 (submit), 1 (save
 * and quit) or 2 (cancel).
 */
public class DialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_choicebase_submit);
		findViewById(R.id.choice_submit_sub).setOnClickListener(this);
		findViewById(R.id.choice_submit_quit).setOnClickListener(this);
		findViewById(R.id.choice_submit_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any clicked view other than submit or quit, the cancel button included, maps to 2.
		int btnid = id == R.id.choice_submit_sub ? 0 : id == R.id.choice_submit_quit ? 1 : 2;
		setResult(RESULT_OK, new Intent().putExtra("btnid", btnid));
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back gives the same result as cancel rather than RESULT_CANCELED.
		setResult(RESULT_OK, new Intent().putExtra("btnid", 2));
		finish();
	}
}
