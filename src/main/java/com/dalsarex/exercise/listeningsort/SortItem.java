/*
 * Builds one row of a sort list from a SortItemInfo: an inflated layout with a move frame, a
 * number sign, and either a masked image or text sized to the screen width. Before submit, the
 * sign shows a move handle, and delayInit attaches its touch listener later. After submit, the
 * sign shows the option id, colored by row type and correctness. The public position fields start
 * from the constructor's index and are left for other code to update. After the first layout the
 * row broadcasts its index once, and onMeasure makes it exactly as tall as its tallest child.
 */
package com.dalsarex.exercise.listeningsort;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarex.R;
import com.dalsarex.Utils.AppAssets;
import com.dalsarex.Utils.BitmapUtil;
import com.dalsarex.Utils.DensityUtil;
import com.dalsarex.Utils.UI;

public class SortItem  extends FrameLayout{
	public float currentY  = 0L;
	public int currentIndex = 0;
	/**
	 * Neighbor positions, set to index-1 and index+1 in initData, so the first row starts with
	 * preIndex -1.
	 */
	public int preIndex;
	public int nextIndex;
	public float endY;
	public SortItemInfo sortItemInfo;
	public int index;
	private int screenWidth;
	private Context context;
	private View container = null;
	private int dpSignWidth = 55;
	private int dpRightFill = 24;
	private int dpImageWidth = dpSignWidth + dpRightFill;
	private int dptxtlineheight = 16;
	private int dplineSpacingExtra = 3;
	private int dpConHeight = 46;
	private SortItem self;
	private boolean isMeasured = false;
	private OnTouchListener listener;
	public static final String BROADCAST_UPDATE_MEASURE  = "com.dalsarex.exercise.listeningsort.mesure";
	private ImageView moveSignView;
	/**
	 * Builds no content: initData and init run only from the other constructor.
	 */
	public SortItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SortItem(Context context,SortItemInfo sortItemInfo,int screenWidth,int index){
		super(context);
		this.context = context;
		this.sortItemInfo = sortItemInfo;
		this.screenWidth = screenWidth;
		this.index = index;
		self = this;
		// initData runs before init so the position fields are set before any layout work.
		initData();
		init();
	}
	/**
	 * Call after construction. moveSignView is assigned only in the not-submitted branch of
	 * updateSignArea, which is also the only case where the listener is attached.
	 */
	public void delayInit(OnTouchListener listener,float endY){
		this.listener = listener;
		this.endY = endY;
		if(!sortItemInfo.isSubmit)
			moveSignView.setOnTouchListener(this.listener);
	}
	private void initData(){
		currentY  = 0L;
		preIndex = index-1;
		nextIndex = index+1;
		currentIndex = index;
	}
	private void init(){
		LayoutParams param = new LayoutParams(screenWidth,LayoutParams.WRAP_CONTENT);
		setLayoutParams(param);
		container = UI.inflateView(context, R.layout.exercise_sort_item);
		addView(container);
		initBackground();
		initContent();
		verifyHeight();
	}
	private void initBackground(){
		ImageView back = (ImageView)container.findViewById(R.id.move_frame);
		// The move frame is visible only before submit; INVISIBLE keeps its space in the layout.
		if(!sortItemInfo.isSubmit){
			 
			back.setVisibility(View.VISIBLE);
		}else{
			back.setVisibility(View.INVISIBLE);
		}
	}
	private void initContent(){
		initSignArea();
		initContentAreaContent();
	}
	private void initSignArea(){
		updateSignArea();
	}
	/**
	 * Reapplies the frame and sign after isSubmit changes; the content area is not rebuilt.
	 */
	public void submitUpdate(){
		initBackground();
		updateSignArea();
	}
	public void updateSignArea(){
		FrameLayout sign_area_none_submit = (FrameLayout)container.findViewById(R.id.sign_area_none_submit);
		TextView submit_text_sign = (TextView)container.findViewById(R.id.submit_text_sign);
		if(!sortItemInfo.isSubmit){
			submit_text_sign.setVisibility(View.GONE);
			sign_area_none_submit.setVisibility(View.VISIBLE);
			moveSignView=(ImageView)container.findViewById(R.id.nosubmit_can_move_sign);
			// The tag lets a touch listener on the handle get back to this row.
			moveSignView.setTag(this);
			TextView textSign = (TextView)container.findViewById(R.id.nosubmit_text_sign);
			// The sign shows the option id, not the row's current position.
			textSign.setText(Integer.toString(sortItemInfo.id));
			textSign.setTypeface(AppAssets.getInstance().getTypeface("Helvetica Neue Regular"));
		}else{
			sign_area_none_submit.setVisibility(View.GONE);
			submit_text_sign.setVisibility(View.VISIBLE);
			submit_text_sign.setTypeface(AppAssets.getInstance().getTypeface("Helvetica Neue Regular"));
			submit_text_sign.setText(Integer.toString(sortItemInfo.id));
			// 0: user's answer item, 1: standard answer item
			if(sortItemInfo.sortItemType == 0){
				submit_text_sign.setTextColor(Color.parseColor("#808080"));
			}else if(sortItemInfo.sortItemType == 1){
				if(sortItemInfo.answerResult){
					submit_text_sign.setTextColor(Color.parseColor("#00a0ff"));
				}else{
					submit_text_sign.setTextColor(Color.parseColor("#ff0000"));
				}
			}
		}
	}
	private void initContentAreaContent(){
        TextView contentText = (TextView)container.findViewById(R.id.content_area_text);
        ImageView contentImg = (ImageView)container.findViewById(R.id.content_area_img);
        if(sortItemInfo.contentIsImage){
        	contentText.setVisibility(View.GONE);
        	contentImg.setVisibility(View.VISIBLE);
    		// Same free width as in SortCard: screen width minus dpImageWidth in px.
    		int dstWid = screenWidth-DensityUtil.dip2px(context, dpImageWidth);
    		Bitmap finalbitmap = BitmapUtil.getMaskImg(sortItemInfo.contentImageFile,context,R.drawable.round_conner_cover,dstWid);
    		contentImg.setImageBitmap(finalbitmap);
        }else{
        	contentText.setVisibility(View.VISIBLE);
        	contentImg.setVisibility(View.GONE);
        	// Text rows need a non-empty contentTextStr, since its first byte is read below.
        	String strtxt=sortItemInfo.contentTextStr;
        	// non-ASCII leading byte: use the CJK font
        	if((strtxt.getBytes()[0] & 0xFF)>128){
        		contentText.setTypeface(AppAssets.getInstance().getTypeface("msyh"));
        	}else{
        		contentText.setTypeface(AppAssets.getInstance().getTypeface("Helvetica Neue Regular"));
        	}
        	Rect bounds = new Rect();
			TextPaint paint=contentText.getPaint();
			paint.getTextBounds(strtxt,0,strtxt.length(), bounds);
			bounds.height();
	    	float  width = bounds.width();
			// This uses the same line estimate as SortCard. Two lines give 2*16+1*3 = 35 dp, raised
			// to at least dpConHeight, both in px.
			float nLine=width/(screenWidth-DensityUtil.dip2px(context, dpImageWidth));
			int line=(int)Math.ceil(nLine);
			int height = DensityUtil.dip2px(context, line*dptxtlineheight + (line-1)*dplineSpacingExtra);
			if(DensityUtil.dip2px(context, dpConHeight)>height){
				contentText.setHeight(DensityUtil.dip2px(context, dpConHeight));
			}else
				contentText.setHeight(height);
			contentText.setText(strtxt);
        }
	}
    /**
     * Waits for the first global layout, when the row has its real size, before broadcasting.
     */
    private void verifyHeight(){
		ViewTreeObserver treeObserver = getViewTreeObserver();
		treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// One-shot listener: it removes itself on the first layout, and isMeasured keeps
				// the broadcast to a single send.
				self.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if(!isMeasured){
					isMeasured = true;
					broadcastUpdate();
				}
			}
		});
	}
	/**
	 * Sends BROADCAST_UPDATE_MEASURE with this row's index in the "_id" extra.
	 */
	public void broadcastUpdate(){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_UPDATE_MEASURE);
        intent.putExtra("_id",index);
        context.sendBroadcast(intent);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
			int h = child.getMeasuredHeight();
			if(h > height)
				height = h;
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY));
	}
}
