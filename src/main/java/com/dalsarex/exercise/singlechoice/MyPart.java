/*
 * Builds the card view for one Part, taken from data.partlist at index m_id. The card holds a
 * background image on every card except index 0, a title row or a blank fill, one Mypart_Question
 * per question and a bottom fill. After the first layout it adds up the real child heights into
 * m_nHeight and broadcasts BROADCAST_UPDATE_MEASURE with its id, so a listener can lay the cards
 * out from getCardHeight. setexpand and Update refresh the title sign and every question view, and
 * cleanup tears down the questions and their options.
 */
package com.dalsarex.exercise.singlechoice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvetix.vHw.api.vmain.vmain3.Part;
import com.renvetix.vHw.api.vmain.vmain3.Question;
import com.dalsarex.R;
import com.dalsarex.Utils.AppAssets;
import com.dalsarex.Utils.BitmapUtil;
import com.dalsarex.Utils.DensityUtil;
import com.dalsarex.Utils.UI;

import java.util.ArrayList;
import java.util.List;

public class MyPart extends BaseCard {
	private LinearLayout m_cardfront;
	public ImageView IV_img;
	public ImageView IV_img_mask;
	public ImageView IV_Sign;
	public TextView TV_txt;
	public RelativeLayout ViewPartTitle;
	private String TAG = MyPart.class.getSimpleName();
	public List<Question> questionlist;
	public Part part;
	private List<Mypart_Question> ViewQuestionlist = new ArrayList<Mypart_Question>();
	private boolean m_isMeasured = false;

	/**
	 * Sizes in dp: the blank title fill height, then the sign width and right padding, which
	 * together give nImageWidth = 55 + 24 = 79 dp reserved beside the title content.
	 */
	private int nPartTitleFill = 86;
	private int nSignWidth = 55;
	private int nRightFill = 24;

	private int nImageWidth = nSignWidth + nRightFill;

	/**
	 * Title text metrics in dp: the height of one line, the extra spacing between lines, the
	 * minimum title height and the bottom fill height.
	 */
	private int ntxtlineheight = 16;

	private int nlineSpacingExtra = 7;

	private int nConHeight = 46;

	private int npatfill = 44;

	private boolean m_bIsActive;
	private int m_nScreenWidth;
	private Context con;
	private ImageView mcardbk;
	private ExerciseData data;
	private MyPart thiscard;
	public View.OnClickListener m_listener;
	/**
	 * Action of the broadcast sent once the card's height is known; the card id travels in the
	 * "_id" extra.
	 */
	public static final String BROADCAST_UPDATE_MEASURE = "com.dalsarex.exercise.wordsreading.updatemesure";
	public String strtxt;

	public MyPart(Context context) {
		super(context);
	}

	/**
	 * data and m_nScreenWidth must be set before init, because init reads both while building the
	 * views.
	 */
	public MyPart(Context context, int id, int nScreenWidth, ExerciseData _data) {
		super(context);
		this.con = context;
		m_id = id;
		data = _data;

		m_nScreenWidth = nScreenWidth;
		thiscard = this;
		init();
	}

