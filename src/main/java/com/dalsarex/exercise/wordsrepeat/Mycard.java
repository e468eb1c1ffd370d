/*
 * A FrameLayout card for one Word. It stacks a word node and, when the word has examples and its
 * example PNG flag is not 1, one example node per example in a vertical LinearLayout. On the first
 * global layout it measures the real node heights. From them it derives each node's top offset and
 * the total card height, then marks itself measured and sends a broadcast carrying its id. Callers
 * drive node highlighting, current-card state and per-node scores by index, where index 0 is
 * always the word node.
 */
package com.dalsarex.exercise.wordsrepeat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvetix.vHw.api.vmain.vmain2.Word;
import com.dalsarex.R;

import java.util.ArrayList;
import java.util.List;

public class Mycard extends FrameLayout  
{  
	private String 		TAG = "mycard";
	private Context 	m_con = null;
	private Mycard 		thiscard = null;
	private Word 		m_word = null;
	private ImageView 	mcardbk = null;
	private boolean 	m_bIsActive;
	/**
	 * Sentinel index passed to setNodeActive to deactivate all nodes; also the initial active
	 * index.
	 */
	public static int	NODEINDEX_VALID = -1;
	private List<Mycard_Node> m_nNodelist = new ArrayList<Mycard_Node>();
	/**
	 * Total card height; it stays -1 until doMeasure runs.
	 */
	private int 		m_nHeight = -1;
	private int 		m_nActiveNodeIndex = NODEINDEX_VALID;
	private	int 		m_id = -1;
	private int 		m_nImageBase = 0;
	
	public static int   DISP_FIRST = 0;
	public static int 	DISP_OTHER = 1;
	private int 		m_nDispType = 0;
	private Typeface[]	typeFaceArray;
	private ExerciseData data;
	private int 		m_nScreenWidth;
	
	private LinearLayout m_cardfront = null;
	
	//响应消息类型
	public final static String BROADCAST_UPDATE_MEASURE = "com.dalsarex.exercise.wordsreading.updatemesure";
	private boolean m_isMeasured = false;
	
	/**
	 * The three view constructors do not call init, so such a card has no nodes, and getId returns
	 * -1.
	 */
	public Mycard(Context context) {  
	      super(context);  
	}  
	public Mycard(Context context, AttributeSet attrs) {  
	      super(context, attrs);  
	      }  
	public Mycard(Context context, AttributeSet attrs, int defStyle) {  
	       super(context, attrs, defStyle);  
	    }  
	
	public Mycard(Context context, Word word, int id, Typeface[] typeface, int nScreenWidth, ExerciseData _data, int nImageBase) 
	{         
	    super(context);   
	    m_con = context;
	    m_word = word;
	    m_id = id;
	    data = _data;
	    m_nImageBase = nImageBase;
	    typeFaceArray = typeface;
	    m_nScreenWidth = nScreenWidth;
	    thiscard = this;
	    init();
	}
	
