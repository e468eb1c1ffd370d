/*
 * Card view with a height and an id, plus default hooks that do nothing, report "not sorted", or,
 * in ShowAnswer's case, only log the answer type.
 */
package com.dalsarex.exercise.singlechoice;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.dalsarex.exercise.listeningsort.ViewPagerEx;

public class BaseCard extends FrameLayout {

	public int m_nHeight;	
	public int m_id;
	
	public BaseCard(Context context) {
		super(context);
	}
	
	/**
	 * Returns the public m_nHeight field; nothing in this class assigns it.
	 */
	public int getCardHeight()
	{
		return m_nHeight;
	}
	
	public boolean sortIsAlreadySorted() {
		return false;
	}
	
	public void setSortListener(ViewPagerEx.Listener listener) {
		
	}
	
	public void setexpand(boolean isActive)
	{
		
	}
	
	public void cleanup()
	{
	}
	
	public void Update() {
		
	}
	
	public void ShowAnswer(int type) {
		Log.e("BaseCard", "showanswer type = " + type);
	}
	
	public void updateAnser() {
		
	}
}
