/*
 * Rebuilds an Answer3 from a "studentAnswer" JSON object. Its "partList" becomes parts, each
 * part's required "questionList" becomes questions, and each question's optional "answerList"
 * becomes answers. Every list helper returns null for an empty array, and every item helper
 * returns null when its child list is null, so one empty array anywhere makes
 * createAnswer3FromJsonObject return null. A missing required key throws JSONException, which that
 * entry point also turns into null.
 */
package com.dalsarex.data;

import android.util.Log;

import com.renvetix.vHw.api.answer.answer3.Answer;
import com.renvetix.vHw.api.answer.answer3.Answer3;
import com.renvetix.vHw.api.answer.answer3.Part;
import com.renvetix.vHw.api.answer.answer3.Question;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客观题答案(answer3)JSON串解析。<br>
 */
public abstract class Answer3JsonParser {
	
	private static Answer createAnswer(JSONObject jo) throws JSONException{
		Answer a = new Answer();
		a.setAnswerId(jo.getInt("answerId"));
		a.setAnswerText(jo.getString("answerText"));
		// result is read as a double and narrowed to float, so both integer and fractional JSON
		// numbers are accepted.
		a.setResult((float)jo.getDouble("result"));
		return a;
	}
	
	private static List<Answer> createAnswerList(JSONArray ja) throws JSONException{
		int len = ja.length();
		// An empty array counts as failure; for example, "answerList": [] makes createQuestion,
		// and so the whole answer, return null.
		if(len <= 0){
			return null;
		}
		List<Answer> answerList = new ArrayList<Answer>(len);
		for(int i = 0; i < len; i++){
			Answer a = createAnswer(ja.getJSONObject(i));
			if(a == null){
				return null;
			}
			answerList.add(a);
		}
		return answerList;
	}
	
	private static Question createQuestion(JSONObject jo) throws JSONException{
		Question q = new Question();
		q.setQuestionId(jo.getInt("questionId"));
		// questionType may be absent or JSON null, in which case the setter is skipped and the
		// Question keeps its default.
		if(!jo.isNull("questionType")){
			q.setQuestionType(jo.getInt("questionType"));
		}
		q.setAnswer(jo.optString("answer", null));
		q.setResult((float)jo.getDouble("result"));
		// has is true even for a JSON null value, and getJSONArray then throws, so "answerList":
		// null fails the parse while an absent key is accepted.
		if(jo.has("answerList")){
			List<Answer> answerList = createAnswerList(jo.getJSONArray("answerList"));
			if(answerList == null){
				return null;
			}
			q.setAnswerList(answerList);
		}
		return q;
	}
	
	private static List<Question> createQuestionList(JSONArray ja) throws JSONException{
		int len = ja.length();
		if(len <= 0){
			return null;
		}
		List<Question> questionList = new ArrayList<Question>(len);
		for(int i = 0; i < len; i++){
			Question q = createQuestion(ja.getJSONObject(i));
			if(q == null){
				return null;
			}
			questionList.add(q);
		}
		return questionList;
	}
	
	private static Part createPart(JSONObject jo) throws JSONException{
		Part p = new Part();
		p.setPartId(jo.getInt("partId"));
		List<Question> questionList = createQuestionList(jo.getJSONArray("questionList"));
		if(questionList == null){
			return null;
		}
		p.setQuestionList(questionList);
		return p;
	}
	
	private static List<Part> createPartList(JSONArray ja) throws JSONException{
		int len = ja.length();
		if(len <= 0){
			return null;
		}
		List<Part> partList = new ArrayList<Part>(len);
		for(int i = 0; i < len; i++){
			Part p = createPart(ja.getJSONObject(i));
			if(p == null){
				return null;
			}
			partList.add(p);
		}
		return partList;
	}
	
	/**
	 * 从JSON对象中创建答案对象(Answer3)，不含课件基础信息。<br>
	 * @param jo
	 * @return 返回创建的答案对象，出错返回null
	 */
	public static Answer3 createAnswer3FromJsonObject(JSONObject jo){
		try {
			Answer3 a3 = new Answer3();
			// Writes the full input JSON to the Android log at error level on every call.
			Log.e("Answer3", jo.toString());
			List<Part> partList = createPartList(jo.getJSONArray("partList"));
			if(partList == null){
				return null;
			}
			a3.setPartList(partList);
			return a3;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
