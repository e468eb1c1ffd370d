/*
 * Builds one vertical word card for the repeat exercise from a Word. The card has an English row
 * with a score badge and a current-item sign, optional IPA and explanation rows, and one
 * full-width image per example image file. The constructor stores the context, fonts, screen
 * width, exercise data and image offset, then calls init, which copies the word's texts and image
 * list and calls initUI to inflate and add the rows in order. Later, callers drive the card
 * through setActive, setCurrent and setScore, which only touch views already created by initUI.
 */
package com.dalsarex.exercise.wordsrepeat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvetix.vHw.api.vmain.vmain2.Word;
import com.dalsarex.R;
import com.dalsarex.Utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class Mycard_Node_Word extends Mycard_Node
{
	protected static final String TAG = Mycard_Node_Word.class.getSimpleName();
	private Context m_con;
	private RelativeLayout m_EnView;
	private RelativeLayout m_Scorecontainer;
	private RelativeLayout m_YibiaoView;
	private LinearLayout m_ExplainView;
	private Mycard_Ipa m_Ipa;
	private ImageView m_CurSign;

	private TextView m_EnTxtView;
	private TextView m_YibiaoTxtView;
	private TextView m_ExplainTxtView;
	private TextView m_ScoreTxtView;

	private Typeface typeFaceArial;
	private Typeface typeFaceYinbiao;
	private Typeface typeFaceWryh;
	private Typeface typeFaceImpact;

	private String strEn, strCh, strIpa;

	/**
	 * Row heights in dp, converted to pixels with DensityUtil.dip2px when each row's layout params
	 * are set.
	 */
	private int m_nEnHeight = 88;
	private int m_nYinbiaoHeight = 40;
	private int m_nExplainHeight = 48;
	private int m_nScreenWidth;

	private List<String> examplepngsrclist = new ArrayList<>();
	private final int EXAMPLE_IS_PNG = 1;
	private int nExamplePNG;
	private ExerciseData data;
	
	/**
	 * Offset into data.imageFileInfos: the card's example image i is read from index m_nImageBase
	 * + i.
	 */
	private int m_nImageBase;

	public Mycard_Node_Word(Context context)
	{
		super(context);
	}

	public Mycard_Node_Word(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Mycard_Node_Word(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * The typeface array needs at least four entries in this order: English text, IPA, explanation
	 * and score. The fields must be assigned before init runs, because initUI reads the screen
	 * width and fonts.
	 */
	public Mycard_Node_Word(Context context, Word word, Typeface[] typeface, int nScreenWidth, ExerciseData _data, int nImageBase)
	{
		super(context);
		m_con = context;
		data = _data;
		m_nImageBase = nImageBase;

		LayoutParams param = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(param);
		this.setOrientation(LinearLayout.VERTICAL);
		typeFaceArial = typeface[0];
		typeFaceYinbiao = typeface[1];
		typeFaceWryh = typeface[2];
		typeFaceImpact = typeface[3];
		m_Ipa = new Mycard_Ipa();
		m_nScreenWidth = nScreenWidth;
		init(word);
	}

	public void init(Word word)
	{
		strEn = word.getEnText();
		strCh = word.getChText();
		strIpa = word.getWordIpa();
		nExamplePNG = word.getExamplePNG();
		// Example images are listed only when the word marks them as PNG (value 1) and has an
		// example list; otherwise InitImageUI adds nothing.
		if (nExamplePNG == EXAMPLE_IS_PNG && word.getWordExampleList() != null)
		{
			hasExamplePNG = true;
			for (int i = 0; i < word.getWordExampleList().size(); i++)
			{
				examplepngsrclist.add(word.getWordExampleList().get(i).getImageFile());
			}
		}
		initUI();
	}

	public void initUI()
	{
		// The English row is always added first; the IPA and explanation rows follow only when
		// their text is non-empty, so those view fields can stay null.
		InitEn();
		if (strIpa != null && strIpa.length() > 0)
		{
			InitYinbiao();
		}
		if (strCh != null && strCh.length() > 0)
		{
			InitExplain();
		}
		InitImageUI();
		// The card starts inactive, so the current-item sign is hidden until setActive(true).
		setActive(false);
	}

	private View MycardInflate(int Layoutid)
	{
		LayoutInflater inflater = (LayoutInflater) m_con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(Layoutid, null);
	}
	private boolean InitEn()
	{
		m_EnView = (RelativeLayout)MycardInflate(R.layout.activity_exercise_wordsreading_card_word);
		m_Scorecontainer = (RelativeLayout)m_EnView.findViewById(R.id.card_word_score_container);

		m_EnTxtView = (TextView)m_EnView.findViewById(R.id.card_word_txt);
		m_EnTxtView.setText(strEn);
		m_EnTxtView.setTypeface(typeFaceArial);

		m_ScoreTxtView = (TextView)m_EnView.findViewById(R.id.card_word_score);
		m_ScoreTxtView.setTypeface(typeFaceImpact);

		m_EnView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(m_con,
						m_nEnHeight)));

		m_CurSign = (ImageView)m_EnView.findViewById(R.id.card_word_curent_sign);

		// Text may use the screen width minus 112 dp, and starts at 54 dp before shrinking to fit.
		int nEnTxtsize = EngetTxtSize(strEn,54, (m_nScreenWidth - DensityUtil.dip2px(m_con, 112)));
		m_EnTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nEnTxtsize);

		addView(m_EnView);
		return true;
	}

	private boolean InitYinbiao()
	{
		m_YibiaoView = (RelativeLayout) MycardInflate(R.layout.activity_exercise_wordsreading_card_yinbiao);
		m_YibiaoTxtView = (TextView) m_YibiaoView
				.findViewById(R.id.card_yinbiao_txt);
		String ipa = getIpaString(strIpa);
		m_YibiaoTxtView.setText(ipa);
		m_YibiaoTxtView.setTypeface(typeFaceYinbiao);
		m_YibiaoView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(m_con,
						m_nYinbiaoHeight)));
		int nyinbiaoTxtsize = YinbiaogetTxtSize(ipa,24,  (m_nScreenWidth - DensityUtil.dip2px(m_con, 112)));
		m_YibiaoTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nyinbiaoTxtsize);
		addView(m_YibiaoView);
		return true;
	}

	private boolean InitExplain()
	{
		m_ExplainView = (LinearLayout)MycardInflate(R.layout.activity_exercise_wordsreading_card_explain);

		m_ExplainTxtView = (TextView)m_ExplainView.findViewById(R.id.card_explain_txt);
		m_ExplainTxtView.setText(strCh);
		m_ExplainTxtView.setTypeface(typeFaceWryh);
		
		addView(m_ExplainView);
		return true;
	}

	private String getIpaString(String str)
	{
		// Groups are separated by '|' and codes inside a group by ','. For "1,2|3", the groups
		// [1,2] and [3] are each passed to m_Ipa.convertString, joined with a comma and wrapped as
		// "|A,B|".
		String[] strarr = str.split("\\|");
		String strReturn = "|";

		for (int i = 0; i < strarr.length; i++)
		{
			strReturn += m_Ipa.convertString(getIntfromString(strarr[i]));
			if (i < strarr.length - 1)
			{
				strReturn += ",";
			}
		}
		strReturn += "|";
		return strReturn;
	}

	private long[] getIntfromString(String str)
	{
		String[] strarr = str.split(",");
		long[] table_ids = new long[strarr.length];
		for (int i = 0; i < strarr.length; i++)
		{
			if (strarr[i].equals("|"))
			{
				table_ids[i] = 0;
			} else
			{
				// A piece that is not an integer makes Integer.parseInt throw
				// NumberFormatException, and nothing here catches it.
				table_ids[i] = getUnsignedIntt(Integer.parseInt(strarr[i]));
			}
		}

		return table_ids;
	}

	public long getUnsignedIntt(int data)
	{
		// Reads the int's bits as unsigned, so -1 becomes 4294967295.
		return data & 0xffffffffL;
	}

	/**
	 * setActive:选择当前的图标显示与否，如果在当前活动卡片中为true，否则为false。 <br/>
	 * @param isactive
	 */
	@Override
	public void setActive(boolean isactive)
	{
		if (isactive)
		{
			m_CurSign.setVisibility(View.VISIBLE);
		} else
		{
			// INVISIBLE rather than GONE keeps the sign's space, so the word text does not shift
			// when the active card changes.
			m_CurSign.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void cleanup()
	{

	}

	/**
     * 设置当前卡片的文字高亮颜色
     * @param isCurrent
     */
	@Override
	public void setCurrent(boolean isCurrent)
	{
		if (isCurrent)
		{
			m_EnTxtView.setTextColor(Color.parseColor("#00a0ff"));
			// The IPA row is optional, so its text view may be null.
			if (m_YibiaoTxtView != null)
				m_YibiaoTxtView.setTextColor(Color.parseColor("#00a0ff"));
		} else
		{
			m_EnTxtView.setTextColor(Color.parseColor("#d8d8d8"));
			if (m_YibiaoTxtView != null)
				m_YibiaoTxtView.setTextColor(Color.parseColor("#d8d8d8"));
		}
	}

	@Override
	public void setScore(int score)
	{
		// A score of -1 hides the badge. Any other value is shown, using the first colour from 60
		// upward and the second below: 60 gets the first, 59 the second.
		if (score != -1)
		{
			m_nScore = score;
			m_Scorecontainer.setVisibility(View.VISIBLE);
			if (score >= 60)
			{
				m_ScoreTxtView.setTextColor(Color.parseColor("#00a0ff"));
			} else
			{
				m_ScoreTxtView.setTextColor(Color.parseColor("#ff0000"));
			}
			m_ScoreTxtView.setText(Integer.toString(score));
		} else
		{
			m_Scorecontainer.setVisibility(View.INVISIBLE);
		}
	}
 
	/**
	 * 设置文本字体大小，如果文本过长则自适应显示 <br/>
	 * @param str
	 * @param nMaxdp
	 * @param nWidth
	 * @return
	 */
	private int EngetTxtSize(String str, int nMaxdp, int nWidth)
	{
		// Tries sizes from nMaxdp down by 1 dp and returns the first whose measured width fits
		// nWidth. If even 1 dp is too wide, the loop ends at 0 and 0 is returned. Each try resizes
		// the view itself, so the caller sets the returned size again afterwards.
		int i = nMaxdp;
		for (; i > 0; i--)
		{
			m_EnTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i);
			Paint pt = m_EnTxtView.getPaint();
			int nTxtwidth = (int) (pt.measureText(str));

			if (nTxtwidth <= nWidth)
			{
				break;
			}
		}

		return i;
	}
	
	
	private int YinbiaogetTxtSize(String str, int nMaxdp, int nWidth)
	{
		// Same downward search as EngetTxtSize, measured with the IPA view's paint.
		int i = nMaxdp;
		for (; i > 0; i--)
		{
			m_YibiaoTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i);
			Paint pt = m_YibiaoTxtView.getPaint();
			int nTxtwidth = (int) (pt.measureText(str));

			if (nTxtwidth <= nWidth)
			{
				break;
			}
		}
		return i;
	}

	/**
	 * InitImageUI:加载图片到卡片中。<br/>
	 */

	public void InitImageUI()
	{
		if (hasExamplePNG)
		{
			for (int i = 0; i < examplepngsrclist.size(); i++)
			{
				InitImageUIOne(i);
			}
		}
	}
	
	private void InitImageUIOne(int id)
	{
		LayoutParams layoutParams;

		// Files that are null or absent are skipped silently, so a card can show fewer images than
		// its list holds.
		if (this.data.imageFileInfos[m_nImageBase+id].file != null && this.data.imageFileInfos[m_nImageBase+id].file.exists())
		{
			// First pass reads only the image bounds to pick a sample size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(this.data.imageFileInfos[m_nImageBase+id].file.getAbsolutePath(), options);
			// outWidth and outHeight of -1 mean the bounds could not be read, so no view is added
			// for this file.
			if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
	            return;
	        }
			int srcw = options.outWidth;
			int srch = options.outHeight;
			// The image fills the screen width minus 16 dp and keeps its aspect ratio. For an
			// 800x600 source and dstw 400, the scale is 0.5 and dsth is 300.
			final int dstw = m_nScreenWidth - DensityUtil.dip2px(m_con, 16);
	        float scaleWidth = (float) dstw / srcw;
	        int dsth = (int) (srch * scaleWidth);
	        
	        options.inSampleSize = sampleSize(srcw, dstw);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(this.data.imageFileInfos[m_nImageBase+id].file.getAbsolutePath(), options);
			
			ImageView image = new ImageView(m_con);

			layoutParams = new LayoutParams(dstw, dsth);
			layoutParams.gravity = Gravity.CENTER;
			image.setLayoutParams(layoutParams);
			image.setImageBitmap(bitmap);
			addView(image);
		}

	}
	
	/**
	 * Returns a power of two that halves width while it is still at least twice target, up to 10
	 * halvings. For width 2000 and target 400: 2000 gives 2, then 1000 gives 4, then 500 is below
	 * 800 and the loop stops, returning 4.
	 */
	private static int sampleSize(int width, int target) {
	    int result = 1;
	    int maxResult = 10;
	    for(int i=0;i<maxResult;i++) {
	        if(width < target*2) {
	            break;
	        }
	        width /= 2;
	        result *= 2;
	    }
	    return result;
	}
}
