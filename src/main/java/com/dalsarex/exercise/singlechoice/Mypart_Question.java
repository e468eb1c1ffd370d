/*
 * Builds one whole question as a vertical list. init fetches the Question from ExerciseData and
 * creates the shared OptionListener. It then adds the title row from initTile, a 6 dp spacer and
 * one Mypart_Option per option, then runs Update. The listener writes the clicked index to data
 * and sets selection on the option views, relying on Viewoptionlist being in option-index order.
 * Update recolors the title number, sets the result sign and refreshes every option from
 * data.nState, so the owner calls it again after a state change.
 */
package com.dalsarex.exercise.singlechoice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

public class Mypart_Question extends LinearLayout{
	
	private Context con;
	private ExerciseData data;
	public RelativeLayout ViewQuestionTitle ;
	public ImageView IV_Title_Img;
	public ImageView IV_Title_Right;
	public TextView TV_Title_Number, TV_Title_Txt;
	public int nStatus ;//题干状态
	public int nPartId, nQuestionId,nOptionId;
	private String strtitlenumber, strtitletxt;
	private int nMarginleft = 7 ;
    private int nMarginright = 7;
    private int nSignwid = 48;
    private int nJudgewid = 48;
    /**
     * 110 dp kept clear beside a title image, the same as in the option rows.
     */
    private int nImageWidth = nMarginleft + nMarginright + nSignwid + nJudgewid; //选项两边距离+标签宽+判断宽
    /**
     * Height in dp of the spacer added between the title and the options.
     */
    private int nTitlefill = 6;
    public int m_nScreenWidth;
    public  Question question;
    public List<Option> optionlist;
    /**
     * Filled in init in option order, so position i holds the row whose nOptionId is i; the
     * multi-choice branch of the listener depends on this.
     */
    public List<Mypart_Option> Viewoptionlist = new ArrayList<Mypart_Option>();
   
    public OptionListener optionlistener;
    public View.OnClickListener answerlistener;
	/**
	 * This constructor and the AttributeSet ones skip init, so no question, data or rows are set.
	 */
	public Mypart_Question(Context context) {
		super(context);
	}

	/**
	 * init runs at once, so data must already hold this part and question. nScreenWidth is in
	 * pixels.
	 */
	public Mypart_Question(Context context, ExerciseData _data, int partid,
			int questionid,View.OnClickListener listener, int nScreenWidth) {
		super(context);
		con = context;
		data = _data;
		nPartId = partid;
		nQuestionId = questionid;
		answerlistener = listener;
		m_nScreenWidth = nScreenWidth;
		init();	
	}

