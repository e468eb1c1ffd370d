/*
 * A ScrollView that lays out paragraphs of sentences word by word into rows of TextViews, so that
 * each sentence can be recolored, tapped, given a score badge and scrolled into view. setContent
 * measures the line container's width. If the width is known, initContent measures text with a
 * Paint and builds three index lists: slices, lines and sentences. createContentViews then turns
 * each line into a horizontal LinearLayout of slice TextViews, each with its slice index as its
 * id. If the width is not yet known, that work waits for the first pre-draw. Scoring, focusing and
 * auto-scroll later find views by those ids and by their positions, so they need the rows laid out
 * first.
 */
package com.dalsarex.exercise;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsarex.R;

import java.util.ArrayList;
import java.util.List;

public class TextCard extends ScrollView {
    private static final String TAG = TextCard.class.getSimpleName();
    /**
     * Row views get this offset plus their line index as their id, which keeps them apart from
     * slice ids, since slice ids count up from zero.
     */
    private static final int LINE_ID = 1073741823;

    /**
     * Besides sizing the score badge, the width also sets the minimum width a sentence is padded
     * to in initContent.
     */
    private static final int SCORE_WIDTH_DP = 40;
    private static final int SCORE_HEIGHT_DP = 30;

    private Typeface typeface;
    private int dpTextSize;     // dimension in dp
    private int dpLineHeight;   // dimension in dp
    /**
     * The px values are used both for Paint measurement and for the TextViews, so that the
     * measured layout matches what is drawn.
     */
    private int pxTextSize;     // dimension in px
    private int pxLineHeight;   // dimension in px
    private int textColor;
    private int focusTextColor;


    /**
     * Indexed as content[paragraph][sentence].
     */
    private String[][] content;
    /**
     * A slice's position in this list equals its sliceIndex and the id of its TextView.
     */
    private List<SliceInfo> sliceInfos;
    private List<LineInfo> lineInfos;
    private List<SentenceInfo> sentenceInfos;

    private boolean selectable;
    /**
     * -1 means no sentence is focused.
     */
    private int focusSentenceIndex = -1;
    private SentenceSelectListener selectListener;

    private AutoScrollAnimation autoScrollAnimation = new AutoScrollAnimation();

    public interface SentenceSelectListener {
        public void onSentenceSelected(int focusSentenceIndex);
    }

    public TextCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rounds up; for example, 40 dp at density 2.625 is 105 px, and 30 dp at 1.5 is 45 px.
     */
    private int dp2px(Context context, int dp) {
        float scale=context.getResources().getDisplayMetrics().density;
        return (int)Math.ceil(dp*scale);
    }

    /**
     * Must run before setContent, because initContent and createContentViews read the typeface,
     * sizes and colors set here.
     */
    public void setTextAppearance(final Typeface typeface, final int textSize,
                                  final int lineHeight, final int textColor,
                                  final int focusTextColor) {
        Context context = this.getContext();
        this.typeface = typeface;
        this.dpTextSize = textSize;
        this.dpLineHeight = lineHeight;
        this.pxTextSize = dp2px(context, textSize);
        this.pxLineHeight = dp2px(context, lineHeight);

        this.textColor = textColor;
        this.focusTextColor = focusTextColor;
    }

