/*
 * Builds one card of a sorting exercise for a single part: a vertical container with a title
 * (text, image or blank space), one two-page ViewPagerEx per question, and a tail spacer. For each
 * question, page 0 is an AnserArea holding the options in the saved user order, and page 1 is a
 * StandardAnswerArea holding them in the correct order, each marked right or wrong against the
 * saved answer. The areas call back through SortArea.Listener. Reported heights add up into the
 * card height, which is broadcast with the card id. Moves write the current order into
 * ExerciseData, and scroll requests go to the WordsCardGroup. Update, ShowAnswer and updateAnser
 * refresh the sign, paging and submit display from mData.nState.
 */
package com.dalsarex.exercise.listeningsort;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvetix.vHw.api.vmain.vmain3.Option;
import com.renvetix.vHw.api.vmain.vmain3.Part;
import com.renvetix.vHw.api.vmain.vmain3.Question;
import com.dalsarex.R;
import com.dalsarex.Utils.AppAssets;
import com.dalsarex.Utils.BitmapUtil;
import com.dalsarex.Utils.DensityUtil;
import com.dalsarex.Utils.UI;
import com.dalsarex.exercise.singlechoice.BaseCard;
import com.dalsarex.exercise.singlechoice.ExerciseData;
import com.dalsarex.exercise.singlechoice.WordsCardGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SortCard extends BaseCard implements SortArea.Listener {
	/**
	 * Action sent by broadcastUpdate, with this card's id in the "_id" extra.
	 */
	public static final String BROADCAST_UPDATE_MEASURE = "com.dalsarex.exercise.wordsreading.updatemesure";
	private Context mContext;
	private LinearLayout mContainer;
	private ExerciseData mData;
	private int mScreenWidth;
	private int mScreenHeight;
	private Part mPart;
	private RelativeLayout mPartTitleView;
	private ImageView mTitleSignView;
	/**
	 * Sizes in dp, converted to px with DensityUtil.dip2px; dpImageWidth is the width kept free
	 * beside title text and images, so content gets mScreenWidth minus it.
	 */
	private int dpTitleBlank = 86;
	private int dpSignWidth = 55;
	private int dpRightFill = 24;
	private int dpImageWidth = dpSignWidth + dpRightFill;
	private int dptxtlineheight = 16;
	private int dplineSpacingExtra = 3;
	private int dpConHeight = 46;
	private int dpTailBlank = 0;
	/**
	 * One pager per question, in question-list order; onVerifyViewHeightCompleted indexes it by
	 * questionIndex, so this order must match the order of the addViewPager calls.
	 */
	private List<ViewPagerEx> mSortViewPagers = new ArrayList<ViewPagerEx>();
	private boolean isActivated = false;
	/**
	 * Sum of reported pager heights, plus title and tail once the last question reports; stays 0
	 * until a report arrives.
	 */
	private int mCardHeight = 0;
	private int mTitleHeight = 0;
	private int mTailHeight = 0;
	/**
	 * Last questionIndex whose height was added, so an immediate repeat report for the same
	 * question is not counted twice.
	 */
	private int mVerifyQuestionIndex = -1;
	private WordsCardGroup wordsCardGroup;
	/**
	 * Becomes true once every area has been moved; nothing here sets it back to false.
	 */
	boolean mCurrentCardIsSorted = false;
	public SortCard(Context context,int val, int nScreenWidth,
			int screenHeight, ExerciseData data,WordsCardGroup wordsCardGroup) {
		super(context);
		m_id = val; mContext = context; mData = data;
		mScreenWidth = nScreenWidth; mScreenHeight = screenHeight;
		// m_id must be a valid index into mData.partlist.
		mPart = mData.partlist.get(m_id);
		this.wordsCardGroup=wordsCardGroup;
		init();
	}
	/**
	 * The container must exist before the title, questions and tail are added to it, and Update
	 * runs last so the sign and paging match nState.
	 */
	private void init(){
		initContainer();
		initBackground();
		initPartTitle();
		initPart();
		initTailBlank();
		addView(mContainer);
		Update();
	}
	private void initContainer(){
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		mContainer = new LinearLayout(mContext);
		mContainer.setLayoutParams(param);
		mContainer.setOrientation(LinearLayout.VERTICAL);
	}
	private void initBackground(){
		// Card 0 gets no background image.
		if(m_id != 0)
		{
			ImageView back = new ImageView(mContext);
			back.setBackgroundResource(R.drawable.word_card_bg);
			addView(back);
		}
	}
	private void initPartTitle(){
		// A null or empty title gets a blank spacer of dpTitleBlank instead of the inflated title,
		// so mTitleSignView stays null and updateSign does nothing.
		if(mPart.getPartTitle()==null||mPart.getPartTitle().length()==0){
			mTitleHeight = DensityUtil.dip2px(mContext, dpTitleBlank);
			ImageView blankView = new ImageView(mContext);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,mTitleHeight);
			blankView.setLayoutParams(param);
			mContainer.addView(blankView);
		}else{
		mPartTitleView = (RelativeLayout)UI.inflateView(mContext, R.layout.activity_exercise_choicebase_part_title);
		mTitleSignView = (ImageView)mPartTitleView.findViewById(R.id.choice_parttitle_sign);
		if(mPart.getisImage()){
			ImageView titleImageView = (ImageView)mPartTitleView.findViewById(R.id.choice_parttitle_img);
			int dstWid = mScreenWidth-DensityUtil.dip2px(mContext, dpImageWidth);
			Bitmap finalbitmap = BitmapUtil.getMaskImg(mData.imageFileInfos[mPart.getImageResid()].file,mContext,R.drawable.round_conner_cover,dstWid);
			// For image titles, the title height is the height of the masked bitmap scaled to
			// dstWid.
			mTitleHeight = finalbitmap.getHeight();
			titleImageView.setImageBitmap(finalbitmap);
		}else{
			TextView titleTextView = (TextView)mPartTitleView.findViewById(R.id.choice_parttitle_txt);
			// strtxt is non-empty here because of the check above, so the first byte can be read.
			String strtxt=mPart.getPartTitle();
			// non-ASCII leading byte: use the CJK font
			if((strtxt.getBytes()[0] & 0xFF)>128){
				titleTextView.setTypeface(AppAssets.getInstance().getTypeface("msyh"));
			}else{
				titleTextView.setTypeface(AppAssets.getInstance().getTypeface("Helvetica Neue Regular"));
			}
			Rect bounds = new Rect();
			TextPaint paint=titleTextView.getPaint();
			paint.getTextBounds(strtxt,0,strtxt.length(), bounds);
			bounds.height();
	    	float  width = bounds.width();
			// Worked example: text 900 px wide, screen 1080 px, density 2, so 1080-158 = 922 px
			// free. That gives 0.98, which rounds up to 1 line. Two lines give 2*16+1*3 = 35 dp.
			float nLine=width/(mScreenWidth-DensityUtil.dip2px(mContext, dpImageWidth));
			int line=(int)Math.ceil(nLine);
			int height = DensityUtil.dip2px(mContext, line*dptxtlineheight + (line-1)*dplineSpacingExtra);
			mTitleHeight = height;
			// Enforces a minimum of dpConHeight: a one-line title of 16 dp is raised to 46 dp.
			if(DensityUtil.dip2px(mContext, dpConHeight)>mTitleHeight){
				mTitleHeight=DensityUtil.dip2px(mContext, dpConHeight);
				titleTextView.setHeight(mTitleHeight);
			}else
				titleTextView.setHeight(height);
			titleTextView.setText(strtxt);
		}
		mContainer.addView(mPartTitleView);
		}
	}
	private void initPart(){
		Question question;
		for(Iterator it = mPart.getQuestionList().iterator(); it.hasNext();){
			question = (Question)it.next();
			// The index passed is the question's position in the list, which is also its pager's
			// slot in mSortViewPagers.
			addViewPager(question,mPart.getPartId(),question.getQuestionId(),mPart.getQuestionList().indexOf(question));
		}
	}
	/**
	 * Builds the two pages for one question: user items in saved order and standard items in
	 * nAnswers order. The pager is added to mSortViewPagers before any area can report its height.
	 */
	private void addViewPager(Question question,int partId,int questionId ,int questionIndex){
		ViewPagerEx sortViewPager = new ViewPagerEx(mContext);
		mSortViewPagers.add(sortViewPager);
		List<SortItemInfo> sortItemInfos = new ArrayList<SortItemInfo>();
		for(Option option : question.getOptionList())
		{
			SortItemInfo sortItemInfo = new SortItemInfo();
			sortItemInfo.isSubmit = mData.isSubmit();
			// User items are always built with answerResult true; correctness is shown only on the
			// standard items.
			sortItemInfo.answerResult = true;
			sortItemInfo.contentIsImage = option.isImage();
			if(sortItemInfo.contentIsImage){
				sortItemInfo.contentImageFile = mData.imageFileInfos[option.getResid()].file;
			}
			sortItemInfo.contentTextStr = option.getOptionContent();
			sortItemInfo.id = option.getOptionId();
			sortItemInfos.add(sortItemInfo);
		}
		// user's current order, taken from the saved answer if any
		List<SortItemInfo> userSortItemInfos = new ArrayList<SortItemInfo>();
		
		
		// Looks up the saved answer for this part and question; if none matches, userSortItemInfos
		// stays empty.
		for(com.renvetix.vHw.api.answer.answer3.Part part : mData.answer.getPartList()){
			if(part.getPartId() == partId){
				for(com.renvetix.vHw.api.answer.answer3.Question answerQuestion : part.getQuestionList()){
					if((answerQuestion.getQuestionId() == questionId)){
						String answer = answerQuestion.getAnswer();
						if(answer != null && !answer.equals("")){
							adjustSort(sortItemInfos,answerQuestion.answerArr,userSortItemInfos);
						}
						else
							userSortItemInfos = sortItemInfos;
					}
				}
			}
		}
		
		// Entries are option ids minus one (see findSortItemInfo), so nAnswers {2,0,1} picks the
		// options with ids 3, 1 and 2.
		int [] answerArr = question.nAnswers;
		List<SortItemInfo> stdsortItemInfos = new ArrayList<SortItemInfo>();
		for(int i=0;i<answerArr.length;i++){
			SortItemInfo sortItemInfo = findSortItemInfo(sortItemInfos,answerArr[i]);
			if(sortItemInfo != null){
				SortItemInfo answerItemInfo = new SortItemInfo();
				answerItemInfo.id = sortItemInfo.id;
				answerItemInfo.isSubmit = true;
				// With STATE_NOSUBMIT, answerResult keeps its default of false. Otherwise it is true
				// only when the user put this item at the same position i.
				if(mData.nState != ExerciseData.STATE_NOSUBMIT){
					answerItemInfo.answerResult = answerIsRight(partId,
							sortItemInfo.id, i, questionId);
				}
				// standard answer item
				answerItemInfo.sortItemType = 1;
				answerItemInfo.contentIsImage = sortItemInfo.contentIsImage;
				answerItemInfo.contentImageFile = sortItemInfo.contentImageFile;
				answerItemInfo.contentTextStr = sortItemInfo.contentTextStr; 
				stdsortItemInfos.add(answerItemInfo);
			}
		}
		// Page 0 is the user's area and page 1 the standard area; both report to this card as
		// their listener.
		List<SortArea> sortViewList = new ArrayList<SortArea>();
		SortArea view1 = new AnserArea(mContext,mScreenWidth,mScreenHeight,this,userSortItemInfos,partId,questionId,questionIndex);
		SortArea view2 = new StandardAnswerArea(mContext,mScreenWidth,mScreenHeight,this,stdsortItemInfos,partId,questionId,questionIndex);
		sortViewList.add(view1);sortViewList.add(view2);
		sortViewPager.setAdapter(new SortPagerAdapter(sortViewList));
		mContainer.addView(sortViewPager);
	}
	/**
	 * For each saved value in order, appends the first option whose id-1 equals it and skips
	 * values with no match. For example, {1,0} with ids 1 and 2 gives [id 2, id 1].
	 */
	private void adjustSort(List<SortItemInfo> sortItemInfos,int []answerArr,List<SortItemInfo> dstSortItemInfos) {
		for(int i=0;i<answerArr.length;i++){
			for(SortItemInfo sortItemInfoOld : sortItemInfos){
				if(answerArr[i]==sortItemInfoOld.id-1){
					dstSortItemInfos.add(sortItemInfoOld);
					break;
				}
			}
		}
	}
	
	/**
	 * True when the saved answer holds optionId-1 at position optionIndex. For example, option id
	 * 3 at index 0 is right if answerArr[0] is 2. Returns false when no saved part and question
	 * match.
	 */
	private boolean answerIsRight(int partId,int optionId,int optionIndex,int questionId){
		for(com.renvetix.vHw.api.answer.answer3.Part part : mData.answer.getPartList()){
			if(part.getPartId() != partId){
				continue;
			}
			for(com.renvetix.vHw.api.answer.answer3.Question question : part.getQuestionList()){
				if(question.getQuestionId()!= questionId){
					continue;
				}
				int [] answerArr = question.answerArr;
				if(answerArr[optionIndex] == optionId-1)
					return true;
			}
		}
		return false;
	}
	/**
	 * Returns the option whose id-1 equals answerId, or null so the caller skips that answer
	 * entry.
	 */
	private SortItemInfo findSortItemInfo(List<SortItemInfo> sortItemInfos,
			int answerId) {
		for(SortItemInfo sortItemInfo : sortItemInfos){
			if((answerId) == sortItemInfo.id-1)
				return sortItemInfo;
		}
		return null;
	}
	private void initTailBlank(){
		// With dpTailBlank at 0 the spacer has zero height, but mTailHeight is still added to the
		// card height.
		mTailHeight = DensityUtil.dip2px(mContext, dpTailBlank);
		ImageView blankView = new ImageView(mContext);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,mTailHeight);
		blankView.setLayoutParams(param);
		mContainer.addView(blankView);
	}
	@Override
	public void setexpand(boolean isActive) {
		super.setexpand(isActive);
		isActivated = isActive;
		Update();
	}
	@Override
	public int getId() {
		return m_id;
	}
	@Override
	public void Update() {
		updateSign();
		updateViewPager();
	}
	/**
	 * Does nothing when the part has no title, because then no sign view was inflated.
	 */
	private void updateSign(){
		if(mTitleSignView == null)
			return;
		// The active sign shows only while the card is expanded and nState is STATE_NOSUBMIT.
		if(isActivated){
			if(mData.nState == ExerciseData.STATE_NOSUBMIT)
				mTitleSignView.setImageResource(R.drawable.title_active_sign);
			else{
				mTitleSignView.setImageResource(R.drawable.title_normal_sign);
			}	
		}else{
			mTitleSignView.setImageResource(R.drawable.title_normal_sign);
		}
	}
	private void updateViewPager(){
		for(ViewPagerEx viewpager : mSortViewPagers){
			// With STATE_NOSUBMIT the pagers are disabled, so the standard-answer page can't be swiped
			// to.
			if(mData.nState == ExerciseData.STATE_NOSUBMIT)
				viewpager.setEnabled(false);
			else
				viewpager.setEnabled(true);
		}
	}
	/**
	 * Tells receivers of BROADCAST_UPDATE_MEASURE that card m_id has a new height.
	 */
	public void broadcastUpdate(){
		Intent intent = new Intent();
        intent.setAction(BROADCAST_UPDATE_MEASURE);
        intent.putExtra("_id",m_id);
        mContext.sendBroadcast(intent);
	}
	@Override
	public int getCardHeight() {
		return mCardHeight;
	}
	@Override
	public void onVerifyViewHeightCompleted(int height,int questionIndex) {
		mSortViewPagers.get(questionIndex).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,height));
		if(mVerifyQuestionIndex != questionIndex){
			mVerifyQuestionIndex = questionIndex;
			if(questionIndex < mSortViewPagers.size()-1 )
				mCardHeight += height;
			else
				mCardHeight += mTitleHeight +height+mTailHeight;
		}
		broadcastUpdate();
	}
	@Override
	public void notifyScroll(float  dy) {
		// Passes the area's scroll request to the card group as a smooth vertical scroll.
		wordsCardGroup.smoothScrollBy(0, (int)dy);
	}
	@Override
	public void ShowAnswer(int type) {
		super.ShowAnswer(type);
		for(ViewPagerEx viewpager : mSortViewPagers){
			viewpager.setCurrentItem(type);
			SortArea area = (SortArea)viewpager.getChildAt(0);
			area.submitUpdate(mData.nState != ExerciseData.STATE_NOSUBMIT);
		}
	}
	@Override
	public void updateAnser() {
		super.updateAnser();
		for(ViewPagerEx viewpager : mSortViewPagers){
			SortArea area = (SortArea)viewpager.getChildAt(0);
			mData.setAnswerSort(area.partId, area.questionId, area.getAnserArr());
			area.submitUpdate(true);
		}
		for(ViewPagerEx viewpager : mSortViewPagers){
			SortArea area = (SortArea)viewpager.getChildAt(1);
			area.updateStdAnserResult(getUploadAnswerArr(area.partId,area.questionId));
		}
	}
	/**
	 * Returns the saved answerArr for the part and question, or null when none matches.
	 */
	private int[] getUploadAnswerArr(int partId,int questionId){
		for(com.renvetix.vHw.api.answer.answer3.Part part : mData.answer.getPartList()){
			if(part.getPartId() == partId){
				for(com.renvetix.vHw.api.answer.answer3.Question question : part.getQuestionList()){
					if((question.getQuestionId() == questionId)){
						return question.answerArr;
					}
				}
			}
		}
		return null;
	}
	@Override
	public void setSortListener(ViewPagerEx.Listener viewpagerExListener) {
		for(ViewPagerEx viewPager : mSortViewPagers){
			viewPager.setViewPagerExListener(viewpagerExListener);
		}
	}
	@Override
	public void notifyMoved() {
		boolean isAllSortAreaMoved = true; 
		for(ViewPagerEx viewpager : mSortViewPagers){
			SortArea area = (SortArea)viewpager.getChildAt(0);
			mData.setAnswerSort(area.partId, area.questionId, area.getAnserArr());
			if(area.isChanged() == false){
				isAllSortAreaMoved = false;
			}
		}
		
		if(!mCurrentCardIsSorted && isAllSortAreaMoved){
			mCurrentCardIsSorted = isAllSortAreaMoved;
		}
	}
	@Override
	public boolean sortIsAlreadySorted() {
		return mCurrentCardIsSorted;
	}
}
