/*
 * A SortArea that adds no behaviour of its own: its constructor passes every argument straight to
 * SortArea, with nIndex becoming the question index.
 */
package com.dalsarex.exercise.listeningsort;

import android.content.Context;

import java.util.List;

public class AnserArea extends SortArea {
    public AnserArea(Context context, int screenWidth, int screenHeight, Listener listener,
                     List<SortItemInfo> sortInfos, int partId, int questionId, int nIndex) {
        super(context, screenWidth, screenHeight, listener, sortInfos, partId, questionId, nIndex);
    }
}