	/**
	 * Cards with id 0 get no background image. Node order in m_nNodelist matches child order in
	 * m_cardfront: the word first, then examples in list order.
	 */
	private boolean init()
	{	
		// 背景牌
		if( m_id != 0)
		{
			mcardbk = new ImageView(m_con);
		    mcardbk.setBackgroundResource(R.drawable.word_card_bg);
		    this.addView(mcardbk);
		}
		
	    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    
	    m_cardfront = new LinearLayout(m_con);
	    m_cardfront.setLayoutParams(param);
	    m_cardfront.setOrientation(LinearLayout.VERTICAL);
	    
	    //初始化单词
	    Mycard_Node_Word nodeword = new Mycard_Node_Word(m_con, m_word, typeFaceArray, m_nScreenWidth, data, m_nImageBase);
	    m_nNodelist.add(nodeword);
	    m_cardfront.addView(nodeword,0);
	    
	    nodeword.setMarginTop(0);
	    // These margins come from the nodes' own height estimates. doMeasure replaces them with
	    // measured heights after layout.
	    int nMarginTop = nodeword.getNodeHeight();
	    
	    //初始化例句
	    if(m_word.getExamplePNG().intValue() != 1 && m_word.getWordExampleList() != null && m_word.getWordExampleList().size() != 0)
	    {
	    	for( int i = 0; i < m_word.getWordExampleList().size(); i ++)
	    	{
	    		Mycard_Node_ExampleF nodeword_ExampleF = new Mycard_Node_ExampleF(m_con, m_word.getWordExampleList().get(i), typeFaceArray);
	    		m_nNodelist.add(nodeword_ExampleF);
	    		m_cardfront.addView(nodeword_ExampleF, i + 1);	   
	    		nodeword_ExampleF.setMarginTop(nMarginTop);
	    		nMarginTop += nodeword_ExampleF.getNodeHeight();
	    	}
	    }
	    
	    this.addView(m_cardfront);
	    
	    
	    //计算整个card的margintop值
	    ViewTreeObserver vto2 = getViewTreeObserver();
		// The listener removes itself on the first callback, so measurement and the broadcast
		// happen once per card.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout() 
			{
				thiscard.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				thiscard.doMeasure();
				m_isMeasured = true;
				thiscard.BroadcastUpdate();
			}
		});
	    return true;
	}
	
	/**
	 * Each node's top offset is the sum of the measured heights of the nodes above it. For
	 * example, heights 80, 40 and 50 give offsets 0, 80 and 120, and the card height is 170. The
	 * list must hold at least the word node.
	 */
	public void doMeasure()
	{
		//遍历m_nNodelist
		m_nNodelist.get(0).setMarginTop(0);
		m_nNodelist.get(0).setNodeHeight(m_nNodelist.get(0).getHeight());
		int nMarginTop = m_nNodelist.get(0).getHeight();
		
		for( int i = 1; i < m_nNodelist.size(); i++)
		{
			m_nNodelist.get(i).setMarginTop(nMarginTop);
			nMarginTop += m_nNodelist.get(i).getHeight();
			m_nNodelist.get(i).setNodeHeight(m_nNodelist.get(i).getHeight());
		}
		m_nHeight = nMarginTop;
	}
	public int getCardHeight()
	{
		return m_nHeight;
	}
	
	public int getNodeCnt()
	{
		return m_nNodelist.size();
	}
	
	public void setexpand(boolean isActive)
	{
		m_bIsActive = isActive;
		setNodeActive(0);
	}
	
	public Mycard_Node getNodeInfo(int nNodeIndex)
	{
		return m_nNodelist.get(nNodeIndex);
	}
	
	/**
	 * A real index only activates that node; it does not deactivate the others, which needs a call
	 * with NODEINDEX_VALID first.
	 */
	public void setNodeActive(int nNodeIndex)
	{
		m_nActiveNodeIndex = nNodeIndex;
		if(nNodeIndex == NODEINDEX_VALID)
		{
			for(int i = 0; i < m_nNodelist.size(); i++)
			{
				m_nNodelist.get(i).setActive(false);
			}
		}
		else
		{
			m_nNodelist.get(nNodeIndex).setActive(true);
		}
	}
	
	public int getNodeActive()
	{
		return m_nActiveNodeIndex;
	}
	
	public void setCardActive(boolean isCurrent)
	{
		m_nNodelist.get(0).setCurrent(isCurrent);
	}
	
	public void Cancel()
	{
		
	}
	
	public void Finish()
	{
		
	}
	
	public void NodePlayOrigin()
	{
		
	}
	
	public void nodeSetScore(int nNodeIndex, int score)
	{
		m_nNodelist.get(nNodeIndex).setScore(score);
	}
	
	public void NodePlayRecord()
	{
		
	}
	
	public void NodeRecord()
	{
		
	}
	
	public void SetDispType(int nType)
	{
		m_nDispType = nType;
	}
	
	/**
	 * Returns the id passed to the constructor, not the view id set through the framework.
	 */
	@Override
	public int getId()
	{
		return m_id;
	}
	
	public void cleanup()
	{
		for( int  i = 0; i < m_nNodelist.size(); i++)
		{
			m_nNodelist.clear();
		}
	}
	
	/**
	 * Receivers tell cards apart by the "_id" extra, which holds m_id.
	 */
	public void BroadcastUpdate()
	{
		Intent intent =new Intent();
		intent.setAction(BROADCAST_UPDATE_MEASURE); 
		intent.putExtra("_id", m_id);
		m_con.sendBroadcast(intent);
	}
	public boolean isMeasured()
	{
		return m_isMeasured;
	}
	
	public boolean isPNG()
	{
		return m_nNodelist.get(0).hasExamplePNG;
	}
	
}
