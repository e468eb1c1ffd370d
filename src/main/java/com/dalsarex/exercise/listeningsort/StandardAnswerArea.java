/*
 * Correct-order page of a question's pager: a SortArea that passes all arguments to its parent and
 * adds no behavior of its own.
 */
package com.dalsarex.exercise.listeningsort;

import android.content.Context;

import java.util.List;

public class StandardAnswerArea extends SortArea {

	public StandardAnswerArea(Context context, int w, int h, Listener listener,
			List<SortItemInfo> sortItemInfos,int partId,int questionId,int questionIndex) {
		super(context, w, h, listener, sortItemInfos,partId,questionId,questionIndex);
	}

}
