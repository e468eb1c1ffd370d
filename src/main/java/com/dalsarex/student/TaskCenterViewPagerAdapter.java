package com.dalsarex.student;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of a ViewPager, added in position order the first time they are asked for; they stay
 * alive.
 */
public class TaskCenterViewPagerAdapter extends PagerAdapter {
	private final List<? extends View> mListViews;

	public TaskCenterViewPagerAdapter(List<? extends View> listViews) {
		this.mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		if (view.getParent() == null)
			container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