	private boolean init() {
		Log.e(TAG, "card init");
		initFront();

		initPartTitle();
		initPart();
		this.addView(m_cardfront);
		Update();

		// addOnGlobalLayoutListener
		ViewTreeObserver vto2 = getViewTreeObserver();
		// The listener removes itself on its first call, so doMeasure runs once. doMeasure adds to
		// m_nHeight, so a second run would count every part twice.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				thiscard.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);

				doMeasure();
				m_isMeasured = true;
				BroadcastUpdate();
			}
		});
		return true;
	}

	@Override
	public int getCardHeight() {
		return m_nHeight;

	}

	@Override
	public int getId() {
		return m_id;
	}

	/**
	 * Height = title row height (or the dip2px value of nPartTitleFill when there is no title) +
	 * each question view's laid-out height + the dip2px value of npatfill; the background image is
	 * not counted.
	 */
	public void doMeasure() {
		if (part.getPartTitle() != null && part.getPartTitle().length() != 0) {
			m_nHeight += ViewPartTitle.getHeight();

		} else {
			m_nHeight += DensityUtil.dip2px(con, nPartTitleFill);
		}
		for (Mypart_Question questionview : ViewQuestionlist) {
			m_nHeight += questionview.getHeight();
		}
		m_nHeight += DensityUtil.dip2px(con, npatfill);

		Log.e(TAG, " m_id = " + m_id + "   m_nHeight = " + m_nHeight
				+ "thiscard = " + thiscard);
	}

	public void BroadcastUpdate() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_UPDATE_MEASURE);
		intent.putExtra("_id", m_id);
		con.sendBroadcast(intent);
	}

	public boolean isMeasured() {
		return m_isMeasured;
	}

	/**
	 * Card 0 gets no background image; data.partlist must hold index m_id, and part is set here
	 * because initPartTitle and initPart read it.
	 */
	public void initFront() {
		if (m_id != 0) {
			mcardbk = new ImageView(con);
			mcardbk.setBackgroundResource(R.drawable.word_card_bg);
			this.addView(mcardbk);
		}

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		m_cardfront = new LinearLayout(con);
		m_cardfront.setLayoutParams(param);
		m_cardfront.setOrientation(LinearLayout.VERTICAL);
		part = data.partlist.get(m_id);
	}

	/**
	 * IV_Sign is found only when a title exists, so UpdateSign does nothing on cards without a
	 * title.
	 */
	public void initPartTitle() {
		if (part.getPartTitle() != null && part.getPartTitle().length() != 0) {
			ViewPartTitle = (RelativeLayout) UI.inflateView(con,
					R.layout.activity_exercise_choicebase_part_title);

			IV_Sign = (ImageView) ViewPartTitle
					.findViewById(R.id.choice_parttitle_sign);
			if (part.getisImage()) {
				IV_img = (ImageView) ViewPartTitle
						.findViewById(R.id.choice_parttitle_img);

				// Title image width is the screen width less the 79 dp reserved for the sign and
				// padding.
				int dstWid = m_nScreenWidth
						- DensityUtil.dip2px(con, nImageWidth);

				Bitmap finalbitmap = BitmapUtil.getMaskImg(
						data.imageFileInfos[part.getImageResid()].file, con,
						R.drawable.round_conner_cover, dstWid);
				IV_img.setImageBitmap(finalbitmap);
			} else {
				TV_txt = (TextView) ViewPartTitle
						.findViewById(R.id.choice_parttitle_txt);
				strtxt = part.getPartTitle();
				// Chooses the font from the first byte of the default-charset encoding, where a
				// leading "A" (byte 65) takes the second font; empty titles never reach here
				// because of the length check above.
				if ((strtxt.getBytes()[0] & 0xFF) > 128) {
					// 是汉字
					TV_txt.setTypeface(AppAssets.getInstance().getTypeface(
							"msyh"));
				} else {
					TV_txt.setTypeface(AppAssets.getInstance().getTypeface(
							"Helvetica Neue Regular"));
				}

				Rect bounds = new Rect();
				TextPaint paint = TV_txt.getPaint();
				paint.getTextBounds(strtxt, 0, strtxt.length(), bounds);
				bounds.height();
				float width1 = bounds.width();

				// Estimates the line count as the text's pixel width over the available width,
				// rounded up. Example: 2 lines give 2×16 + 1×7 = 39 dp, below 46, so the 46 dp
				// minimum is used, while 3 lines give 62 dp.
				float nLine = width1
						/ (m_nScreenWidth - DensityUtil.dip2px(con,
								nImageWidth));
				int line = (int) Math.ceil(nLine);

				int height1 = line * ntxtlineheight + (line - 1)
						* nlineSpacingExtra;

				if (nConHeight > height1)
					TV_txt.setHeight(DensityUtil.dip2px(con, nConHeight));
				else
					TV_txt.setHeight(DensityUtil.dip2px(con, height1));

				TV_txt.setText(strtxt);
			}
			m_cardfront.addView(ViewPartTitle);
		} else {
			View fill = new ImageView(con);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(con, nPartTitleFill));
			fill.setLayoutParams(param);
			m_cardfront.addView(fill);
		}

	}

	/**
	 * Each question view receives the card id and its question index; m_listener is passed as it
	 * stands when the constructor runs.
	 */
	public void initPart() {
		questionlist = part.getQuestionList();
		for (int i = 0; i < questionlist.size(); i++) {
			Mypart_Question ViewQuestion = new Mypart_Question(con, data, m_id,
					i, m_listener, m_nScreenWidth);
			ViewQuestionlist.add(ViewQuestion);
			m_cardfront.addView(ViewQuestion);
		}

		// This fill goes on the card itself, not on m_cardfront. doMeasure counts it separately.
		View fill = new ImageView(con);
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(con, npatfill));
		fill.setLayoutParams(param1);
		this.addView(fill);

	}

	@Override
	public void setexpand(boolean isActive) {
		m_bIsActive = isActive;
		Update();
	}

	@Override
	public void Update() {
		// 更新小图标
		UpdateSign();
		for (Mypart_Question viewquestion : ViewQuestionlist) {
			viewquestion.Update();
		}

	}

	private void UpdateSign() {
		if (IV_Sign != null) {
			if (m_bIsActive) {

				// The active sign shows only when the card is expanded and data.nState is STATE_NOSUBMIT.
				if (data.nState == ExerciseData.STATE_NOSUBMIT) {
					IV_Sign.setImageResource(R.drawable.title_active_sign);
				} else {
					IV_Sign.setImageResource(R.drawable.title_normal_sign);
				}
			} else {
				IV_Sign.setImageResource(R.drawable.title_normal_sign);
			}
		}
	}

	/**
	 * Cleans each question and then each option in that question's Viewoptionlist.
	 */
	@Override
	public void cleanup() {

		for (Mypart_Question viewquestion : ViewQuestionlist) {
			viewquestion.cleanup();
			for (Mypart_Option viewoption : viewquestion.Viewoptionlist) {
				viewoption.cleanup();
			}
		}
	}

}
