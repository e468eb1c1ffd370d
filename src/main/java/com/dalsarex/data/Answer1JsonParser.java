/*
 * Parses a stored lesson answer, a phaseList of sentenceList arrays, into Answer1, Phase and
 * Sentence objects. createAnswer1FromJsonObject builds each phase through createPhase, which
 * builds each sentence through createSentence. Any JSONException from a missing required key
 * aborts the whole parse, is printed, and yields null.
 */
package com.dalsarex.data;

import com.renvetix.vHw.api.answer.answer1.Answer1;
import com.renvetix.vHw.api.answer.answer1.Phase;
import com.renvetix.vHw.api.answer.answer1.Sentence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课文题答案(answer1)JSON串解析。<br>
 */
public abstract class Answer1JsonParser {

	private static Sentence createSentence(JSONObject jo) throws JSONException{
		Sentence sentence = new Sentence();
		// sentenceId and score are required: a missing or non-integer value throws and fails the
		// whole answer.
		sentence.setSentenceId(jo.getInt("sentenceId"));
		sentence.setScore(jo.getInt("score"));
		// recordPath and roleId are optional and default to null and -1.
		sentence.setRecordPath(jo.optString("recordPath", null));
		sentence.setRoleId(jo.optInt("roleId", -1));
		return sentence;
	}

	private static Phase createPhase(JSONObject jo) throws JSONException{
		JSONArray ja = jo.getJSONArray("sentenceList");
		// An empty sentence list is allowed: the app stores it before the first sentence is done.
		List<Sentence> sentenceList = new ArrayList<Sentence>(ja.length());
		for(int i = 0; i < ja.length(); i++){
			sentenceList.add(createSentence(ja.getJSONObject(i)));
		}
		Phase phase = new Phase();
		phase.setSentenceList(sentenceList);
		return phase;
	}

	/**
	 * 从JSON对象中创建答案对象(Answer1)，不含课件基础信息。<br>
	 * @param studentAnswer
	 * @return 返回创建的答案对象，如果解析出错返回null
	 */
	public static Answer1 createAnswer1FromJsonObject(JSONObject studentAnswer){
		try {
			JSONArray ja = studentAnswer.getJSONArray("phaseList");
			List<Phase> phaseList = new ArrayList<Phase>(ja.length());
			for(int i = 0; i < ja.length(); i++){
				phaseList.add(createPhase(ja.getJSONObject(i)));
			}
			Answer1 a1 = new Answer1();
			a1.setPhaseList(phaseList);
			return a1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
