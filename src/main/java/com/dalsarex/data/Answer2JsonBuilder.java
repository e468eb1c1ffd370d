/*
 * Serializes a word-exercise answer into JSON: it starts from the base answer object built by
 * AnswerJsonBuilder, then appends a wordList in which each word carries its own fields and, when
 * present, its examples.
 */
package com.dalsarex.data;

import com.renvetix.vHw.api.answer.answer2.Answer2;
import com.renvetix.vHw.api.answer.answer2.Word;
import com.renvetix.vHw.api.answer.answer2.WordExampleF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the answer2 JSON string with the same key names that Answer2JsonParser reads back.
 */
public abstract class Answer2JsonBuilder {

	private static JSONObject createWordExampleJsonObject(WordExampleF wef) throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("id", wef.getWordExampleId());
		jo.put("score", wef.getScore());
		// org.json's put with a null value drops the key, so null fields such as a missing
		// recordPath are absent from the output.
		jo.put("recordPath", wef.getRecordPath());
		return jo;
	}

	private static JSONObject createWordJsonObject(Word word) throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("id", word.getWordId());
		jo.put("result", word.getResult());
		jo.put("score", word.getScore());
		jo.put("totalscore", word.getTotalscore());
		jo.put("recordPath", word.getRecordPath());
		jo.put("status", word.getStatus());
		// The wordExampleList key is left out entirely when the word has no example list, rather
		// than written as an empty array.
		if(word.getWordExampleList() != null){
			JSONArray ja = new JSONArray();
			for(WordExampleF wef : word.getWordExampleList()){
				ja.put(createWordExampleJsonObject(wef));
			}
			jo.put("wordExampleList", ja);
		}
		return jo;
	}

	/**
	 * 从答案对象创建答案JSON串(标准JSON数据格式)，包括基础数据。<br>
	 * @param a2
	 * @return 返回答案JSON串，出错返回null
	 */
	public static String createAnswer2JsonString(Answer2 a2){
		// A missing word list yields null before any JSON is built; a JSONException also yields
		// null.
		if(a2.getWordList() == null){
			return null;
		}
		try {
			JSONObject jo = AnswerJsonBuilder.createBaseAnswerJsonObject(a2);
			JSONArray ja = new JSONArray();
			for(Word word : a2.getWordList()){
				ja.put(createWordJsonObject(word));
			}
			jo.put("wordList", ja);
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
