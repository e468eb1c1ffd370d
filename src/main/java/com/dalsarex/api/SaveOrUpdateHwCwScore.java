/*
 * Keeps the BooleanResultListener passed to its constructor in a final field.
 */
package com.dalsarex.api;

import com.dalsarex.api.listener.BooleanResultListener;

public class SaveOrUpdateHwCwScore
{
	protected static final String TAG = SaveOrUpdateHwCwScore.class.getSimpleName();
	private final BooleanResultListener listener;
	
	public SaveOrUpdateHwCwScore(BooleanResultListener listener)
	{
		this.listener = listener;
	}
	
}
