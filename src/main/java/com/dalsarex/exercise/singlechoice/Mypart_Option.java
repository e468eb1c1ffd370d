/*
 * Builds one answer row of a choice question from ExerciseData. init inflates the row layout and
 * reads the Question at nPartId/nQuestionId and the Option at list index nOptionId. It then fills
 * the number and either a masked image or HTML text, and ends by calling Update. Update colors the
 * number, shows one of four marker buttons by question type and saved answer, and shows the
 * correct sign. It reads data.nState and the answer strings each time, so the owner calls it again
 * after state or answer changes. Clicks and setSel only change this row; recording the answer is
 * left to the listener.
 */
package com.dalsarex.exercise.singlechoice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvetix.vHw.api.vmain.vmain3.Option;
import com.renvetix.vHw.api.vmain.vmain3.Question;
import com.dalsarex.R;
import com.dalsarex.Utils.AppAssets;
import com.dalsarex.Utils.BitmapUtil;
import com.dalsarex.Utils.DensityUtil;
import com.dalsarex.Utils.UI;

/**
 * One option row of a choice question: number, text or image, a selection marker and, in
 * STATE_SUBMIT_ANSWER, a correct mark. Clicks go to the question's listener with the option's list
 * index.
 */
public class Mypart_Option extends LinearLayout
{
	private Context con;
	private ExerciseData data;
	/**
	 * nOptionId is the index into the question's option list, not the option's own id. Clicks,
	 * answer matching and the owner's list lookup all use this index.
	 */
	public int nPartId, nQuestionId, nOptionId;
    /**
     * Only setSel changes this flag; UpdateSel sets button visibility from saved data without
     * touching it.
     */
    public  boolean m_isSel = false;
    /**
     * A value of 1 selects the single-choice buttons; any other value from getQuestionType uses
     * the multi-select pair.
     */
    private  int nType = 1;
    private RelativeLayout ViewOption;
    private int nMarginleft = 7 ;
    private int nMarginright = 7;
    private int nSignwid = 48;
    private int nJudgewid = 48;
    /**
     * The four fields above are initialized first in declaration order, so this is 110 dp. It is
     * subtracted from the screen width to get the room left for an image or a line of text.
     */
    private int nImageWidth = nMarginleft + nMarginright + nSignwid + nJudgewid; //选项两边距离+标签宽+判断宽
    /**
     * Minimum row height in dp, applied to images and to text that fits on one line.
     */
    private int nMinHeight = 36;
    
    public int m_nScreenWidth;
    public int nStatus;
    private  Button Btn_choice_nor; //单选正常标签
    private  Button Btn_choice_dwn;//单选选中标签
    private  Button Btn_choice_nor_multi;//多选正常标签
    private  Button Btn_choice_dwn_multi;//多选选中标签
    private TextView TV_Number, TV_Content;
    private ImageView IV_Content,IV_Number_right;   //选项图片，对错标记
    private String strNumber, strContent;   //选项号显示，选项文字显示
    private int ImgResid;
    public Mypart_Question.OptionListener optionlistener;
	/**
	 * Stores the ids and listener, then init does all layout and the first Update. nScreenWidth is
	 * taken as pixels, since dip2px results are subtracted from it.
	 */
	public Mypart_Option(Context context, ExerciseData _data, int partid,
			int  questionid, int optionid,Mypart_Question.OptionListener listener,int nScreenWidth) {
		super(context);
		con = context;
		data = _data;
		nPartId = partid;
		nQuestionId = questionid;
		nOptionId = optionid;
		optionlistener = listener;
		m_nScreenWidth = nScreenWidth;
		init();
	}
	
