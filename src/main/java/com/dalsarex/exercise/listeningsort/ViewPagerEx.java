/*
 * Adds a page-selected callback that fires only when the selected index changes. While a page is
 * mid-scroll it stops the parent from taking over the drag, and once setEnabled(false) is called
 * it swallows touches. Both constructors register the same internal page-change and touch
 * listeners on the pager itself, so all callbacks share one index and one enabled flag.
 */
package com.dalsarex.exercise.listeningsort;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ViewPagerEx extends ViewPager {

    public interface Listener {
        void onPageSelected(int position);
    }

    private Listener mListener;

    public void setViewPagerExListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Starts at 0, so selecting page 0 before any other page produces no callback.
     */
    private int mCurrentIndex = 0;
    // 引用自身
    private ViewPagerEx mViewPagerEx;
    // OnPageChangeListener
    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Filters repeats: selecting page 2, then page 2 again, calls the listener once.
            if (mCurrentIndex != position) {
                mCurrentIndex = position;
                // 回调
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A non-zero offset means a page sits between positions, so the parent is asked not to
            // intercept the drag; once it settles at offset 0 the parent may intercept again.
            if (0 != positionOffset) {
                mViewPagerEx.getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                mViewPagerEx.getParent().requestDisallowInterceptTouchEvent(false);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private boolean mEnabled = true;

    /**
     * Stores the flag only and leaves the view's own enabled state unchanged, so the touch
     * listener below does the blocking.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    // OnTouchListener
    private OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the event before the pager's own touch handling runs, so a
            // disabled pager ignores drags.
            return !mEnabled;
        }
    };

    public ViewPagerEx(Context context) {
        super(context);
        mViewPagerEx = this;
        setOnPageChangeListener(mOnPageChangeListener);
        setOnTouchListener(mOnTouchListener);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPagerEx = this;
        setOnPageChangeListener(mOnPageChangeListener);
        setOnTouchListener(mOnTouchListener);
    }
}
