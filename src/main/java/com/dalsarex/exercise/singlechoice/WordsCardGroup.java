/*
 * A ScrollView that stacks exercise cards inside a FrameLayout, each collapsed to an 86dp header,
 * and slides them apart when one is tapped so its full content shows. init builds the cards
 * (SortCard or MyPart by exercise type), places them in 86dp steps and appends a blank bottom
 * card. A broadcast receiver collects each card's measured-height report and, once every card has
 * reported, resizes the container and sets the scroll limit. A tap expands that card through
 * allCardsExpand, which fills start/end position arrays and a target scroll, then
 * allCardsStartAnim animates the cards and the scroll together. cleanUp unregisters the receiver
 * that the constructor registers.
 */
package com.dalsarex.exercise.singlechoice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalsarex.R;
import com.dalsarex.Utils.DensityUtil;
import com.dalsarex.exercise.listeningsort.SortCard;
import com.dalsarex.exercise.listeningsort.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片组控件
 */
public class WordsCardGroup extends ScrollView implements ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = WordsCardGroup.class.getSimpleName();
    private int mCardsCnt = 0;
    private FrameLayout mCardsGroup;
    private List<BaseCard> mCardsList;
    private Context mContext;
    /**
     * -1 means no card has been expanded yet; the click handler compares against it so re-tapping
     * the current card does not re-run the animation.
     */
    private int mCurrentCardIndex = -1;
    /**
     * Start and end positions have mCardsCnt+1 entries, one per card plus the blank bottom card,
     * and serve as the from/to values of each card's translationY animation.
     */
    private float []mCardsPosStart;
    private float []mCardsPosEnd;
    private boolean []mCardsFlag;//记录每张卡片是否已上报测量好的高度
    /**
     * Upper scroll bound, 0 until initCardGroupH or allCardsExpand sets it; overScrollBy and
     * allCardsStartAnim clamp against it.
     */
    private int mCardGroupScrollMaxH = 0;
    private LinearLayout mCardsParent;
    private Listener mListener;
    private BaseCard mLastCard = null;
    private int mScrH;
    private float mGroupStartY,mGroupEndY;
    private boolean isFirstExpanded = false;
    private static final int ALL_CARDS_ANIM_DURATION = 300;
    private ExerciseData data;
    private AllCardsHeightReceiver mBroadcastReceiver;
    public WordsCardGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCardsList = new ArrayList<>();
        mBroadcastReceiver = new AllCardsHeightReceiver();
        // Registered for the whole life of the view; cleanUp is where it is unregistered.
        mContext.registerReceiver(mBroadcastReceiver,new IntentFilter(MyPart.BROADCAST_UPDATE_MEASURE));
    }

    //根据配置数组创建卡片列表
    public void init(FrameLayout _anim, LinearLayout _parent, int scrw, int scrh, Listener l, ExerciseData _data){
        Log.e(TAG,"int WordsCardGroup");
        setVisibility(VISIBLE);
        mCardsGroup = _anim;
        mCardsParent = _parent;
        mScrH = scrh;
        data = _data;
        mListener = l;
        //最上面单个节点占得高度
        int singleNodeH = DensityUtil.dip2px(mContext,86);
        //底部按钮占得高度
        int touchH = DensityUtil.dip2px(mContext,168);

        // The card count sizes mCardsFlag and both position arrays, so it must be set before
        // initCardsInfo runs.
        mCardsCnt = data.nPartCnt;

        initCardsInfo(data, scrw);

        //卡片容器p_anim相关
        mCardsPosStart= new float[mCardsCnt + 1];
        mCardsPosEnd = new float[mCardsCnt + 1];
        for(int i = 0; i < mCardsCnt; i++){
            //统一设置监听器及位置
            BaseCard bc = mCardsList.get(i);

            //一个卡片收缩时显示86dp，展开时显示卡片的所有内容，mCardsPosEnd记录每个卡片当前位置
            mCardsPosEnd[i] = mCardsPosStart[i] = i * singleNodeH;
            // Cards go in at child index i+1, which allCardsStartAnim relies on through
            // getChildAt(i+1); inserting at i+1 needs the container to already hold at least one
            // child.
            mCardsGroup.addView(bc, i+1);
            bc.setOnClickListener(mNodesClickListener);
            bc.setY(i * singleNodeH);
        }
        // The container starts with its top touchH above the screen bottom, so only the first
        // headers peek out over the bottom buttons area.
        mCardsGroup.setY(scrh - touchH);
        //添加最后一个空baseCard
        mLastCard = new BaseCard(mContext);
        mLastCard.setBackgroundResource(R.drawable.word_card_bg);
        FrameLayout.LayoutParams cardparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,touchH);
        mLastCard.setLayoutParams(cardparam);
        mCardsGroup.addView(mLastCard,mCardsCnt+1);
        mCardsPosStart[mCardsCnt] = mCardsPosEnd[mCardsCnt] = (mCardsCnt) * singleNodeH;
        mCardsList.add(mLastCard);
        mLastCard.setY((mCardsCnt) * singleNodeH);
        //初始时禁止滑动，首次点击卡片后开启
        setScrollEnabled(false);
    }

    /**
     * The card type is read from the data field set by init just before this call; every flag
     * starts false until that card's height broadcast arrives.
     */
    private void initCardsInfo(ExerciseData _data, int scrw){
        //创建卡片列表
        mCardsFlag = new boolean[mCardsCnt];

        for (int i = 0; i < mCardsCnt; i++) {

            BaseCard bc = null;
            if (data.nType == ChoiceBaseActivity.TYPE_LISTEN_SORT){
                //听力排序
                bc = new SortCard(mContext,i, scrw, mScrH,_data,this);
            }else {
                //单选
                bc = new MyPart(mContext, i, scrw,_data);
            }
            mCardsList.add(bc);
        }
    }

    private void initCardGroupH(){
        int singleNodeH = DensityUtil.dip2px(mContext,86);
        int touchH = DensityUtil.dip2px(mContext,168);
        //考虑到卡片点击展开与内容有关，需要根据计算好的卡片高度将卡片的容纳空间撑高
        int needHeight = singleNodeH * (mCardsCnt + 1) + getCardMaxHeight(mCardsList) + mScrH + touchH * 2;
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,needHeight);
        mCardsGroup.setLayoutParams(param);
        int navH = DensityUtil.dip2px(mContext,66);
        int offSet = DensityUtil.dip2px(mContext,30);
        //设置卡片组的边界
        mCardGroupScrollMaxH = singleNodeH * mCardsCnt - navH + offSet;
        Log.e(TAG,"mCardGroupScrollMaxH = "+mCardGroupScrollMaxH);
    }

    //拿到卡片最大高度，用作设置可滚动范围
    private int getCardMaxHeight(List<BaseCard> beList){
        // Returns 0 for an empty list; the blank card's height takes part in the maximum.
        int height = 0;
        for(BaseCard bc : beList){
            if (height < bc.getCardHeight()){
                height = bc.getCardHeight();
            }
        }
        Log.e(TAG,"height = "+height);
        return height;
    }

    //广播监听器
    private  class AllCardsHeightReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
           // A missing extra gives -1, which the check below rejects along with out-of-range ids;
           // setting an already-true flag changes nothing, so duplicate reports cannot complete
           // the set early.
           int id = intent.getIntExtra("_id",-1);
           if (mCardsFlag == null || id < 0 || id >= mCardsFlag.length) {
               return;
           }
           mCardsFlag[id] = true;
           if(traverseAllCardsFlag()){
               initCardGroupH();
           }
        }
    }
    //点击单个单词卡片，所有单词卡展开/收缩的逻辑
    private void allCardsExpand(int id){
        //设置卡片是否expand状态，
        for(BaseCard bc : mCardsList){
            if(bc.getId()==id){
                bc.setexpand(true);
            }else {
                bc.setexpand(false);
            }
        }
        //单个节点占得高度
        int singleNodeH = DensityUtil.dip2px(mContext, 86);
        //节点标题中间点的高度，根据节点本身哪一部分被盖住
        int idh = DensityUtil.dip2px(mContext, 20);
        //底部按钮占得高度
        int touchH = DensityUtil.dip2px(mContext, 168);
        //展开态单词卡和收缩态单词卡的交点，展开后的单词卡遮住那条线，显示自己的表头
        int dip2px88 = DensityUtil.dip2px(mContext,88);
        //边界偏移
        int offSet = DensityUtil.dip2px(mContext,30);
        // mCurrentCardIndex must be updated before the position math below, which indexes the
        // arrays with it.
        mCurrentCardIndex = id;

        BaseCard nodeA = mCardsList.get(id);
        // The limit is all other headers plus the expanded card's full height plus the offset,
        // e.g. 3 cards, card height 300: 86*2 + 300 + 30 = 502.
        mCardGroupScrollMaxH = singleNodeH * (mCardsCnt - 1) + nodeA.getCardHeight() + offSet;

        // Loops over the blank card too. Cards up to id keep header spacing; later ones drop by
        // the card height minus idh, e.g. id 1, height 300, idh 20: card 2 ends at 172 + 280 =
        // 452.
        for (int i = 0; i < (mCardsCnt + 1); i++) {
            mCardsPosStart[i] = mCardsPosEnd[i];
            if (i <= id) {
                mCardsPosEnd[i] = singleNodeH * i;
            } else {
                //位于展开卡片之后的卡片下移展开卡片的高度
                mCardsPosEnd[i] = singleNodeH * i + nodeA.getCardHeight() - idh;
            }
        }

        // On-screen top of the tapped card's slot, corrected by how far the card itself will move,
        // so the scroll target is computed from its final place.
        float mCurrentCardParentH = mCardsGroup.getY() + singleNodeH * id + mCardsParent.getY() - getScrollY() //当前选中节点的parent的相对上部位置
                - (mCardsPosEnd[mCurrentCardIndex] -  mCardsPosStart[mCurrentCardIndex]);//减去当前节点的偏移
        float animH = 0;
      // If the card would sit above the 88dp line it is scrolled down to it; if below 2/5 of the
      // area above the buttons it is pulled up, e.g. screen 800, touchH 168: limit 252.8, a card
      // at 400 gives animH -147.2.
      if (mCurrentCardParentH < dip2px88){
            //收缩态单词卡和展开态单词卡的交界线位置
            animH = dip2px88 - mCurrentCardParentH ;
      }else if (mCurrentCardParentH > (mScrH - touchH) * 2/5f){
            animH = (mScrH - touchH) * 2/5f  - mCurrentCardParentH;
      }

      mGroupStartY = getScrollY();
      // Subtracting animH moves the view by that correction, and adding the card's own shift keeps
      // it tracked as it slides.
      mGroupEndY = getScrollY()  - animH + mCardsPosEnd[mCurrentCardIndex] -  mCardsPosStart[mCurrentCardIndex];
        //最终位置
        allCardsStartAnim();
    }

    public void allCardsStartAnim(){
        // Holds mCardsCnt+1 card translations plus one ValueAnimator whose values drive scrollTo
        // through onAnimationUpdate.
        Animator []animSet = new Animator[this.mCardsCnt+2];

        for(int i =0;i<mCardsCnt+1;i++){
            animSet[i] = ObjectAnimator.ofFloat(this.mCardsGroup.getChildAt(i+1),"translationY",mCardsPosStart[i],mCardsPosEnd[i]);
            animSet[i].setDuration(ALL_CARDS_ANIM_DURATION);
        }
        //防止超出边界
        if(mGroupEndY > mCardGroupScrollMaxH )mGroupEndY = mCardGroupScrollMaxH;

        animSet[mCardsCnt+1] = ValueAnimator.ofFloat(mGroupStartY,mGroupEndY);
        animSet[mCardsCnt+1].setDuration(ALL_CARDS_ANIM_DURATION);
        //animatorSet播放动画集
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animSet);
        animatorSet.start();
        ((ValueAnimator)animSet[mCardsCnt+1]).addUpdateListener(this);
    }
    //显示所有节点分数
    public void showScores(int [] scores){

    }

    //显示单个节点分数
    public void showNodesScore(int idx, int score){

    }
    //设置卡片是否允许上下滑动
    public void setScrollEnabled(boolean can){
       mScrollEnabled = can;
    }
    private boolean mScrollEnabled = true;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes the event so the ScrollView does not scroll while disabled.
        if(!mScrollEnabled) return true;
        return super.onTouchEvent(ev);
    }

    //点击单词卡时的回调
    public interface Listener{
        void onClickNodeListener(int cur);
    }
    //点击单词卡展开时的监听
    private OnClickListener mNodesClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first tap turns scrolling on, so the check below passes for it; after
            // setScrollEnabled(false) from outside, later taps are ignored.
            if(!isFirstExpanded){
                isFirstExpanded = true;
                setScrollEnabled(true);
            }
            if(!mScrollEnabled) return;
            // Uses the card's m_id, its index in mCardsList, as the id passed to allCardsExpand.
            int id = ((BaseCard)v).m_id;

            if(mCurrentCardIndex != id){
                allCardsExpand(id);
            }
            // 通知监听器当前卡片
            if(null != mListener) {
                // The listener is told even when the tapped card was already the current one.
                mListener.onClickNodeListener(mCurrentCardIndex);
            }
        }
    };

    private boolean traverseAllCardsFlag(){
        // An empty flag array counts as all reported.
        boolean bRet = true;
        for(int i = 0; i < mCardsFlag.length; i++){
            if(mCardsFlag[i] == false){
                bRet = false;
                break;
            }
        }
        return  bRet;
    }

    //清理广播接收器及所有卡片
    public void cleanUp(){
        if(mBroadcastReceiver != null) {
            Log.e(TAG,"unregisterReceiver");
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        for(BaseCard bc : mCardsList){
            bc.cleanup();
        }
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated float is truncated to whole pixels for scrollTo.
        int h = ((Float)animation.getAnimatedValue()).intValue();
        scrollTo(0,h);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        //scrollY + deltaY 已经超出边界，不能在使用第六个参数 int maxOverScrollY
        if(deltaY + scrollY > mCardGroupScrollMaxH){
            deltaY = mCardGroupScrollMaxH - scrollY;
            scrollRangeY = mCardGroupScrollMaxH;
            maxOverScrollY = 0;
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public void Update() {
        for(BaseCard bc : mCardsList){
            bc.Update();
        }
    }

    public void showAnswer(int showType) {
        for(BaseCard bc : mCardsList){
            bc.ShowAnswer(showType);
        }
    }

    public void updateAnswer() {
        for(BaseCard bc : mCardsList){
            bc.updateAnser();
        }
    }

    public void setSortListener(ViewPagerEx.Listener listener) {
        for(BaseCard bc : mCardsList){
            bc.setSortListener(listener);
        }
    }


    public boolean allSortCardIsSorted() {
        boolean bRet = true;
        int cnt = mCardsList.size();
        // Skips the last entry, the blank card; with an empty list or only the blank card the loop
        // does not run and the result is true.
        for (int i = 0; i < cnt - 1; i++) {
            BaseCard bc = mCardsList.get(i);
            if(bc.sortIsAlreadySorted() == false) {
                bRet = false;
                break;
            }
        }
        return bRet;
    }
}
