/*
 * Plain data for one sort row: option id, text or image content, submit state, row type and
 * correctness flag.
 */
package com.dalsarex.exercise.listeningsort;

import java.io.File;

public class SortItemInfo {
	public boolean isSubmit = false;
	public int id;
	// 0: user's answer item, 1: standard answer item
	public int sortItemType = 0;
	public boolean answerResult = false;
	public boolean contentIsImage = false;
	public File contentImageFile;
	/**
	 * Default placeholder text, replaced in SortCard by each option's content.
	 */
	public String contentTextStr = "内容文字";
}
