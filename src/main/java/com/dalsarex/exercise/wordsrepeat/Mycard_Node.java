/*
 * Base LinearLayout for one card node, holding per-node state: score, active flag, height and top
 * margin. That state is read and written through plain getters and setters. setScore, setCurrent
 * and cleanup do nothing here, and Mycard_Node_ExampleF overrides setScore and setActive.
 */
package com.dalsarex.exercise.wordsrepeat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Mycard_Node extends LinearLayout{ // 卡片节点基类

	
	private boolean IsHaveOriginSound;
	private boolean IsHaveRecordSound;
	/**
	 * -1 is the value that Mycard_Node_ExampleF.setScore treats as no score. The base setScore
	 * never changes it.
	 */
	public int m_nScore = -1;
	private int m_nHeight;
	/**
	 * Stays -1 until setMarginTop is called.
	 */
	private int m_nMarginTop = -1;
	private boolean IsActive = false;
	public boolean hasExamplePNG = false;
    
	public Mycard_Node(Context context) {
		super(context);
	}

	public Mycard_Node(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Mycard_Node(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public void setScore(int score){
		
	}
	public int getScore(){
		return m_nScore;
	}

	public int getMarginTop(){
		return m_nMarginTop;
	}
	
	public boolean isHaveOriginSound(){
		return IsHaveOriginSound;
	}
	
	public boolean isHaveRecordSound(){
		return IsHaveRecordSound;
	}
	
	public void setActive(boolean isactive){
		IsActive=isactive;
	}
	
	public void setCurrent(boolean isCurrent){
		
	}
	
	public boolean getActive(){
		return IsActive;
	}
	
	public int getNodeHeight(){
		return m_nHeight;
	}
	
	public void setNodeHeight(int nheight){
		m_nHeight = nheight;
	}
	
	public void setMarginTop(int nMarginTop){
		m_nMarginTop = nMarginTop;
	}
	
	public void cleanup(){
		
	}
	
}
