package com.dalsarex.exercise;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that shows the medal count on the user center's badge.
 */
public class RotateTextView extends TextView {

	public RotateTextView(Context context) {
		super(context);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
