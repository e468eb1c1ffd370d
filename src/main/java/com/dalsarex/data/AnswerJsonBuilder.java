/*
 * Builds the JSONObject of courseware fields shared by the answer types, taking the homework id
 * from the DataManager singleton instead of from the answer, and Answer3JsonBuilder adds its part
 * list on top.
 */
package com.dalsarex.data;

import com.renvetix.vHw.api.answer.BaseAnswer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答案JSON串创建。<br>
 */
public abstract class AnswerJsonBuilder {
	
	/**
	 * 从BaseAnswer对象创建出JSONObject对象。<br>
	 * 将课件基础信息转换为JSON对象。
	 * @param ba
	 * @return 返回创建的JSON对象。
	 * @throws JSONException
	 */
	static public JSONObject createBaseAnswerJsonObject(BaseAnswer ba) throws JSONException{
		JSONObject jo = new JSONObject();
		// This is -1 when DataManager has no current homework, since that is its initial value and
		// the value cleanup sets.
		jo.put("homeworkId", DataManager.getInstance().getHomeworkId());	// 添加作业ID
		jo.put("cwmgrtid", ba.getCwmgrtid());
		jo.put("cwType", ba.getCwType());
		jo.put("cwSubType", ba.getCwSubType());
		jo.put("resourceNo", ba.getResourceNo());
		jo.put("additionNo", ba.getAdditionNo());
		jo.put("refHwcwTid", ba.getRefHwcwTid());
		Integer cwScore = ba.getCwscore();
		// cwscore is written only when it is set and non-negative, so null or -1 leaves the key
		// out.
		if(cwScore != null && cwScore >= 0){
			jo.put("cwscore", cwScore);
		}
		return jo;
	}
	
}
