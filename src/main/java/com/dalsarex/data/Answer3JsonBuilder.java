/*
 * Serializes an Answer3 to a JSON string that holds the base courseware fields from
 * AnswerJsonBuilder and a "partList" array. Each part holds its "questionList", and each question
 * may hold an "answerList". The builders nest part, question and answer, and each returns null
 * instead of throwing when its input list is null or empty or holds a null element. That null
 * climbs through every level, so the public method gives null for the whole answer and never emits
 * a partial document; a JSONException is caught only at the top and also gives null.
 */
package com.dalsarex.data;

import com.renvetix.vHw.api.answer.answer3.Answer;
import com.renvetix.vHw.api.answer.answer3.Answer3;
import com.renvetix.vHw.api.answer.answer3.Part;
import com.renvetix.vHw.api.answer.answer3.Question;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Answer3JsonBuilder {
	
	private static JSONObject createAnswerJsonObject(Answer a) throws JSONException{
		JSONObject jo = new JSONObject();
		// These key names must match the ones Answer3JsonParser reads back (answerId, answerText,
		// result), or a round-tripped answer fails to parse.
		jo.put("answerId", a.getAnswerId());
		jo.put("answerText", a.getAnswerText());
		jo.put("result", a.getResult());
		return jo;
	}
	
	private static JSONArray createAnswerJsonArray(List<Answer> answerList) throws JSONException{
		// The only caller checks for emptiness first, so a null from here in practice means a null
		// element was found.
		if(answerList == null || answerList.size() <= 0){
			return null;
		}
		JSONArray ja = new JSONArray();
		for(int i = 0, len = answerList.size(); i < len; i++){
			Answer a = answerList.get(i);
			if(a == null){
				return null;
			}
			JSONObject jo = createAnswerJsonObject(a);
			if(jo == null){
				return null;
			}
			ja.put(jo);
		}
		return ja;
	}
	
	private static JSONObject createQuestionJsonObject(Question q) throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("questionId", q.getQuestionId());
		jo.put("questionType", q.getQuestionType());
		jo.put("answer", q.getAnswer());
		jo.put("result", q.getResult());
		List<Answer> answerList = q.getAnswerList();
		// A question without answers simply leaves out "answerList", and the parser reads that key
		// only when it is present, so the omission round-trips.
		if(answerList != null && answerList.size() > 0){
			JSONArray ja = createAnswerJsonArray(answerList);
			if(ja == null){
				return null;
			}
			jo.put("answerList", ja);
		}
		return jo;
	}
	
	private static JSONArray createQuestionListJsonArray(List<Question> questionList) throws JSONException{
		// Here an empty list matters: a part with no questions makes createPartJsonObject return
		// null, which aborts the whole answer.
		if(questionList == null || questionList.size() <= 0){
			return null;
		}
		JSONArray ja = new JSONArray();
		for(int i = 0, len = questionList.size(); i < len; i++){
			Question q = questionList.get(i);
			if(q == null){
				return null;
			}
			JSONObject jo = createQuestionJsonObject(q);
			if(jo == null){
				return null;
			}
			ja.put(jo);
		}
		return ja;
	}
	
	private static JSONObject createPartJsonObject(Part part) throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("partId", part.getPartId());
		JSONArray ja = createQuestionListJsonArray(part.getQuestionList());
		// For example, a part with questionList [] gives null here, createPartListJsonArray then
		// gives null, and createAnswer3JsonString returns null.
		if(ja == null){
			return null;
		}
		jo.put("questionList", ja);
		return jo;
	}
	
	private static JSONArray createPartListJsonArray(List<Part> partList) throws JSONException{
		if(partList == null || partList.size() <= 0){
			return null;
		}
		JSONArray ja = new JSONArray();
		for(int i = 0, len = partList.size(); i < len; i++){
			Part p = partList.get(i);
			if(p == null){
				return null;
			}
			JSONObject jo = createPartJsonObject(p);
			if(jo == null){
				return null;
			}
			ja.put(jo);
		}
		return ja;
	}
	
	/**
	 * 从答案对象创建答案JSON串(标准JSON数据格式)，包括基础数据。<br>
	 * @param a3
	 * @return 返回答案JSON串，出错返回null
	 */
	public static String createAnswer3JsonString(Answer3 a3){
		try {
			// The base object also carries the current homework id from the DataManager singleton,
			// so that state has to be set before building.
			JSONObject jo = AnswerJsonBuilder.createBaseAnswerJsonObject(a3);
			if(jo != null){
				JSONArray ja = createPartListJsonArray(a3.getPartList());
				// With no parts, the method returns null instead of a JSON string that lacks
				// "partList".
				if(ja != null){
					jo.put("partList", ja);
					return jo.toString();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