	private void init(){
		ViewOption = (RelativeLayout) UI.inflateView(con, R.layout.activity_exercise_choicebase_option);
		TV_Number = (TextView) ViewOption.findViewById(R.id.choice_option_number);
		TV_Content = (TextView) ViewOption.findViewById(R.id.choice_option_txt);
		IV_Content = (ImageView) ViewOption.findViewById(R.id.choice_option_img);
		IV_Number_right = (ImageView) ViewOption.findViewById(R.id.choice_option_number_right);
		Btn_choice_nor = (Button) ViewOption.findViewById(R.id.choice_option_item_nor);
		Btn_choice_dwn = (Button) ViewOption.findViewById(R.id.choice_option_item_dwn);
		Btn_choice_nor_multi = (Button) ViewOption.findViewById(R.id.choice_option_multi_item_nor);
		Btn_choice_dwn_multi = (Button) ViewOption.findViewById(R.id.choice_option_multi_item_dwn);
		// nType is read once here, so UpdateSel and setSel never see a later change of question
		// type.
		Question question = data.partlist.get(nPartId).getQuestionList().get(nQuestionId);
 		nType = question.getQuestionType();
 		// Each of these listeners reports the list index, not the displayed number; the owner
 		// decides what the selection becomes.
 		Btn_choice_nor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				optionlistener.onOptionClick(nOptionId);
			}
		});
 		Btn_choice_nor_multi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				optionlistener.onOptionClick(nOptionId);
			}
		});
 		Btn_choice_dwn_multi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				optionlistener.onOptionClick(nOptionId);
			}
		});
		
		Option option = question.getOptionList().get(nOptionId);
		// A null option ends init early. The inflated row is never added to this view and Update
		// is not run, so the row shows nothing.
		if (option == null)
			return;
			
		// The shown number is taken from the option's own id rather than from the list index used
		// for matching.
		strNumber = Integer.toString(option.getOptionId());   //得到选项序号
		TV_Number.setText(strNumber);
		TV_Number.setTypeface(AppAssets.getInstance().getTypeface("Helvetica Neue Regular"));
		if (option.isImage())	       //判断该选项是文字还是图片
		{
			ImgResid = option.getResid();
			// Room for the image: if dip2px gives 330 px for 110 dp on a 1080 px screen, the image
			// is scaled to 750 px.
			int dstWid = m_nScreenWidth - DensityUtil.dip2px(con, nImageWidth);
			Bitmap finalbitmap = null;
			finalbitmap = BitmapUtil.getMaskImg(data.imageFileInfos[ImgResid].file, con, R.drawable.round_conner_cover,dstWid); 
			IV_Content.setImageBitmap(finalbitmap);
			IV_Content.setMinimumHeight(DensityUtil.dip2px(con, nMinHeight));
		} else
		{
			strContent = option.getOptionContent();
			// Null content leaves the text empty and skips the font choice; other text is parsed
			// as HTML.
			TV_Content.setText(strContent == null ? null : Html.fromHtml(strContent));
			if (strContent != null){
				// 首字节为非ASCII（如中文）时使用中文字体
				if ((strContent.getBytes()[0] & 0xFF) > 128){
					TV_Content.setTypeface(AppAssets.getInstance().getTypeface("msyh"));
				}else {
					TV_Content.setTypeface(AppAssets.getInstance().getTypeface("Helvetica Neue Light"));
				}
			}
			// Measures the raw string, tags included, with the paint after the typeface was set.
			// Null content leaves bounds empty, giving a width of 0.
			Rect bounds = new Rect();
			TextPaint paint = TV_Content.getPaint();
			if (strContent != null)
				paint.getTextBounds(strContent, 0, strContent.length(), bounds);
			float width = bounds.width();
			// Lines needed at the content width: 600 px of text over 750 px gives 0.8, ceil 1, so
			// the height is set to nMinHeight. 1500 px gives 2, and the height is left unset.
			float nLine = width / (m_nScreenWidth - DensityUtil.dip2px(con, nImageWidth));
			int nlinecount = (int) Math.ceil(nLine);
			if(nlinecount <=  1){
				TV_Content.setHeight(DensityUtil.dip2px(con, nMinHeight));
			}
		}

		
		
		// The row is added only after its content is set, and before Update runs on the views
		// found above.
		addView(ViewOption);
		Update();
	}
	
	/**
	 * Each step reads data again, so calling this after a state or answer change brings the row in
	 * line.
	 */
	public void Update(){
		UpdateTitle();
		UpdateSel();
		UpdateNumbeRight();
	}
	
	
	/**
	 * The number is blue in STATE_NOSUBMIT and grey in STATE_SUBMIT_NOANSWER. In any other state it
	 * is blue only if the standard answer string contains this option's index.
	 */
	private void UpdateTitle(){
		if (TV_Number == null)
			return;
		// This is read before the state check but used only in the last branch, where it must not
		// be null.
		String standAnswer = data.getStandAnswer(nPartId, nQuestionId);
		if (data.nState == ExerciseData.STATE_NOSUBMIT){
			TV_Number.setTextColor(Color.parseColor("#00a0ff"));
		}else if (data.nState == ExerciseData.STATE_SUBMIT_NOANSWER){
			TV_Number.setTextColor(Color.parseColor("#808080"));
		}else {
			// contains is a substring test on the decimal index text, so the format of the
			// standard answer string decides which options match.
			if (standAnswer.contains(Integer.toString(nOptionId)))
				TV_Number.setTextColor(Color.parseColor("#00a0ff"));
			else
				TV_Number.setTextColor(Color.parseColor("#808080"));					
		}
	}
	public  void UpdateSel() {
	    // A null answer counts as nothing selected.
	    String selanswer = data.getAnswer(nPartId, nQuestionId);
		// One button of the pair for the question type is shown, selected or normal, and both
		// buttons of the other pair are hidden.
		if (nType == 1){
			if (selanswer != null && selanswer.contains(Integer.toString(nOptionId)))
			{
				Btn_choice_dwn.setVisibility(View.VISIBLE);
				Btn_choice_nor.setVisibility(View.INVISIBLE);
			}else{
				Btn_choice_dwn.setVisibility(View.INVISIBLE);
				Btn_choice_nor.setVisibility(View.VISIBLE);
			}
			Btn_choice_dwn_multi.setVisibility(View.INVISIBLE);
			Btn_choice_nor_multi.setVisibility(View.INVISIBLE);
		}
		else{
			if (selanswer != null && selanswer.contains(Integer.toString(nOptionId)))
			{
				Btn_choice_dwn_multi.setVisibility(View.VISIBLE);
				Btn_choice_nor_multi.setVisibility(View.INVISIBLE);
			}else{
				Btn_choice_dwn_multi.setVisibility(View.INVISIBLE);
				Btn_choice_nor_multi.setVisibility(View.VISIBLE);
			}
			Btn_choice_dwn.setVisibility(View.INVISIBLE);
			Btn_choice_nor.setVisibility(View.INVISIBLE);
		}
		//选项不可点击
		if (data.nState != ExerciseData.STATE_NOSUBMIT){
			Btn_choice_dwn.setEnabled(false);
			Btn_choice_nor.setEnabled(false);
			Btn_choice_dwn_multi.setEnabled(false);
			Btn_choice_nor_multi.setEnabled(false);
		}
	}
	
	/**
	 * Changes only m_isSel and the markers, not data; the caller records the answer, as the
	 * question's listener does.
	 */
	public void setSel(boolean isSel) {
		if (nType == 1) //判断是单选还是多选
		{
			if (isSel) {
				m_isSel  = true;
				Btn_choice_dwn.setVisibility(View.VISIBLE);
				Btn_choice_nor.setVisibility(View.INVISIBLE);
				Btn_choice_dwn_multi.setVisibility(View.INVISIBLE);
				Btn_choice_nor_multi.setVisibility(View.INVISIBLE);
			}else{
				m_isSel = false;
				Btn_choice_dwn.setVisibility(View.INVISIBLE);
				Btn_choice_nor.setVisibility(View.VISIBLE);
				Btn_choice_dwn_multi.setVisibility(View.INVISIBLE);
				Btn_choice_nor_multi.setVisibility(View.INVISIBLE);
			}
		}else{
			if (isSel) {
				m_isSel  = true;
				Btn_choice_dwn_multi.setVisibility(View.VISIBLE);
				Btn_choice_nor_multi.setVisibility(View.INVISIBLE);
				Btn_choice_dwn.setVisibility(View.INVISIBLE);
				Btn_choice_nor.setVisibility(View.INVISIBLE);
			}else{
				m_isSel = false;
				Btn_choice_dwn_multi.setVisibility(View.INVISIBLE);
				Btn_choice_nor_multi.setVisibility(View.VISIBLE);
				Btn_choice_dwn.setVisibility(View.INVISIBLE);
				Btn_choice_nor.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * The correct sign appears only in STATE_SUBMIT_ANSWER, on options contained in the standard answer.
	 */
	private void UpdateNumbeRight(){
		String selanswer ;
		if (data.nState != ExerciseData.STATE_SUBMIT_ANSWER){
			IV_Number_right.setVisibility(View.INVISIBLE);
		}
		else 
		{
			selanswer = data.getStandAnswer(nPartId, nQuestionId);
			if (selanswer.contains(Integer.toString(nOptionId))){
				IV_Number_right.setImageResource(R.drawable.sel_right_sign);
				IV_Number_right.setVisibility(View.VISIBLE);
			}else {
				IV_Number_right.setVisibility(View.INVISIBLE);
			}	
		}
	}
	
	/**
	 * These layout-inflation constructors skip init, leaving data and the child views unset.
	 */
	public Mypart_Option(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Mypart_Option(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void cleanup() {
		
	}

}