    /**
     * While the line container still has zero width, layout is deferred to the next pre-draw.
     */
    public void setContent(String[][] content) {
        this.content = content;

        if (initContent()) {
            __dump();
            createContentViews();
            setPaddingTop();
        } else {
            Log.v(TAG, "delay initContent");

            // The listener removes itself so the layout is built only once, and returning false
            // cancels the current frame so the newly added rows are drawn on the next pass.
            this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    TextCard.this.getViewTreeObserver().removeOnPreDrawListener(this);

                    initContent();
                    __dump();
                    createContentViews();
                    setPaddingTop();

                    return false;
                }
            });
        }
    }

    protected static void  __dumpContent(String[][] content) {
        Log.i(TAG, "start dump content");
        for (int i = 0; i < content.length; i ++) {
            Log.i(TAG, "paragraph " + i + ":");
            for (int j = 0; j < content[i].length; j ++) {
                Log.v(TAG, content[i][j]);
            }
        }
        Log.i(TAG, "end dump content");
    }

    /**
     * Places one badge for each score, with index i matching sentence i, and uses i as the badge
     * id. A negative score still creates a badge, only hidden, so updateScore can fill it in
     * later. The views must already be laid out, and scores.length must not exceed the number of
     * sentences.
     */
    public void setScores(int[] scores) {
        AbsoluteLayout scoreContainer = (AbsoluteLayout) this.findViewById(R.id.textcard_score_container);
        final Context context = this.getContext();
        final int w = dp2px(context, SCORE_WIDTH_DP);
        final int h = dp2px(context, SCORE_HEIGHT_DP);
        final int dx = dp2px(context, -11);
        final int dy = dp2px(context, -4);

        View v = this.findViewById(R.id.textcard_line_container);
        // Largest left edge at which a whole badge still ends before the container's right
        // padding.
        final int maxX = v.getWidth() - v.getPaddingRight() - w;

        ViewGroup.LayoutParams sclp = scoreContainer.getLayoutParams();
        // The score layer is made as tall as the text so that its absolute positions line up with
        // the rows.
        sclp.height = v.getHeight();
        scoreContainer.setLayoutParams(sclp);

        for (int i = 0; i < scores.length; i ++) {
            final int score = scores[i];

            final TextView tv = new TextView(context);
            tv.setTypeface(typeface);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            tv.setId(i);

            SentenceInfo sentenceInfo = sentenceInfos.get(i);
            // The badge sits after the right end of the sentence's last slice.
            final int sliceIndex = sentenceInfo.firstSliceIndex + sentenceInfo.sliceCount - 1;
            final View sv = v.findViewById(sliceIndex);
            final View lv = (View) sv.getParent();
            // The slice's x is relative to its row and the row's x to the container; their sum
            // plus the width gives the slice's right edge in container coordinates.
            int x = (int) (lv.getX() + sv.getX()) + sv.getWidth();
            if (x > maxX) {
                x = maxX;
            }
            // For example, with a row at y 200 and height 60, h 60 and pxTextSize 36, y is 200 +
            // 30 - 60 - 18 = 152, and dy then raises it further.
            int y = (int) lv.getY() + lv.getHeight() /2 - h - pxTextSize/2;

            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(w, h, x + dx, y + dy);
            scoreContainer.addView(tv, lp);

            if (score < 0) {
                tv.setVisibility(View.INVISIBLE);
            } else {
                setScore(tv, score);
            }
        }
    }

    /**
     * The frame changes at 60: a score of 59 gets the bad frame and 60 the normal one.
     */
    private void setScore(TextView tv, int score) {
        tv.setVisibility(View.VISIBLE);
        tv.setText(String.valueOf(score));
        tv.setBackgroundResource(score >= 60 ? R.drawable.st_score_frame : R.drawable.st_bad_score_frame);
    }

    /**
     * index is the sentence index used as the badge id in setScores, so setScores must run first.
     */
    public void updateScore(int index, int score) {
        AbsoluteLayout scoreContainer = (AbsoluteLayout) this.findViewById(R.id.textcard_score_container);
        TextView tv = (TextView) scoreContainer.findViewById(index);
        setScore(tv, score);
    }

    public int getFocusSentenceIndex() {
        return focusSentenceIndex;
    }

    /**
     * Restores the old sentence's color before highlighting the new one. The listener is told even
     * for -1 and before any content exists. Auto-scroll runs only for a real index.
     */
    public void setFocusSentence(int focusSentenceIndex, boolean autoScroll) {
        if (this.focusSentenceIndex >= 0 && sentenceInfos != null) {
            this.changeSentenceColor(this.focusSentenceIndex, textColor);
        }

        this.focusSentenceIndex = focusSentenceIndex;

        if (focusSentenceIndex >= 0 && sentenceInfos != null) {
            this.changeSentenceColor(focusSentenceIndex, focusTextColor);

            if (autoScroll) {
                startAutoScroll();
            }
        }

        if (selectListener != null) {
            selectListener.onSentenceSelected(focusSentenceIndex);
        }
    }

    /**
     * When already at the target, no animation is started.
     */
    public void startAutoScroll() {
        int startY = this.getScrollY();
        int endY = calcAutoScrollEndY();
        if (endY != startY) {
            autoScrollAnimation.start(this, startY, endY);
        }
    }

    /**
     * Places the middle of the focused sentence at a baseline in the viewport: (height - 168dp)/2
     * + 48dp, which is 428 for height 1000 at density 2. If the content below that middle is
     * shorter than the viewport below the baseline, it returns the bottom scroll position instead.
     * For example, with content 3000 and middle 2800, 200 < 572, so it returns 3000 - 1000 = 2000.
     * With a middle of 1500, it returns 1500 - 428 = 1072.
     */
    private int calcAutoScrollEndY() {
        Context context = this.getContext();
        int scrollViewHeight = this.getHeight();
        int scrollViewBaseline = (scrollViewHeight - this.dp2px(context, 168))/2 + this.dp2px(context, 48);
        int paddingTop = this.findViewById(R.id.textcard_padding).getHeight();
        View v = this.findViewById(R.id.textcard_line_container);
        int scrollViewContentHeight = paddingTop + v.getHeight();

        SentenceInfo si = sentenceInfos.get(focusSentenceIndex);
        int line1 = sliceInfos.get(si.firstSliceIndex).lineIndex;
        int line2 = sliceInfos.get(si.firstSliceIndex + si.sliceCount - 1).lineIndex;
        View l1v = v.findViewById(LINE_ID + line1);
        View l2v = v.findViewById(LINE_ID + line2);
        float y1 = l1v.getY();
        float y2 = l2v.getY() + l2v.getHeight();
        // The row positions are relative to the line container, so the height of the padding view
        // above it is added.
        int sentenceMiddle = paddingTop + (int) ((y2 - y1)/2 + y1);
        if ((scrollViewContentHeight - sentenceMiddle) < (scrollViewHeight - scrollViewBaseline)) {
            return scrollViewContentHeight - scrollViewHeight;
        } else {
            return sentenceMiddle - scrollViewBaseline;
        }
    }

    /**
     * Row width inside the container's padding; it is 0 before layout, which is what setContent
     * tests for.
     */
    private int calcLineWidth() {
        LinearLayout lineContainer = (LinearLayout) this.findViewById(R.id.textcard_line_container);
        int w = lineContainer.getWidth() - lineContainer.getPaddingLeft() - lineContainer.getPaddingRight();
        Log.v(TAG, "lineWidth = " + w);
        return w;
    }

    /**
     * Greedy line filling: each slice is appended to the current row if it fits, otherwise it
     * starts a new row, and a slice wider than a whole row is broken across rows. It returns false
     * without touching the lists when the width is unknown.
     */
    private boolean initContent() {
        int lineWidth = calcLineWidth();
        if (lineWidth > 0) {
            sentenceInfos = new ArrayList<SentenceInfo>();
            lineInfos = new ArrayList<LineInfo>();
            sliceInfos = new ArrayList<SliceInfo>();

            Paint paint = new Paint();
            paint.setTypeface(typeface);
            paint.setTextSize(pxTextSize);
            int scoreWidth = dp2px(this.getContext(), SCORE_WIDTH_DP);

            for (int i = 0; i < content.length; i ++) {
                // Starting each paragraph at x = lineWidth means its first slice never fits, so
                // every paragraph begins on a new row.
                int x = lineWidth;
                for ( int j = 0; j < content[i].length; j ++ ) {
                    String sentence = content[i][j];

                    boolean firstSentenceInPhase = (j == 0);
                    // The first sentence of a paragraph gets a four-space indent; the others get
                    // one space to separate them from the previous sentence.
                    String leadingBlanks = (firstSentenceInPhase) ? "    " : " ";
                    int numLeadingBlanks = leadingBlanks.length();
                    List<String> textSlices = splitSentence(leadingBlanks + sentence, numLeadingBlanks);

                    // begin new sentence
                    addSentenceInfo();

                    // make padding
                    int padding = calcPadding(textSlices, paint, scoreWidth);
                    // Padding is dropped when no row exists yet or the last row has no slices.
                    int lineCount = lineInfos.size();
                    if (lineCount == 0 || lineInfos.get(lineCount - 1).sliceCount == 0) {
                        //过宽或首个单词，不需要padding
                        padding = 0;
                    }

                    // put words and blank into lines and slices
                    for (String text : textSlices) {
                        // For example, text measuring 47.2 px becomes 48, plus a padding of 30
                        // gives 78.
                        int w = (int)Math.ceil(paint.measureText(text)) + padding;
                        if (w <= lineWidth - x) {
                            // current line can contain text, so we can append it now.
                            addSliceInfo(x, w, padding, text);
                            x += w;
                        } else if (w <= lineWidth) {
                            // text is shorter than lineWidth
                            // add to a new line
                            addLineInfo();
                            x = 0;
                            addSliceInfo(x, w, padding, text);
                            x += w;
                        } else {
                            // text is too long, we split it into sub-texts,
                            // and add them to distinct lines

                            x = splitSlice(lineWidth, x, text, paint);
                        }

                        // Only the first slice of a sentence carries padding.
                        padding = 0; //开头添加的新行不需要padding
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Pads a short sentence so it is at least scoreWidth wide. For example, slices of 20 and 25 px
     * with scoreWidth 80 give 80 - 45 = 35.
     */
    private int calcPadding(List<String> textSlices, Paint paint, int scoreWidth) {
        int w = 0;
        for (String text : textSlices) {
            w += (int) Math.ceil(paint.measureText(text));
        }
        return (w < scoreWidth) ? scoreWidth - w : 0;
    }

    protected void __dump() {
        Log.v(TAG, "dump begin");
        for (SentenceInfo s : sentenceInfos) {
            s.__dump();
        }
        for (LineInfo l : lineInfos) {
            l.__dump();
        }
        for (SliceInfo s : sliceInfos) {
            s.__dump();
        }
        Log.v(TAG, "dump end");
    }

    /**
     * breakText returns how many characters fit in the space left on the row. A count of 0 opens a
     * new row and retries at full width. For example, at x 300 of 1000, a very long word first
     * fills about 700 px, then the next pass finds no room, opens a row and continues from x 0.
     */
    private int splitSlice(int lineWidth, int x, String text, Paint paint) {
        float[] measuredWidth = new float[1];
        int start = 0;
        int end = text.length();
        do {
            int count = paint.breakText(text, start, end, true, lineWidth - x, measuredWidth);
            if (count == 0) {
                addLineInfo();
                x = 0;
            } else {
                int w = (int) Math.ceil(measuredWidth[0]);
                addSliceInfo(x, w, 0, text.substring(start, start + count));
                x += w;
                start += count;
            }
        } while (start < end);

        return x;
    }

    /**
     * One run of text drawn as one TextView. x is its offset within its row, and width includes
     * its padding. The text keeps its leading blank or blanks.
     */
    private class SliceInfo {
        int sliceIndex;
        int lineIndex;
        int sentenceIndex;
        int x;
        int width;
        int padding;
        String text;

        void __dump() {
            Log.v(TAG, "{SliceInfo} i=" + sliceIndex + ", line=" + lineIndex + ", sentence=" + sentenceIndex + ", x=" + x + ", w=" + width +
                    ", padding=" + padding + ", text=" + text);
        }
    }

    /**
     * Slices are appended in order, so a row's slices are the contiguous range starting at
     * firstSliceIndex.
     */
    private class LineInfo {
        int lineIndex;
        int firstSliceIndex;
        int sliceCount;

        void __dump() {
            Log.v(TAG, "{LineInfo} i=" + lineIndex + ", first=" + firstSliceIndex + ", count=" + sliceCount);
        }
    }

    /**
     * Also a contiguous slice range; a sentence may span several rows.
     */
    private class SentenceInfo {
        int sentenceIndex;
        int firstSliceIndex;
        int sliceCount;

        void __dump() {
            Log.v(TAG, "{SentenceInfo} i=" + sentenceIndex + ", first=" + firstSliceIndex + ", count=" + sliceCount);
        }
    }

    /**
     * The new sentence starts at the next slice to be added; addSliceInfo then grows its count.
     */
    private void addSentenceInfo() {
        SentenceInfo sentenceInfo = new SentenceInfo();
        sentenceInfo.sentenceIndex = sentenceInfos.size();
        sentenceInfo.firstSliceIndex = sliceInfos.size();
        sentenceInfo.sliceCount = 0;
        sentenceInfos.add(sentenceInfo);
    }

    private void addLineInfo() {
        LineInfo lineInfo = new LineInfo();
        lineInfo.lineIndex = lineInfos.size();
        lineInfo.firstSliceIndex = sliceInfos.size();
        lineInfo.sliceCount = 0;
        lineInfos.add(lineInfo);
    }

    /**
     * Attaches the slice to the most recently opened row and sentence, so both must exist before
     * the call. In initContent each paragraph's first slice always opens a row first, either
     * through the new-row branch or because splitSlice gets 0 characters at x = lineWidth.
     */
    private void addSliceInfo(int x, int width, int padding, String text) {
        SliceInfo sliceInfo = new SliceInfo();
        sliceInfo.sliceIndex = sliceInfos.size();
        sliceInfo.lineIndex = lineInfos.size() - 1;
        sliceInfo.sentenceIndex = sentenceInfos.size() - 1;
        sliceInfo.x = x;
        sliceInfo.width = width;
        sliceInfo.padding = padding;
        sliceInfo.text = text;
        sliceInfos.add(sliceInfo);

        LineInfo lineInfo = lineInfos.get(sliceInfo.lineIndex);
        lineInfo.sliceCount ++;

        SentenceInfo sentenceInfo = sentenceInfos.get(sliceInfo.sentenceIndex);
        sentenceInfo.sliceCount ++;
    }

    /**
     * Cuts at spaces so each slice is its leading blanks plus one word. The search starts past the
     * blanks so they stay attached. For example, "    Hi there" with 4 finds the space at 6,
     * giving "    Hi", then " there".
     */
    private List<String> splitSentence(final String sentence, final int numLeadingBlanks) {
        List<String> textSlices = new ArrayList<String>();

        int numBlank = numLeadingBlanks;
        int start = 0;
        int len = sentence.length();
        do {
            int end = sentence.indexOf(' ', start + numBlank);
            if (end < 0) {
                end = len;
            }
            String text = sentence.substring(start, end);
            textSlices.add(text);

            // slice[0] contain numLeadingBlanks blank
            // slicen(n >= 1) contain 1 blank
            start = end;
            numBlank = 1;
        } while (start < len);

        return textSlices;
    }

    /**
     * Builds one horizontal row per LineInfo, with a TextView per slice whose id is its slice
     * index, so clicks and coloring can map a view back to its slice.
     */
    private void createContentViews() {
        Context context = this.getContext();
        LinearLayout lineContainer = (LinearLayout) this.findViewById(R.id.textcard_line_container);

        for (LineInfo lineInfo : lineInfos) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // Clipping is turned off so children may draw beyond their row's bounds.
            ll.setClipChildren(false);
            ll.setClipToPadding(false);
            ll.setId(LINE_ID + lineInfo.lineIndex);

            for (int i = 0; i < lineInfo.sliceCount; i ++) {
                SliceInfo sliceInfo = sliceInfos.get(lineInfo.firstSliceIndex + i);

                TextView tv = new TextView(context);
                tv.setId(sliceInfo.sliceIndex);
                tv.setText(sliceInfo.text);
                tv.setTypeface(typeface);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxTextSize);
                tv.setTextColor(textColor);
                // Adds pxLineHeight - pxTextSize as extra spacing; for example, 54 - 36 = 18 px.
                tv.setLineSpacing(pxLineHeight - pxTextSize, 1.0f);
                tv.setSingleLine(true);
                // The padding is already counted in the slice width used for line filling.
                tv.setPadding(sliceInfo.padding,0,0,0);
                tv.setOnClickListener(onClickListener);

                ll.addView(tv);
            }

            lineContainer.addView(ll);
        }
    }

    /**
     * A tap is ignored unless selection is enabled; otherwise it maps view id to slice to sentence
     * and focuses that sentence without auto-scroll.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectable) {
                int id = v.getId();
                int sentenceIndex = sliceInfos.get(id).sentenceIndex;
                setFocusSentence(sentenceIndex, false);
            }
        }
    };

    /**
     * Slice ids are contiguous, so the sentence's views are firstSliceIndex through
     * firstSliceIndex + sliceCount - 1.
     */
    private void changeSentenceColor(int sentenceIndex, int color) {
        SentenceInfo sentenceInfo = sentenceInfos.get(sentenceIndex);

        for (int i = 0; i < sentenceInfo.sliceCount; i ++ ) {
            int id = sentenceInfo.firstSliceIndex + i;
            TextView tv = (TextView) this.findViewById(id);
            tv.setTextColor(color);
        }
    }

    /**
     * Sizes the spacer above the text to the viewport height minus 168dp, which is the same 168dp
     * used by the auto-scroll baseline; for example, 1000 - 336 = 664.
     */
    private void setPaddingTop() {
        Context context = this.getContext();
        int h = this.getHeight();
        int paddingTop = h - dp2px(context, 168);
        View v = this.findViewById(R.id.textcard_padding);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = paddingTop;
        v.setLayoutParams(lp);
    }

    public void setSentenceSelectListener(SentenceSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setSentenceSelectable(boolean selectable) {
        Log.v(TAG, "setSentenceSelectable " + selectable);
        this.selectable = selectable;
    }

    public boolean isSentenceSelectable() {
        return selectable;
    }

    /**
     * When false, touches are not passed to the ScrollView, so the user cannot drag it, while
     * scrollTo still works.
     */
    private boolean enableUserScroll = true;
    public void setEnableUserScroll(boolean enableUserScroll) {
        this.enableUserScroll = enableUserScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableUserScroll ? super.onTouchEvent(ev) : false;
    }

    /**
     * Scrolls linearly from startY to endY in steps posted on a Handler about every 16 ms,
     * covering 200 ms in about twelve frames.
     */
    static class AutoScrollAnimation {
        ScrollView scrollView;
        int startY;
        int endY;
        int frame;
        /**
         * Created without a Looper, so it runs its callbacks on the thread that constructs the
         * TextCard.
         */
        final Handler handler = new Handler();
        private static final float TOTAL_TIME = 200f;
        private static final float FRAME_INTERVAL = 1000f/60;
        private static final int totalFrames = (int)(TOTAL_TIME/FRAME_INTERVAL);

        private final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The integer step for a given frame; for example, 0 to 1072 over 12 frames gives
                // 89 at frame 1. The last frame lands exactly on endY and ends through stop.
                int y = (endY - startY)  * frame / totalFrames + startY;
                if (y == endY) {
                    stop();
                } else {
                    scrollView.scrollTo(scrollView.getScrollX(), y);
                    frame ++;

                    handler.postDelayed(this, (long)FRAME_INTERVAL);
                }
            }
        };

        private AutoScrollAnimation() {
        }

        /**
         * Finishes any running animation by jumping to its target, then starts from frame 1, since
         * frame 0 would only repeat startY.
         */
        public void start(ScrollView scrollView, int startY, int endY) {
            this.stop();

            this.scrollView = scrollView;
            this.startY = startY;
            this.endY = endY;

            this.frame = 1;
            handler.postDelayed(runnable, (long)FRAME_INTERVAL);
        }

        /**
         * Jumps to the target and clears scrollView, which marks the animation idle so that
         * calling stop again does nothing.
         */
        public void stop() {
            if (scrollView != null) {
                this.scrollView.scrollTo(scrollView.getScrollX(), endY);
                this.scrollView = null;

                handler.removeCallbacks(runnable);
            }
        }
    }

}
