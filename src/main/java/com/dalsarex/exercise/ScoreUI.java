/*
 * Shows a full-screen score panel with a pass or fail variant, chosen by whether the score reaches
 * 60. The constructor looks up the panel views, applies the typeface to both score texts and wires
 * both quit buttons to hide the panel. The panel consumes touches, so views beneath it receive
 * none while it is shown.
 */
package com.dalsarex.exercise;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarex.R;
import com.dalsarex.Utils.AppAssets;
import com.dalsarex.Utils.DensityUtil;

/**
 * 动态显示分数的UI
 */
public class ScoreUI {
    private RelativeLayout mshell,mbtnshellpass,mbtnshellfail,m_textshellpass,m_textshellfail;
    private Button mbtnpass,mbtnfail;
    private Activity mActivity;
    private TextView m_textpass,m_textfail;
    private RelativeLayout mscoretextshell;

    private View.OnClickListener listener_quitbtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mshell.setVisibility(View.INVISIBLE);
        }
    };
    private View.OnTouchListener listener_shell_shield = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch on the panel, so nothing under it reacts.
            return true;
        }
    };
    
    public ScoreUI(Activity activity) {
        mActivity = activity;
        mshell = (RelativeLayout) mActivity.findViewById(R.id.score_shell);
        mshell.setOnTouchListener(listener_shell_shield);

        mbtnshellpass = (RelativeLayout) mActivity.findViewById(R.id.score_quit_pass);
        mbtnshellfail = (RelativeLayout) mActivity.findViewById(R.id.score_quit_fail);
        mbtnpass = (Button) mActivity.findViewById(R.id.score_quit_pass_btn);
        mbtnfail = (Button) mActivity.findViewById(R.id.score_quit_fail_btn);

        m_textshellpass = (RelativeLayout) mActivity.findViewById(R.id.score_main_pass);
        m_textshellfail = (RelativeLayout) mActivity.findViewById(R.id.score_main_fail);
        m_textpass = (TextView) mActivity.findViewById(R.id.score_text_pass);
        m_textfail = (TextView) mActivity.findViewById(R.id.score_text_fail);

        m_textpass.setTypeface(AppAssets.getInstance().getTypeface("Impact"));
        m_textfail.setTypeface(AppAssets.getInstance().getTypeface("Impact"));

        mbtnpass.setOnClickListener(listener_quitbtn);
        mbtnfail.setOnClickListener(listener_quitbtn);

        mscoretextshell = (RelativeLayout) mActivity.findViewById(R.id.score_main_part1);
    }
    
    /**
     * This must run after layout, because getHeight is 0 before then. For example, on a 1000px
     * panel at density 2, (1000 − 256) / 3 = 248, so the text block's top is placed 248px down.
     */
    public void verifyHeight(){
        float hh = (this.mshell.getHeight()-DensityUtil.dip2px(mActivity, 128))/3;
        this.mscoretextshell.setY(hh);
    }

    /**
     * 显示一个分数
     *
     * @param score 要显示的分数
     */
    public void showScore(int score) {

        // The 60 threshold is the same one ScoreAnimation uses for its colour.
        if (score >= 60) {
            showPass(score);
        } else {
            showFail(score);
        }

    }

    /**
     * The panel is shown with only the pass button and text visible. The fail pair is hidden so
     * that a previous fail result does not remain on screen.
     */
    private void showPass(int score) {
        mshell.setVisibility(View.VISIBLE);
        mbtnshellfail.setVisibility(View.INVISIBLE);
        m_textshellfail.setVisibility(View.INVISIBLE);
        mbtnshellpass.setVisibility(View.VISIBLE);
        m_textshellpass.setVisibility(View.VISIBLE);

        m_textpass.setText(Integer.toString(score));
    }

    /**
     * This mirrors showPass, showing only the fail button and text.
     */
    private void showFail(int score) {
        mshell.setVisibility(View.VISIBLE);
        mbtnshellfail.setVisibility(View.VISIBLE);
        m_textshellfail.setVisibility(View.VISIBLE);
        mbtnshellpass.setVisibility(View.INVISIBLE);
        m_textshellpass.setVisibility(View.INVISIBLE);

        m_textfail.setText(Integer.toString(score));
    }


}
