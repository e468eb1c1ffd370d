/*
 * A card node that shows one example sentence: English text, Chinese text and a score badge,
 * inflated from a layout resource. Only the constructor that takes a WordExampleF stores the
 * context and strings and then runs initUI. setActive and setScore both use the views that initUI
 * finds, so they depend on that constructor having run.
 */
package com.dalsarex.exercise.wordsrepeat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvetix.vHw.api.vmain.vmain2.WordExampleF;
import com.dalsarex.R;

public class Mycard_Node_ExampleF extends Mycard_Node {

	private ImageView m_CurSign;
	private FrameLayout m_Scorecontainer;
	private TextView m_TxtViewEn,m_TxtViewCh,m_ScoreTxtView;
	private Context m_con;
	private LinearLayout m_ExampleView;
	private String strEn,strCh;
	private Typeface typeFaceWryh,typeFaceArial,typeFaceImpact;
	
	public Mycard_Node_ExampleF(Context context, AttributeSet attrs,  
			int defStyle) {  
		super(context, attrs, defStyle);  
	}  

	public Mycard_Node_ExampleF(Context context, AttributeSet attrs) { 
		super(context, attrs);  
	}  
	public Mycard_Node_ExampleF(Context context) { 
		super(context);	
	}  
	
	/**
	 * TypeFace needs at least four entries: index 0 is for English, 2 for Chinese and 3 for the
	 * score. Index 1 is not read here.
	 */
	public Mycard_Node_ExampleF(Context context,WordExampleF example, Typeface[] TypeFace) {
		super(context);
		m_con = context;
		strEn = example.getEnText();
		strCh = example.getChText();
		typeFaceWryh = TypeFace[2];
		typeFaceArial = TypeFace[0];
		typeFaceImpact = TypeFace[3];
		initUI();
		// Starts with the current-sign marker hidden.
		setActive(false);
		
	}

	private void initUI(){
		//加载布局
		m_ExampleView = (LinearLayout)MycardInflate(R.layout.activity_exercise_wordsreading_card_example);
		
		m_CurSign = (ImageView) m_ExampleView.findViewById(R.id.card_example_curent_sign);
		m_TxtViewEn = (TextView) m_ExampleView.findViewById(R.id.card_example_txt_en);
		m_TxtViewCh = (TextView) m_ExampleView.findViewById(R.id.card_example_txt_ch);
		m_ScoreTxtView = (TextView) m_ExampleView.findViewById(R.id.card_example_score);
		m_Scorecontainer = (FrameLayout) m_ExampleView.findViewById(R.id.card_example_score_broad);
		
		m_TxtViewEn.setText(strEn);
		m_TxtViewCh.setText(strCh);
		
		m_TxtViewEn.setTypeface(typeFaceArial );
		m_TxtViewCh.setTypeface(typeFaceWryh);
		m_ScoreTxtView.setTypeface(typeFaceImpact);
		
		addView(m_ExampleView);
		// Shows the badge with 100, which falls in the 60-and-above colour, as soon as the card is
		// built.
		setScore(100);
	}
	
    private View MycardInflate(int Layoutid){
    	LayoutInflater inflater = (LayoutInflater) m_con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View layout = null;
    	// Inflates with no parent, so the XML root's layout parameters are not applied. addView
    	// then attaches the view to this node.
    	layout = inflater.inflate(Layoutid, null);
    	return layout;
    }
    
    @Override
	public void setActive(boolean isactive){
		if(isactive){
			m_CurSign.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the marker's space, so toggling it does not shift the layout.
			m_CurSign.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void setScore(int score){		
		// -1 means no score: the badge is hidden and m_nScore keeps its old value. Otherwise 60 is
		// the threshold, so 60 takes the first colour and 59 the second.
		if (score != -1){
			m_nScore = score;
			if(m_Scorecontainer != null)
				m_Scorecontainer.setVisibility(View.VISIBLE);
			if ( score >= 60 )
			{
				m_ScoreTxtView.setTextColor( Color.parseColor("#ff00a0ff") );
			}
			else
			{
				m_ScoreTxtView.setTextColor( Color.parseColor("#ffff0000") );
			}
			m_ScoreTxtView.setText( Integer.toString( score ) );
		}else{
			if(m_Scorecontainer != null)
				m_Scorecontainer.setVisibility(View.INVISIBLE);
		}
	}

	
}
