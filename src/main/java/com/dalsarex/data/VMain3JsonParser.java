/*
 * Turns a JSON object into a VMain3 tree of parts, questions, answers and options. createVMain3
 * fills the base fields via VMainJsonParser.parseBaseVMain, then descends partList to questionList
 * to answerList and optionList, with one helper per level. Each helper returns null on an empty
 * array, and that null bubbles up until the whole result becomes null. Missing required keys throw
 * JSONException, which is caught only at the top and also mapped to null.
 */
package com.dalsarex.data;

import android.util.Log;

import com.renvetix.vHw.api.vmain.vmain3.Answer;
import com.renvetix.vHw.api.vmain.vmain3.Option;
import com.renvetix.vHw.api.vmain.vmain3.Part;
import com.renvetix.vHw.api.vmain.vmain3.Question;
import com.renvetix.vHw.api.vmain.vmain3.VMain3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VMain3JsonParser {
	
	private static Answer createAnswer(JSONObject jo) throws JSONException {
		Answer answer = new Answer();
		
		answer.setAnswerId(jo.getInt("answerId"));
		answer.setAnswerText(jo.getString("answerText"));
		
		return answer;
	}
	
	/**
	 * All list builders share this shape: an empty array gives null, not an empty list, so it is
	 * reported the same way as a failed element.
	 */
	private static List<Answer> createAnswerList(JSONArray ja) throws JSONException {
		int len = ja.length();
		if (len > 0) {
			List<Answer> answerList = new ArrayList<Answer>(len);
			for (int i = 0; i < len; i++) {
				Answer answer = createAnswer(ja.getJSONObject(i));
				if (answer == null) {
					return null;
				}
				answerList.add(answer);
			}
			
			return answerList;
		}
		
		return null;
	}
	
	/**
	 * Only optionId is required. image and optionContent are set only when their keys are present
	 * and not JSON null; otherwise their setters are not called.
	 */
	private static Option createOption(JSONObject jo) throws JSONException {
		Option option = new Option();
		
		option.setOptionId(jo.getInt("optionId"));
		if (!jo.isNull("image")) {
			option.setImage(jo.getBoolean("image"));
		}
		if (!jo.isNull("optionContent")) {
			option.setOptionContent(jo.getString("optionContent"));
		}
		
		return option;
	}
	
	private static List<Option> createOptionList(JSONArray ja) throws JSONException {
		int len = ja.length();
		if (len > 0) {
			List<Option> optionList = new ArrayList<Option>(len);
			for (int i = 0; i < len; i++) {
				Option option = createOption(ja.getJSONObject(i));
				if (option == null) {
					return null;
				}
				optionList.add(option);
			}
			
			return optionList;
		}
		
		return null;
	}
	
	/**
	 * questionId, questionType and answer are required; questionNum, image and questionCotent are
	 * optional.
	 */
	private static Question createQuestion(JSONObject jo) throws JSONException {
		Question question = new Question();
		
		question.setQuestionId(jo.getInt("questionId"));
		question.setQuestionType(jo.getInt("questionType"));
		if (!jo.isNull("questionNum")) {
			question.setQuestionNum(jo.getString("questionNum"));
		}
		if (!jo.isNull("image")) {
			question.setImage(jo.getBoolean("image"));
		}
		if (!jo.isNull("questionCotent")) {
			question.setQuestionCotent(jo.getString("questionCotent"));
		}
		question.setAnswer(jo.getString("answer"));
		
		// A missing key leaves the list null. A present key with an empty array instead makes the
		// whole question null and, through the callers, the whole VMain3.
		if (jo.has("answerList")) {	// 可选
			List<Answer> answerList = createAnswerList(jo.getJSONArray("answerList"));
			if (answerList == null) {
				return null;
			}
			question.setAnswerList(answerList);
		} else {
			question.setAnswerList(null);
		}
		
		if (jo.has("optionList")) {	// 可选
			List<Option> optionList =  createOptionList(jo.getJSONArray("optionList"));
			if (optionList == null) {
				return null;
			}
			question.setOptionList(optionList);
		} else {
			question.setOptionList(null);
		}
		
		return question;
	}

	private static List<Question> createQuestionList(JSONArray ja) throws JSONException {
		int len = ja.length();
		if (len > 0) {
			List<Question> questionList = new ArrayList<Question>(len);
			for (int i = 0; i < len; i++) {
				Question question = createQuestion(ja.getJSONObject(i));
				if (question == null) {
					return null;
				}
				questionList.add(question);
			}
			
			return questionList;
		}
		
		return null;
	}
	
	private static Part createPart(JSONObject jo) throws JSONException {
		Part part = new Part();
		
		part.setPartId(jo.getInt("partId"));
		// optString with a null fallback lets these four fields stay null when their keys are
		// absent, instead of throwing.
		part.setPartTitle(jo.optString("partTitle", null));
		part.setPartImage(jo.optString("partImage", null));
		part.setPartContext(jo.optString("partContext", null));
		part.setSoundFile(jo.optString("soundFile", null));
		// hasSound is set true only when soundFile is present and not JSON null; otherwise its
		// setter is not called.
		if (!jo.isNull("soundFile")) {
			part.setHasSound(true);
		}
		
		// Unlike the other part fields, questionList is required and must be non-empty.
		List<Question> questionList = createQuestionList(jo.getJSONArray("questionList"));
		if (questionList == null) {
			return null;
		}
		part.setQuestionList(questionList);
		
		return part;
	}
	
	private static List<Part> createPartList(JSONArray ja) throws JSONException {
		int len = ja.length();
		if (len > 0) {
			List<Part> partList = new ArrayList<Part>(len);
			for (int i = 0; i < len; i++) {
				Part part = createPart(ja.getJSONObject(i));
				if (part == null) {
					return null;
				}
				partList.add(part);
			}
			
			return partList;
		}
		
		return null;
	}
	
	public static VMain3 createVMain3(JSONObject vMain) {
		VMain3 vm3;
		try {
			vm3 = new VMain3();
			Log.e("VMain3",vMain.toString());
			// 基本配置信息
			if (!VMainJsonParser.parseBaseVMain(vm3, vMain)) {
				return null;
			}

			// 解析partList
			List<Part> partList = createPartList(vMain.getJSONArray("partList"));
			if (partList == null) {
				return null;
			}
			vm3.setPartList(partList);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return vm3;
	}

}