	public Mypart_Question(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Mypart_Question(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(){
    	question = data.partlist.get(nPartId).getQuestionList().get(nQuestionId);
		optionlist = question.getOptionList();
		// Created before the option rows, because each row receives it in its constructor.
		optionlistener = new OptionListener(){
			public void onOptionClick(int nId) {
				if (question.getQuestionType() == 1)//判断是否为单选题
				{
					// Single choice: every row is visited. The clicked one is stored and selected,
					// and all others are cleared, so at most one marker stays selected.
					for(Mypart_Option viewoption:Viewoptionlist)
					{
						if(viewoption.nOptionId == nId){
							data.setAnswer(nPartId, nQuestionId, nId);   //记录选中选项id
							viewoption.setSel(true);   //设置要选中的控件
						}else{
							viewoption.setSel(false);     //设置没选中控件
						}
					}	
				}else                             //多选题
				{
					// Multi choice passes the index to setAnswer on every click and flips the
					// row's m_isSel. How repeated indices combine is decided by setAnswer.
					data.setAnswer(nPartId, nQuestionId, nId);   //多选题记录选中选项id
					// The row is looked up by position, which equals nOptionId because of the add
					// order in init.
					if (Viewoptionlist.get(nId).m_isSel)     //控件已选中就设置为未选中
						Viewoptionlist.get(nId).setSel(false);
					else                                         //控件没选中就设置为选中
						Viewoptionlist.get(nId).setSel(true);
				}		
			}
		};
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		setLayoutParams(param);
		setOrientation(LinearLayout.VERTICAL);
	    // 1 is Gravity.CENTER_HORIZONTAL.
	    setGravity(1);
	    
	    // Must follow the question lookup above, since initTile reads question.
	    initTile(); //初始化题干
	    View fill = new ImageView(con);
	    LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.dip2px(con, nTitlefill));
	    fill.setLayoutParams(param1);
	    addView(fill);                 //加入填充视图
     
        // Each row is the screen width minus 14 dp of side margins and gets the shared listener
        // and its list index i.
        for (int i =0; i < optionlist.size();i++)
    	{
        	Mypart_Option ViewOption = new Mypart_Option(con,data, nPartId, nQuestionId,i,
      		      optionlistener,m_nScreenWidth);
        	
      		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams( 
      				m_nScreenWidth - DensityUtil.dip2px(con, nMarginleft + nMarginright),LayoutParams.WRAP_CONTENT);
      		 param2.setMargins(DensityUtil.dip2px(con, nMarginleft), 0, DensityUtil.dip2px(con, nMarginright), 0);
      		 ViewOption.setLayoutParams(param2);

      	    Viewoptionlist.add(ViewOption);
      		addView(ViewOption);
    	}	
        
        // Runs after all rows exist, so UpdateOption reaches every one.
        Update();
    }
    
    
    public void initTile()
    {
    	// Only one of IV_Title_Img and TV_Title_Txt is looked up, depending on whether the title
    	// is an image; the other stays null.
    	ViewQuestionTitle = (RelativeLayout) UI.inflateView(con, R.layout.activity_exercise_choicebase_question_title);
    	TV_Title_Number = (TextView) ViewQuestionTitle.findViewById(R.id.choice_questiontitle_number);
	    if (question.isImage()== true)           //判断题干是文字或者图片显示
	    {
	    	IV_Title_Img = (ImageView) ViewQuestionTitle.findViewById(R.id.choice_questiontitle_img);
		    int dstWid = m_nScreenWidth - DensityUtil.dip2px(con, nImageWidth);
		    Bitmap finalbitmap = null;
			finalbitmap = BitmapUtil.getMaskImg(data.imageFileInfos[question.getImageResid()].file, con, R.drawable.round_conner_cover,dstWid); 
			IV_Title_Img.setImageBitmap(finalbitmap);
	    } else {
		    TV_Title_Txt = (TextView) ViewQuestionTitle.findViewById(R.id.choice_questiontitle_txt);
	    	strtitletxt = question.getQuestionCotent();  //得到题干文字内容
		    // Null or empty text keeps the layout's own text; the length check also keeps
		    // getBytes()[0] in range.
		    if (strtitletxt != null && strtitletxt.length() > 0){
		    TV_Title_Txt.setText(strtitletxt);
		    // 首字节为非ASCII（如中文）时使用中文字体
	    	if ((strtitletxt.getBytes()[0] & 0xFF) > 128){
				TV_Title_Txt.setTypeface(AppAssets.getInstance().getTypeface("msyh"));
			}else {
				TV_Title_Txt.setTypeface(AppAssets.getInstance().getTypeface("Helvetica Neue Regular"));
			}
		    }
	    }
	    
	    IV_Title_Right = (ImageView) ViewQuestionTitle.findViewById(R.id.choice_questiontitle_right);
	    strtitlenumber = question.getQuestionNum();  //得到题干序号
		TV_Title_Number.setTypeface(AppAssets.getInstance().getTypeface("Helvetica Neue Regular"));
	    // A null number keeps whatever text the layout gives.
	    if (strtitlenumber != null){
		TV_Title_Number.setText(strtitlenumber);
	    }
	   
	    RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams( 
		m_nScreenWidth - DensityUtil.dip2px(con, nMarginleft + nMarginright),LayoutParams.WRAP_CONTENT);
	    param1.setMargins(DensityUtil.dip2px(con, nMarginleft), 0, DensityUtil.dip2px(con, nMarginright), 0);
	    ViewQuestionTitle.setLayoutParams(param1);
	    
	    addView(ViewQuestionTitle);
    }
    

    /**
     * Order: title color, result sign, then each option's own Update.
     */
    public void Update(){
    
    	UpdateTitle();
    	UpdateRight();
    	UpdateOption();
    }
    
    public void UpdateOption(){
    	for (Mypart_Option option : Viewoptionlist){
    		option.Update();
    	}
    }
    /**
     * The title number is blue only in STATE_NOSUBMIT and grey otherwise.
     */
    private void UpdateTitle(){
    	if (TV_Title_Number == null)
    		return;
    	if (data.nState == ExerciseData.STATE_NOSUBMIT)
    		TV_Title_Number.setTextColor(Color.parseColor("#00a0ff"));
    	else {
    		TV_Title_Number.setTextColor(Color.parseColor("#808080"));
    	}
    }
    /**
     * The sign is shown only in STATE_SUBMIT_ANSWER. A getIsRight result of 2 picks
     * sel_right_sign, 0 picks sel_wrong_sign, and any other value picks sel_rw_sign. Every other
     * state hides the sign.
     */
    private void UpdateRight(){
    	if (IV_Title_Right == null)
    		return;
    	if (data.nState == ExerciseData.STATE_SUBMIT_ANSWER){
    		int nResult = data.getIsRight(nPartId, nQuestionId);   //得到对错标记
			if (nResult == 2) {
			    IV_Title_Right.setImageResource(R.drawable.sel_right_sign);
			} else if (nResult == 0) {
                IV_Title_Right.setImageResource(R.drawable.sel_wrong_sign);
			} else {
			    IV_Title_Right.setImageResource(R.drawable.sel_rw_sign);
			}
    		IV_Title_Right.setVisibility(View.VISIBLE);
    	}
    	else{
    		IV_Title_Right.setVisibility(View.INVISIBLE);
    	}
    }
    
	/**
	 * Implemented in init; Mypart_Option calls it with its list index.
	 */
	public interface OptionListener
	{
		public void onOptionClick(int nId);
	}

	public void cleanup() {
		
	}

}
