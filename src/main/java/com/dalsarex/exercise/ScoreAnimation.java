/*
 * Plays the score badge as two chained rotations, swinging it in, holding it, then swinging it
 * out. startScoreAnimation sets the badge's colour, size and text, then starts the enter rotation.
 * That rotation's listener starts the exit rotation, and the exit listener hides the badge. An
 * optional outer listener sees one start, from the enter rotation, and one end, after the exit
 * rotation or an early stop.
 */
package com.dalsarex.exercise;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarex.R;
import com.dalsarex.Utils.DensityUtil;

/**
 * 分数动画控制器
 * 控制分数的显示和动画
 */
public class ScoreAnimation {
    /**
     * Each rotation lasts 600 ms. With the 800 ms hold, a full run takes about 2000 ms.
     */
    private static final int ROTATE_ANIMATION_DURATION = 600;
    private static final int ROTATE_ANIMATION_STAY_TIME = 800;

    private Activity mActivity;
    private TextView mScoreView;
    private RelativeLayout mScoreLayout;

    /**
     * This is the outer listener. Only onAnimationStart and onAnimationEnd are forwarded to it,
     * never onAnimationRepeat.
     */
    private Animation.AnimationListener mAnimationListener;

    public ScoreAnimation(Activity activity, Typeface typeface) {
        mActivity = activity;

        mScoreView = (TextView) mActivity.findViewById(R.id.tv_score_anim);
        mScoreLayout = (RelativeLayout) mActivity.findViewById(R.id.score_anim_layer);

        mScoreView.setTypeface(typeface);
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        mAnimationListener = animationListener;
    }

    /**
     * 开始分数过渡动画
     */
    public void startScoreAnimation(int score) {
        // Clearing first drops any running rotation, so a new score restarts the sequence from the
        // enter swing.
        clearAnimation();

        setTextColorAndSize(score);

        mScoreView.setText(Integer.toString(score));
        mScoreLayout.setVisibility(View.VISIBLE);
        mScoreLayout.startAnimation(createEnterAnimation());
    }

    /**
     * 快速停止动画
     */
    public void stopScoreAnimation() {
        Animation animation = mScoreLayout.getAnimation();
        // This acts only while a rotation is attached and unfinished. clearAnimation alone would
        // not notify the outer listener, so the end is forwarded by hand.
        if(animation != null && !animation.hasEnded()) {
            clearAnimation();
            onScoreAnimationEnd(animation);
        }
    }

    /**
     * 清除分数动画
     */
    public void clearAnimation() {
        mScoreLayout.clearAnimation();
        mScoreLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 根据分数,设置文本的颜色和尺寸
     * @param score
     */
    private void setTextColorAndSize(int score) {
        // A score of 60 or more is blue, and below 60 is red, matching ScoreUI's pass threshold.
        if(score >= 60) {
            mScoreView.setTextColor(Color.parseColor("#19a9ff"));
        } else {
            mScoreView.setTextColor(Color.parseColor("#d51919"));
        }

        // The size shrinks as digits are added. For example, 7 gives 40dip, 85 gives 32dip and 100
        // gives 28dip. A negative score falls into the 40dip branch.
        if(score < 10) {
            mScoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        } else if(score < 100) {
            mScoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        } else {
            mScoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        }
    }

    private Animation.AnimationListener mEnterAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if(mAnimationListener != null) {
                mAnimationListener.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The exit rotation starts as soon as the enter rotation ends, which chains the two.
            mScoreLayout.startAnimation(createExitAnimation());
        }
    };

    private Animation createEnterAnimation() {
        float animWidth = DensityUtil.dip2px(mActivity, 128);
        float scoreToBottom = DensityUtil.dip2px(mActivity, 30);

        // The pivot is horizontally centred. Its Y value is a fraction of the layout's height:
        // 30dp/128dp + 1 ≈ 1.234. If the layout is 128dp tall, the badge swings about a point 30dp
        // below its bottom edge. It goes from -135° to 0°, and the overshoot tension of 2 lets it
        // swing past 0 before settling.
        RotateAnimation animation = new RotateAnimation(-135, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, scoreToBottom / animWidth + 1.0f);
        animation.setInterpolator(new OvershootInterpolator(2));
        animation.setDuration(ROTATE_ANIMATION_DURATION);
        animation.setAnimationListener(mEnterAnimListener);

        return animation;
    }

    private Animation.AnimationListener mExitAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            onScoreAnimationEnd(animation);
        }
    };

    private Animation createExitAnimation() {
        float animWidth = DensityUtil.dip2px(mActivity, 128);
        float scoreToBottom = DensityUtil.dip2px(mActivity, 30);

        RotateAnimation animation = new RotateAnimation(0, 135,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, scoreToBottom / animWidth + 1.0f);
        // The start offset keeps the badge still at 0° for 800 ms before it swings out to +135°
        // about the same pivot, speeding up as it goes.
        animation.setStartOffset(ROTATE_ANIMATION_STAY_TIME);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(ROTATE_ANIMATION_DURATION);
        animation.setAnimationListener(mExitAnimationListener);

        return animation;
    }

    private void onScoreAnimationEnd(Animation animation) {
        if(mAnimationListener != null) {
            mAnimationListener.onAnimationEnd(animation);
        }

        // The badge is hidden after the outer listener has run, so that listener still sees it
        // visible.
        mScoreLayout.setVisibility(View.INVISIBLE);
    }
}
