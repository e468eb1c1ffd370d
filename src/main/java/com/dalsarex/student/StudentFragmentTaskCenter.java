/*
 * Builds a task center screen: a pager of done, ready and end task lists under a header that holds
 * the switch buttons with per-list counts and a pull-to-refresh indicator. Scroll callbacks from
 * the lists push the header up to a clamp. Once movement stops, a delayed check animates the
 * header to the list head's Y through the Handler, and mListState tells the animator whether to
 * keep running. A refresh started by any list marks all three busy, and each list's end callback
 * clears its own flag. When all three flags are clear, the Handler stops the spinner, stamps the
 * time and, after a further pause, resets the lists. The whole view tree is built in onAttach, so
 * onCreateView only returns it.
 */
package com.dalsarex.student;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsarex.R;
import com.dalsarex.Utils.DensityUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Acts as the listener for the switch buttons, the pager and each of the three pages, and relays
 * page changes, scroll offsets, counts and refresh events between them.
 */
public class StudentFragmentTaskCenter extends Fragment implements TaskCenterSwitchBtns.OnTaskCenterSwitchBtnsListener,
        TaskCenterViewPager.OnTaskCenterViewPagerListener, TaskCenterPagerEnd.OnTaskCenterPagerEndListener,
        TaskCenterPagerDone.OnTaskCenterPagerDoneListener, TaskCenterPagerReady.OnTaskCenterPagerReadyListener {
    private static final String TAG = "StudentFragmentTaskCenter";
    /**
     * Indices into mRefreshArr, one per list.
     */
    public static final int HW_STATE_DONE = 0;
    public static final int HW_STATE_READY = 1;
    public static final int HW_STATE_END = 2;

    /**
     * Shared delay in ms: the pause before the header is re-checked, the length of the header
     * animation, and the gap between ending the refresh animation and resetting the lists.
     */
    private static final int TIME_DELAYED = 500;
    /**
     * Pause in ms after the last list finishes refreshing before the spinner is stopped.
     */
    private static final int DELAY_REFRESH_TIME = 1000;

    private Activity mActivity;
    private LayoutInflater mInflater;

    private int mDP230;
    private int mDP186;
    private int mDP36;
    private int mDP44;

    private int mScrW;
    private int mScrH = 0;

    private Typeface mSwitchTypeface;
    private Typeface mPageTypeface;
    private Typeface mRefreshTypeface;

    private Button mDoneBtn;
    private Button mReadyBtn;
    private Button mEndBtn;
    private View mParentView;

    private LinearLayout mTaskCenterCtlLayout;
    private TaskCenterSwitchBtns mTaskCenterSwitchBtns;
    private TaskCenterViewPager mTaskCenterViewPager;

    private ImageView mTaskCenterCtlShadowView;
    /**
     * Furthest distance the header may move above the top, in px: 230dp minus 44dp minus 8dp, so
     * 178dp.
     */
    private int mLimitValue;

    private TextView mRefreshTimeTextView;
    private TextView mRefreshTipTextView;

    private ImageView mIndicationImageView;
    private static final int[] REFRESH_DRAWABLE_ARR = new int[]{R.drawable.sign_pull_down,
            R.drawable.sign_let_go, R.drawable.sign_now_loading};
    private static final int[] REFRESH_TEXT_ARR = new int[]{R.string.refresh_pull_down,
            R.string.refresh_let_go, R.string.refresh_now};

    /**
     * Header Y target, taken from the pager by mCheckRunnable and checkTaskCenterHead and read by
     * the Handler and the animator.
     */
    private int mDstY = 0;
    /**
     * LIST_STATE_NONE and LIST_STATE_SCROLL make a running header animation cancel itself on its
     * next frame; only LIST_STATE_ANIM lets it continue.
     */
    private static final int LIST_STATE_NONE = 0;
    private static final int LIST_STATE_ANIM = 1;
    private static final int LIST_STATE_SCROLL = 2;
    private int mListState = LIST_STATE_NONE;

    /**
     * Re-checks the header after a pause. The target is the list head Y, and the
     * header's current Y goes in arg1 as the animation start. Nothing is sent when the header
     * already sits on the target.
     */
    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            int srcY = (int) mTaskCenterCtlLayout.getY();
            mDstY = mTaskCenterViewPager.getListHeadY();
            if (srcY != mDstY) {
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = srcY;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Message 0 animates the header from arg1 to mDstY unless a refresh is running. Message 1 ends
     * the refresh animation. Message 2, sent 500 ms after message 1, resets the lists and only
     * then clears mIsRefreshing, so the lock view keeps swallowing touches until the reset is
     * done.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && !mIsRefreshing) {
                // mDstY is read when the message is handled, not when it was sent, so a
                // checkTaskCenterHead call in between can move the end point.
                ValueAnimator va = ValueAnimator.ofFloat(msg.arg1, mDstY);
                va.setDuration(TIME_DELAYED);
                va.addUpdateListener(mAnimatorUpdateListener);
                va.addListener(mAnimatorListener);
                va.start();
            } else if (msg.what == 1) {
                endRefreshAnim();
            } else if (msg.what == 2) {
                mTaskCenterViewPager.resetAllList();
                mIsRefreshing =false;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on each animation frame: it moves the header, updates the shadow, and stops the
     * animation once the list state leaves LIST_STATE_ANIM or the header comes within 2 px of the
     * target.
     */
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (Float) animation.getAnimatedValue();
            mTaskCenterCtlLayout.setY(v);
            checkTaskCenterHead();
            // onAnimationStart has set LIST_STATE_ANIM, so reaching NONE or SCROLL here means a
            // page switch or a user scroll took over the header.
            switch (mListState) {
                case LIST_STATE_NONE: {
                    animation.cancel();
                }
                break;
                case LIST_STATE_ANIM:
                    break;
                case LIST_STATE_SCROLL: {
                    animation.cancel();
                }
                break;
            }
            // Snaps the header exactly onto mDstY so that the equality test in checkTaskCenterHead
            // can pass and hide the shadow.
            if (isApproach((int) v, mDstY)) {
                mTaskCenterCtlLayout.setY(mDstY);
                checkTaskCenterHead();
                animation.cancel();
            }
        }
    };
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mListState = LIST_STATE_ANIM;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        // On Android, cancel() also ends the animator, so both paths rearm the check; removing the
        // pending callback first keeps only one check queued.
        @Override
        public void onAnimationEnd(Animator animation) {
            mListState = LIST_STATE_NONE;
            handler.removeCallbacks(mCheckRunnable);
            handler.postDelayed(mCheckRunnable, TIME_DELAYED);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mListState = LIST_STATE_NONE;
            handler.removeCallbacks(mCheckRunnable);
            handler.postDelayed(mCheckRunnable, TIME_DELAYED);
        }
    };


    /**
     * Order matters here: the dp sizes, the inflated mParentView and the typefaces must exist
     * before initOperationArea, which reads them all.
     */
    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        mDP230 = DensityUtil.dip2px(mActivity, 230);
        mDP186 = DensityUtil.dip2px(mActivity, 186);
        mDP36 = DensityUtil.dip2px(mActivity, 36);
        mDP44 = DensityUtil.dip2px(mActivity, 44);
        // If dip2px gives 460, 88 and 16 px, the limit is 356 px, so a scroll offset of -500 is
        // clamped to -356.
        mLimitValue = mDP230 - mDP44 - DensityUtil.dip2px(mActivity, 8);
        mInflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mParentView = mInflater.inflate(R.layout.student_fragment_taskcenter, null);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScrW = dm.widthPixels;
        mScrH = dm.heightPixels;

        // Loads the typefaces from the fonts folder of the app's assets.
        mSwitchTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Arial Black.ttf");
        mPageTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Impact.ttf");
        mRefreshTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/msyh.ttf");
        initOperationArea(activity, mScrW);

        mTaskCenterSwitchBtns = new TaskCenterSwitchBtns(mParentView, this);
        FrameLayout layout = (FrameLayout) mParentView.findViewById(R.id.student_taskcenter_fl_content);

        mTaskCenterViewPager = new TaskCenterViewPager(activity, mScrW, mScrH, mPageTypeface,
                this, this, this);
        mTaskCenterViewPager.setOnTaskCenterViewPagerListener(this);
        layout.addView(mTaskCenterViewPager);

        ImageView view = (ImageView) mParentView.findViewById(R.id.student_taskcenter_lock_view);
        // The lock view consumes every touch while a refresh is running and passes touches through
        // otherwise.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mIsRefreshing;
            }
        });
        // Opens on page 1 and highlights the matching button so the two stay in step.
        mTaskCenterViewPager.switchPage(1);
        mTaskCenterSwitchBtns.setCurrentItem(1);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mParentView;
    }

    /**
     * Sizes the header to 230dp tall and places the done and end button areas at the left and
     * right edges. Each area is (screen width minus 120dp) / 2 wide, so a 1080 px screen with a
     * 240 px margin gives areas 420 px wide and 182dp tall.
     */
    public void initOperationArea(Context context, int scrw) {
        mTaskCenterCtlLayout = (LinearLayout) mParentView.findViewById(R.id.student_taskcenter_rl_operation);
        mTaskCenterCtlLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, mDP230));
        mIndicationImageView = (ImageView) mParentView.findViewById(R.id.iv_refresh_icon);
        mRefreshTimeTextView = (TextView) mParentView.findViewById(R.id.tv_refresh_date);
        mRefreshTipTextView = (TextView) mParentView.findViewById(R.id.tv_pull_down_text);
        mRefreshTipTextView.setTypeface(mRefreshTypeface);
        mRefreshTimeTextView.setTypeface(mRefreshTypeface);
        mRefreshTimeTextView.setText(getCurrentTimeStr());
        // The header starts 36dp above the top; listBackTop restores this same position.
        mTaskCenterCtlLayout.setY(-mDP36);
        // Consuming all touches on the header stops them from reaching the pager underneath.
        mTaskCenterCtlLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        int w = (scrw - DensityUtil.dip2px(context, 40 * 3)) / 2;
        int h = DensityUtil.dip2px(context, 182);

        //初始化Operation中顶部tab部分
        FrameLayout operationSwitchArea = (FrameLayout) mParentView.findViewById(R.id.taskcenter_operation_fl_switch);
        View switchView = mInflater.inflate(R.layout.student_taskcenter_switch, null);
        operationSwitchArea.addView(switchView);

        FrameLayout mDoneLayout = (FrameLayout) switchView.findViewById(R.id.switch_done_area);
        FrameLayout.LayoutParams lpDone = new FrameLayout.LayoutParams(w, h);
        lpDone.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mDoneLayout.setLayoutParams(lpDone);
        mDoneBtn = (Button) switchView.findViewById(R.id.switch_done_btn);
        mDoneBtn.setTypeface(mSwitchTypeface);

        mReadyBtn = (Button) switchView.findViewById(R.id.switch_ready_btn);
        mReadyBtn.setTypeface(mSwitchTypeface);

        FrameLayout mEndLayout = (FrameLayout) switchView.findViewById(R.id.switch_end_area);
        FrameLayout.LayoutParams lpEnd = new FrameLayout.LayoutParams(w, h);
        lpEnd.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mEndLayout.setLayoutParams(lpEnd);
        mEndBtn = (Button) switchView.findViewById(R.id.switch_end_btn);
        mEndBtn.setTypeface(mSwitchTypeface);
        mTaskCenterCtlShadowView = (ImageView) mParentView.findViewById(R.id.taskcenter_operation_listhead_shadow);
    }

    @Override
    public void onDestroy() {
        mSwitchTypeface = null;
        mPageTypeface = null;
        mTaskCenterSwitchBtns.destroy();
        mTaskCenterViewPager.destroy();
        handler.removeCallbacks(mCheckRunnable);
        super.onDestroy();
    }

    /**
     * Called when a switch button is pressed. The reset to LIST_STATE_NONE cancels any header
     * animation on its next frame, and checkTaskCenterHead then re-aims the header for the new
     * page.
     */
    @Override
    public void switchTaskCenterBtn(int which) {
        mTaskCenterViewPager.switchPage(which);
        mListState = LIST_STATE_NONE;
        handler.removeCallbacks(mCheckRunnable);
        checkTaskCenterHead();
        broadcastListNoTop(mTaskCenterViewPager.isNeedBackToTop());
    }

    /**
     * Mirror of switchTaskCenterBtn for a swipe in the pager: the buttons follow the pager, not
     * the other way round.
     */
    @Override
    public void switchTaskCenterPages(int which) {
        mTaskCenterSwitchBtns.setCurrentItem(which);
        mListState = LIST_STATE_NONE;
        handler.removeCallbacks(mCheckRunnable);
        checkTaskCenterHead();
        broadcastListNoTop(mTaskCenterViewPager.isNeedBackToTop());
    }

    @Override
    public void taskCenterPagerEndScroll(float y) {
        taskCenterCtlLayoutChanged(y);
    }

    @Override
    public void taskCenterPagerDoneScroll(float y) {
        taskCenterCtlLayoutChanged(y);
    }

    @Override
    public void taskCenterPagerReadyScroll(float y) {
        taskCenterCtlLayoutChanged(y);
    }

    /**
     * Clamps upward movement at -mLimitValue, marks the list as scrolling so a running animation
     * stops, and drops the pending check. checkTaskCenterHead queues a fresh check if the header
     * is off target.
     */
    private void taskCenterCtlLayoutChanged(float y) {
        float f = (y < -mLimitValue) ? -mLimitValue : y;
        mTaskCenterCtlLayout.setY(f);
        mListState = LIST_STATE_SCROLL;
        handler.removeCallbacks(mCheckRunnable);
        checkTaskCenterHead();
        broadcastListNoTop(mTaskCenterViewPager.isNeedBackToTop());
    }

    /**
     * The more digits the count has, the smaller the text, so it fits the centre button: 7 shows
     * at 90dip, 42 at 66dip and 150 at 45dip.
     */
    @Override
    public void taskCenterPagerReadyLoadMoreData(int totalNum) {
        if (totalNum <= 9) {
            mReadyBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 90);
        } else if (totalNum <= 99) {
            mReadyBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 66);
        } else {
            mReadyBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
        }
        mReadyBtn.setText(Integer.toString(totalNum));
    }

    /**
     * Counts above 999 keep whatever size the previous call set; the same holds for the end button
     * below.
     */
    @Override
    public void taskCenterPagerDoneLoadMoreData(int totalNum) {
        if (totalNum <= 9) {
            mDoneBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        } else if (totalNum <= 99) {
            mDoneBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        } else if (totalNum <= 999) {
            mDoneBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        }
        mDoneBtn.setText(Integer.toString(totalNum));
    }

    @Override
    public void taskCenterPagerEndLoadMoreData(int totalNum) {
        if (totalNum <= 9) {
            mEndBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        } else if (totalNum <= 99) {
            mEndBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        } else if (totalNum <= 999) {
            mEndBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        }
        mEndBtn.setText(Integer.toString(totalNum));
    }

    private void startTimerTask() {
        handler.postDelayed(mCheckRunnable, 500);
    }

    /**
     * Compares magnitudes with a 2 px open window: src -101 and dst -100 give 101 inside (98,
     * 102), which counts as close; src -102 does not.
     */
    private boolean isApproach(int src, int dst) {
        boolean bRet = false;
        int absSrc = Math.abs(src);
        int absDst = Math.abs(dst);
        if (absSrc > absDst - 2 && absSrc < absDst + 2) {
            bRet = true;
        }
        return bRet;
    }

    @Override
    public void updateShadow(){
        checkTaskCenterHead();
    }

    /**
     * With the header on target, the shadow shows only while the list head is scrolled out of
     * sight. Off target, the shadow always shows, and a check is queued unless an animation is
     * already moving the header.
     */
    private void checkTaskCenterHead() {
        int srcy = (int) mTaskCenterCtlLayout.getY();
        mDstY = mTaskCenterViewPager.getListHeadY();
        if (srcy == mDstY) {
            if (mTaskCenterViewPager.isListHeadVisible()) {
                mTaskCenterCtlShadowView.setVisibility(View.GONE);
            } else {
                mTaskCenterCtlShadowView.setVisibility(View.VISIBLE);
            }
        } else {
            mTaskCenterCtlShadowView.setVisibility(View.VISIBLE);
            if (mListState != LIST_STATE_ANIM) {
                handler.postDelayed(mCheckRunnable, TIME_DELAYED);
            }
        }
    }

    /**
     * Returns the list to its top and puts the header back at its starting -36dp offset without
     * animating.
     */
    public void listBackTop() {
        mTaskCenterViewPager.listBackToTop();
        mTaskCenterCtlLayout.setY(-mDP36);
        mTaskCenterCtlShadowView.setVisibility(View.GONE);
    }

    /**
     * Tells other components whether the list is away from its top; moduleId 0 identifies this
     * module in the broadcast.
     */
    public void broadcastListNoTop(boolean listIsNotAtTop) {
        Intent intent = new Intent("com.dalsarex.BROADCAST_LIST_NO_TOP");
        intent.putExtra("backToTop", listIsNotAtTop);
        intent.putExtra("moduleId", 0);
        mActivity.sendBroadcast(intent);
    }


    /**
     * One busy flag per list, indexed by the HW_STATE constants; all three are set together when a
     * refresh starts.
     */
    private boolean[] mRefreshArr = new boolean[3];
    private boolean mIsRefreshing = false;

    /**
     * A refresh starts only when no list is busy, so a second pull during a refresh is ignored.
     * The done and end variants below use the same guard.
     */
    @Override
    public void readyStartRefreshing() {
        if (!mRefreshArr[HW_STATE_DONE] && !mRefreshArr[HW_STATE_READY]
                && !mRefreshArr[HW_STATE_END]) {
            startRefreshAnim();
        }
    }


    private String getCurrentTimeStr() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(date).toString();
    }

    /**
     * Clears this list's flag. Only the last of the three lists to finish schedules message 1; the
     * other two end callbacks follow the same pattern.
     */
    @Override
    public void readyEndRefreshing() {
        mRefreshArr[HW_STATE_READY] = false;
        if (!mRefreshArr[HW_STATE_DONE] && !mRefreshArr[HW_STATE_END]) {
            handler.sendEmptyMessageDelayed(1, DELAY_REFRESH_TIME);
        }
    }


    /**
     * One full turn every 3 s at constant speed, repeating until clearAnimation is called.
     */
    private Animation createRotateAnim(){
        RotateAnimation anim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(3000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }

    @Override
    public void doneStartRefreshing() {
        if (!mRefreshArr[HW_STATE_DONE] && !mRefreshArr[HW_STATE_READY]
                && !mRefreshArr[HW_STATE_END]) {
            startRefreshAnim();
        }
    }

    @Override
    public void doneEndRefreshing() {
        mRefreshArr[HW_STATE_DONE] = false;
        if (!mRefreshArr[HW_STATE_READY] && !mRefreshArr[HW_STATE_END]) {
            handler.sendEmptyMessageDelayed(1, DELAY_REFRESH_TIME);
        }
    }

    @Override
    public void endStartRefreshing() {
        if (!mRefreshArr[HW_STATE_DONE] && !mRefreshArr[HW_STATE_READY]
                && !mRefreshArr[HW_STATE_END]) {
            startRefreshAnim();
        }
    }

    @Override
    public void endEndRefreshing() {
        mRefreshArr[HW_STATE_END] = false;
        if (!mRefreshArr[HW_STATE_READY] && !mRefreshArr[HW_STATE_DONE]) {
            handler.sendEmptyMessageDelayed(1, DELAY_REFRESH_TIME);
        }
    }

    /**
     * Marking all three lists busy before refreshAllList means the refresh finishes only after
     * every list has reported its end.
     */
    private void startRefreshAnim() {
        mRefreshArr[0] = mRefreshArr[1] = mRefreshArr[2] = true;
        mIsRefreshing = true;
        mTaskCenterViewPager.refreshAllList();
        mIndicationImageView.startAnimation(createRotateAnim());
    }

    /**
     * Stops the spinner and stamps the refresh time. mIsRefreshing stays true until message 2
     * arrives 500 ms later.
     */
    private void endRefreshAnim() {
        mIndicationImageView.clearAnimation();
        updateRefreshTime();
        mTaskCenterViewPager.refreshAllListEnd();
        handler.sendEmptyMessageDelayed(2,TIME_DELAYED);
    }

    /**
     * refreshId selects from both arrays at once: 0 is pull down, 1 is let go, 2 is loading. Any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void updateRefreshTip(int refreshId) {
        mRefreshTipTextView.setText(REFRESH_TEXT_ARR[refreshId]);
        mIndicationImageView.setBackgroundResource(REFRESH_DRAWABLE_ARR[refreshId]);
    }

    private void updateRefreshTime() {
        mRefreshTimeTextView.setText(getCurrentTimeStr());
    }
}
