/*
 * Shows word cards as an overlapping scrollable stack: each card sits one 86dp strip below the
 * previous one, and selecting a node expands its card by pushing every later card down while the
 * view scrolls to bring the node into a target band. init must run first; it builds the cards, the
 * global node tables, the position arrays and a trailing background card. Playback
 * (cardsAutoScrollToCurrentNodes) and node clicks both go through startAnimProcess, which picks
 * expand or shrink; those set per-card end positions and a scroll target that allCardsStartAnim
 * animates together. A broadcast receiver recomputes the group height once every card has
 * reported, and overScrollBy keeps scrolling at or below mCardGroupScrollMaxH.
 */
package com.dalsarex.exercise.wordsrepeat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renvetix.vHw.api.vmain.vmain2.Word;
import com.dalsarex.R;
import com.dalsarex.Utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class WordsCardGroup extends ScrollView implements ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = WordsCardGroup.class.getSimpleName();
    private FrameLayout mCardsGroup;
    private LinearLayout mCardsParent;
    private int mCardsCnt = 0;
    /**
     * Extra background card appended after the word cards with height nCardBottomH; it becomes the
     * last entry of mCardsList, at index mCardsCnt, and is added after initNodesList ran, so none
     * of its nodes are indexed.
     */
    private Mycard mLastCard;
    // 大卡片组的最大高度
    private int mMaxCardGroupH;
    private int mScrH;
    /**
     * Word cards in order, then mLastCard; entry i is child i+1 of mCardsGroup, which
     * allCardsStartAnim relies on.
     */
    private List<Mycard> mCardsList;
    /**
     * Nodes of all word cards flattened in card order, so a node's position here is its global
     * node index.
     */
    private List<Mycard_Node> mNodesList;
    private int[] mNode2CardId;
    /**
     * Global node index to position inside its card; e.g. card 0 with 2 nodes and card 1 with 3
     * nodes gives mNode2CardId[3] = 1 and mNode2NodeId[3] = 1.
     */
    private int[] mNode2NodeId;
    private int mNodesCnt;
    private AllCardsHeightReceiver mBroadcastReceiver;
    private Context mContext;
    private Listener mListener;
    /**
     * True when the selection came from playback, which always centres the node; a click sets it
     * false so the view only moves when the node leaves a band.
     */
    private boolean mIsExerciseProcess;
    private int mCurrentNodeIndex = -1;//当前高亮的节点
    private int mCurrentCardIndex = -1;//当前选中的卡片

    /**
     * Upper bound for scrollY, enforced both in allCardsStartAnim and in overScrollBy; recomputed
     * by initCardGroup, allCardsExpand and allCardsShrink.
     */
    private int mCardGroupScrollMaxH = 0;
    // 整个卡片组的起始Y坐标
    private float mGroupStartY;
    // 整个卡片组的结束Y坐标
    private float mGroupEndY;
    // 整个卡片组的上一段动画的结束位置
    private float[] mCardsPosStart;
    /**
     * Target translationY per card, with slot mCardsCnt for mLastCard; mCardsPosStart keeps the
     * previous targets so each animation starts where the last one ended.
     */
    private float[] mCardsPosEnd;

    /**
     * One flag per word card, set by the receiver when that card broadcasts its measured height.
     */
    private boolean[] mCardsFlag;
    /**
     * Per card, the number of example images on all earlier cards, passed to each card's
     * constructor.
     */
    private int[] nImageBase;


    /**
     * Shared by card and scroll animators so they finish together.
     */
    private static final int ALL_CARDS_ANIM_DURATION = 300;


    public interface Listener {
        void onClickNodeListener(int index);
    }

    /**
     * The receiver is registered here for the view's lifetime; only cleanUp unregisters it.
     */
    public WordsCardGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCardsList = new ArrayList<>();
        mBroadcastReceiver = new AllCardsHeightReceiver();
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(Mycard.BROADCAST_UPDATE_MEASURE));
    }

    /**
     * Cards must exist before initCardGroup because the group height uses their heights; the
     * position arrays get mCardsCnt + 1 slots so the background card is animated too.
     */
    public void init(FrameLayout cardsgroup, LinearLayout cardsParent,
                     List<Word> wordList, int scrw, int scrh, Listener listener, ExerciseData _data) {
        setVisibility(View.VISIBLE);
        mCardsGroup = cardsgroup;
        mCardsParent = cardsParent;
        mScrH = scrh;
        mListener = listener;
        int nYellowH = DensityUtil.dip2px(mContext, 86);
        int nCardBottomH = DensityUtil.dip2px(mContext, 168);
        mCardsCnt = wordList.size();

        initCardsInfo(wordList, _data, scrw);
        initCardGroup();

        mCardsPosStart = new float[mCardsCnt+1];
        mCardsPosEnd = new float[mCardsCnt+1];
        // 将卡片加入卡片组
        for (int i = 0; i < mCardsCnt; i++) {
            Mycard card = mCardsList.get(i);
            // With nYellowH at 86 px, card 2 starts at 172, leaving one 86 px strip of each
            // earlier card visible.
            mCardsPosStart[i] = mCardsPosEnd[i] = i * nYellowH;
            mCardsGroup.addView(card, i+1);
            card.setY(i * nYellowH);
        }
        // 卡片组初始Y轴正好可以显示卡片底部
        mCardsGroup.setY(mScrH - nCardBottomH);

        mLastCard = new Mycard(mContext);
        mLastCard.setBackgroundResource(R.drawable.word_card_bg);
        FrameLayout.LayoutParams mcardparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, nCardBottomH);
        mLastCard.setLayoutParams(mcardparams);
        mCardsGroup.addView(mLastCard, mCardsCnt + 1);
        mCardsPosStart[mCardsCnt] = mCardsPosEnd[mCardsCnt] = mCardsCnt * nYellowH;
        mCardsList.add(mLastCard);
        mLastCard.setY(mCardsCnt * nYellowH);

        // Nothing is animating yet, so start and end scroll are equal.
        mGroupEndY = mGroupStartY = mCardsGroup.getY();
    }

    private void initCardsInfo(List<Word> wordList, ExerciseData _data, int scrw) {
        mCardsFlag = new boolean[mCardsCnt];
        nImageBase = new int[mCardsCnt];
        initImageBase(wordList);

        // The four typefaces are loaded once and the same array is passed to every card.
        Typeface[] typefaces = {Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf"),
                Typeface.createFromAsset(mContext.getAssets(), "fonts/IpaPanNew.ttf"),
                Typeface.createFromAsset(mContext.getAssets(), "fonts/msyh.ttf"),
                Typeface.createFromAsset(mContext.getAssets(), "fonts/Impact.ttf")};

        for (int i = 0; i < mCardsCnt; i++) {
            Mycard card = new Mycard(mContext, wordList.get(i),
                    i, typefaces, scrw, _data, nImageBase[i]);
            mCardsList.add(card);
        }
        initNodesList();
    }

    /**
     * Running sum over earlier words only, counting examples of words whose getExamplePNG is 1;
     * e.g. word 0 flagged with 3 examples and word 1 unflagged with 2 gives bases 0, 3, 3.
     */
    private void initImageBase(List<Word> wordlist) {
        nImageBase[0] = 0;
        int nImageIndex = 0;
        for(int i = 1; i < wordlist.size(); i++) {
            Word word = wordlist.get(i-1);
            if (word.getExamplePNG() == 1) {
                if (word.getWordExampleList() != null) {
                    nImageIndex += word.getWordExampleList().size();
                }
            }
            nImageBase[i] = nImageIndex;
        }
    }

    /**
     * Sizes the group to hold every strip, the tallest card, a full screen and two bottom heights,
     * so later expansion and scrolling have room; the receiver calls it again once all cards
     * report final heights.
     */
    private void initCardGroup() {
        int nYellowH = DensityUtil.dip2px(mContext, 86);
        int nCardBottomH = DensityUtil.dip2px(mContext, 168);
        int nCardTopH = DensityUtil.dip2px(mContext, 66);
        int nTopToScr = DensityUtil.dip2px(mContext, 30);

        mMaxCardGroupH = (1 + mCardsCnt) * nYellowH + getCardMaxHeight(mCardsList) + mScrH + 2 * nCardBottomH;
        mCardsGroup.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mMaxCardGroupH));

        mCardGroupScrollMaxH = ((mCardsCnt) * nYellowH - nCardTopH) + nTopToScr;
        Log.e(TAG, "mCardGroupScrollMaxH = " + mCardGroupScrollMaxH);
    }

    // 初始化mNodesList和mCardsId to NodeId in arry
    private void initNodesList() {
        mNodesList = new ArrayList<Mycard_Node>();
        for (Mycard card : mCardsList) {
            mNodesCnt += card.getNodeCnt();
        }
        mNode2CardId = new int[mNodesCnt];
        mNode2NodeId = new int[mNodesCnt];
        for (int i = 0; i < mNodesCnt; i++) {
            mNode2NodeId[i] = -1;
        }
        int index = 0;
        int nodeindex = 0;
        for (int i = 0; i < mCardsList.size(); i++) {
            nodeindex = 0;
            // j walks this card's slice of the global range [index, index + nodeCnt), and j -
            // index is the node's position inside the card.
            for (int j = index; j < index + mCardsList.get(i).getNodeCnt(); j++) {
                mNode2CardId[j] = i;
                mNode2NodeId[j] = nodeindex;
                Mycard_Node node = mCardsList.get(i).getNodeInfo(j - index);
                node.setOnClickListener(mNodesClickListener);
                mNodesList.add(node);
                nodeindex++;
            }
            index += mCardsList.get(i).getNodeCnt();
        }
    }

    /**
     * Returns 0 for an empty list.
     */
    private int getCardMaxHeight(List<Mycard> cardsList) {
        int height = 0;
        for (Mycard card : cardsList) {
            if (height < card.getCardHeight()) {
                height = card.getCardHeight();
            }
        }
        Log.e(TAG, "height = " + height);
        return height;
    }
    //自动滚动到当前的节点
    public void cardsAutoScrollToCurrentNodes(int playingIndex) {
        // nodes不能越界
        if (playingIndex > (mNodesCnt - 1)) {
            // Indexes past the last node are ignored; -1 means no node and leads to a shrink.
            return;
        }
        // Marks playback so allCardsExpand centres the node instead of applying the band rule.
        mIsExerciseProcess = true;
        int index = -1;
        if (playingIndex != -1) {
            index = mNode2CardId[playingIndex];
        }
        startAnimProcess(index, playingIndex);
    }

    private void startAnimProcess(int index, int nodeindex) {
        // Deactivates the previously highlighted card and node before the new choice, so at most
        // one stays active.
        if (mCurrentNodeIndex != -1 && mCurrentCardIndex != -1) {
            mCardsList.get(mCurrentCardIndex).setCardActive(false);
            mCardsList.get(mCurrentCardIndex).getNodeInfo(mNode2NodeId[mCurrentNodeIndex]).setActive(false);
        }
        if (nodeindex != -1 && index != -1) {
            allCardsExpand(index, nodeindex);
        } else {
            allCardsShrink();
        }
    }

    // 这里的index是指当前的卡片的Index，不是背景的卡片的个数
    // nodeindex是节点的Index
    private void allCardsExpand(int index, int nodeindex) {

        int nYellowH = DensityUtil.dip2px(mContext, 86);
        int nPunchlineH = DensityUtil.dip2px(mContext, 20);
        int nCardBottomH = DensityUtil.dip2px(mContext, 168);
        int nBottomHeadH = DensityUtil.dip2px(mContext, 88);
        int nTopToScr = DensityUtil.dip2px(mContext, 30);

        Mycard curCard = mCardsList.get(index);
        curCard.setCardActive(true);      //mCardsList包含卡片个数以及一个背景的卡片
        curCard.getNodeInfo(mNode2NodeId[nodeindex]).setActive(true);  //设置节点为活动，卡片的index, 然后是节点的index
        mCurrentCardIndex = index;
        mCurrentNodeIndex = nodeindex;

        // When expanded, scrolling may reach the strips of the other cards plus the whole current
        // card.
        mCardGroupScrollMaxH = ((mCardsCnt - 1) * nYellowH + curCard.getCardHeight()) + nTopToScr;
        // Cards up to the selected one keep their strip offset, and later ones drop by the card
        // height minus nPunchlineH; e.g. with nYellowH 86, card height 400 and nPunchlineH 20,
        // selecting card 1 puts card 2 at 172 + 380 = 552.
        for (int i = 0; i < mCardsCnt + 1; i++) {
            mCardsPosStart[i] = mCardsPosEnd[i];
            // index是当前卡片的Index，所以是<=
            if (i <= index) {
                mCardsPosEnd[i] = i * nYellowH;
            } else {
                mCardsPosEnd[i] = i * nYellowH + curCard.getCardHeight() - nPunchlineH;
            }
        }

        float tmpY = nYellowH * index + mCardsGroup.getY();
        // Node's on-screen y after the move: card top plus node margin plus parent offset minus
        // current scroll, less the selected card's own shift.
        float tmpy = tmpY + mNodesList.get(nodeindex).getMarginTop() + mCardsParent.getY() - getScrollY()
                - (mCardsPosEnd[mCurrentCardIndex] - mCardsPosStart[mCurrentCardIndex]);
        float adValue = 0;
        // On a click, the view moves only if the node is above nBottomHeadH or below 2/5 of the
        // band above the bottom area; in playback it is centred in that band, e.g. mScrH 1920 and
        // nCardBottomH 504 give a target of 708, so tmpy 900 yields adValue -192.
        if (!mIsExerciseProcess) {
            if (tmpy < nBottomHeadH) {
                adValue = nBottomHeadH - tmpy;
                // 卡片组应该向上滚动adValue
            } else if (tmpy > (mScrH - nCardBottomH) * 2 / 5F) {
                adValue = ((mScrH - nCardBottomH) * 2 / 5F) - tmpy;
            }
        } else {
            adValue = ((mScrH - nCardBottomH) / 2F) - tmpy;
        }

        mGroupStartY = getScrollY();
        // Adding the selected card's own shift keeps the node where adValue put it even while that
        // card slides.
        mGroupEndY = getScrollY() - adValue
                + mCardsPosEnd[mCurrentCardIndex] - mCardsPosStart[mCurrentCardIndex];
        allCardsStartAnim();
    }

    private void allCardsShrink() {
        int nYellowH = DensityUtil.dip2px(mContext, 86);
        int nCardBottomH = DensityUtil.dip2px(mContext, 168);
        int nCardTopH = DensityUtil.dip2px(mContext, 66);
        int nTopToScr = DensityUtil.dip2px(mContext, 30);

        for (int i = 0; i < mCardsCnt + 1; i++) {
            mCardsPosStart[i] = mCardsPosEnd[i];
            mCardsPosEnd[i] = i * nYellowH;
        }

        // Scroll follows the background card's shift, so the view stays aligned with the
        // collapsing stack.
        mGroupStartY = getScrollY();
        // 最后一张卡片
        mGroupEndY = getScrollY()
                + mCardsPosEnd[mCardsCnt] - mCardsPosStart[mCardsCnt];
        // Collapsed limit: all strips less the card top height, plus the top gap.
        mCardGroupScrollMaxH = ((mCardsCnt) * nYellowH - nCardTopH) + nTopToScr;
        allCardsStartAnim();
    }

    // 开始整卡片组动画
    public void allCardsStartAnim() {
        // One animator per card including the background card, plus a final one that drives the
        // scroll position.
        Animator[] anims = new Animator[mCardsCnt + 2];
        //每张卡片以及最后的背景卡片
        for (int i = 0; i < mCardsCnt + 1; i++) {
            anims[i] = ObjectAnimator.ofFloat(mCardsGroup.getChildAt(i + 1), "translationY",
                    mCardsPosStart[i], mCardsPosEnd[i]);
            anims[i].setDuration(ALL_CARDS_ANIM_DURATION);
        }
        // Clamps the scroll target to the same limit overScrollBy applies to touch scrolling.
        if (mGroupEndY > mCardGroupScrollMaxH) {
            mGroupEndY = mCardGroupScrollMaxH;
        }
        //卡片组的动画
        anims[mCardsCnt + 1] = ValueAnimator.ofFloat(mGroupStartY, mGroupEndY);
        anims[mCardsCnt + 1].setDuration(ALL_CARDS_ANIM_DURATION);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(anims);
        animSet.start();
        ((ValueAnimator) anims[mCardsCnt + 1]).addUpdateListener(this);
    }

    // playingIndex是node的Index
    public void showNodesScore(int playingIndex, int score) {
        // The global node index is translated through both tables to reach the node inside its
        // card.
        int cardid = mNode2CardId[playingIndex];
        int nodeid = mNode2NodeId[playingIndex];
        Mycard card = mCardsList.get(cardid);
        Mycard_Node node = card.getNodeInfo(nodeid);
        node.setScore(score);
    }

    /**
     * score needs at least mNodesCnt entries, indexed by global node index.
     */
    public void showScores(int[] score) {
        for (int i = 0 ; i < mNodesCnt; i++) {
            showNodesScore(i, score[i]);
        }
    }

    /**
     * Clicks are ignored while scrolling is disabled; otherwise the listener hears the global
     * index before the animation starts.
     */
    private Mycard_Node.OnClickListener mNodesClickListener = new Mycard_Node.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mScrollEnabled) {
                mIsExerciseProcess = false;
                int nodeindex = mNodesList.indexOf((Mycard_Node) v);
                if (mListener != null) {
                    mListener.onClickNodeListener(nodeindex);
                }
                startAnimProcess(mNode2CardId[nodeindex], nodeindex);
            }
        }
    };

    private boolean mScrollEnabled = true;

    public void setScrollEnabled(boolean scrollenabled) {
        mScrollEnabled = scrollenabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes the touch without passing it on, so the user cannot scroll while disabled.
        if (!mScrollEnabled) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    // check if all cards' flag has been turned to true
    private boolean traverseAllCardsFlag() {
        boolean bRet = true;
        for (int i = 0; i < mCardsFlag.length; i++) {
            if (!mCardsFlag[i]) {
                bRet = false;
                break;
            }
        }
        return bRet;
    }

    /**
     * Unregisters the receiver and releases each card, background card included.
     */
    public void cleanUp() {
        if (mBroadcastReceiver != null)
            mContext.unregisterReceiver(mBroadcastReceiver);
        for (Mycard card : mCardsList) {
            card.cleanup();
        }
    }

    private class AllCardsHeightReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cardid = intent.getIntExtra("_id", -1);
            // The "_id" extra is used as the card's index into mCardsFlag.
            mCardsFlag[cardid] = true; // 该卡片已经加载完成
            if (traverseAllCardsFlag()) {
                initCardGroup();
            }
        }
    }

    @Override
    //对应动画的update
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated float is truncated to whole pixels for scrollTo.
        int y = ((Float) animation.getAnimatedValue()).intValue();
        scrollTo(0, y);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        // Shrinks the step so scrollY never passes the limit, and removes overscroll there; e.g.
        // limit 1000, scrollY 980 and deltaY 50 becomes deltaY 20.
        if (deltaY + scrollY > mCardGroupScrollMaxH) {
            deltaY = mCardGroupScrollMaxH - scrollY;
            scrollRangeY = mCardGroupScrollMaxH;
            maxOverScrollY = 0;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
