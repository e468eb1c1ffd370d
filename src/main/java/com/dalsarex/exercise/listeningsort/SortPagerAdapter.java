package com.dalsarex.exercise.listeningsort;

import com.dalsarex.student.TaskCenterViewPagerAdapter;

import java.util.List;

/**
 * The own-answer page (0) and the standard-answer page (1) of a sort question.
 */
public class SortPagerAdapter extends TaskCenterViewPagerAdapter {

	public SortPagerAdapter(List<SortArea> sortAreas) {
		super(sortAreas);
	}
}
