/*
 * Converts a JSON object holding a "wordList" array into an Answer2, where each word object
 * becomes a Word with its id, scores, record path and status, plus a list of WordExampleF built
 * from its "wordExampleList" when that is present. Parsing runs top-down from
 * createAnswer2FromJsonObject through the list and item helpers. Only that public entry point
 * catches JSONException, so a missing or mistyped required field in any nested item makes the
 * whole result null.
 */
package com.dalsarex.data;

import com.renvetix.vHw.api.answer.answer2.Answer2;
import com.renvetix.vHw.api.answer.answer2.Word;
import com.renvetix.vHw.api.answer.answer2.WordExampleF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础题答案(answer2)JSON串解析。<br>
 */
public abstract class Answer2JsonParser {
	
	private static WordExampleF createWordExample(JSONObject jo) throws JSONException{
		WordExampleF wordExampleF = new WordExampleF();
		wordExampleF.setWordExampleId(jo.getInt("id"));
		wordExampleF.setScore(jo.getInt("score"));
		// An example's recordPath is optional: if it is absent or JSON null, the path is null and
		// no exception is thrown.
		wordExampleF.setRecordPath(jo.optString("recordPath", null));
		return wordExampleF;
	}
	
	private static List<WordExampleF> createWordExampleList(JSONArray ja) throws JSONException{
		int len = ja.length();
		if(len < 0){
			return null;
		}
		List<WordExampleF> wordExampleList = new ArrayList<WordExampleF>(len);
		for(int i = 0; i < len; i++){
			// Each array element must be a JSON object, because getJSONObject throws for any other
			// value.
			WordExampleF wordExampleF = createWordExample(ja.getJSONObject(i));
			if(wordExampleF == null){
				return null;
			}
			wordExampleList.add(wordExampleF);
		}
		return wordExampleList;
	}
	
	private static Word createWord(JSONObject jo) throws JSONException{
		Word word = new Word();
		word.setWordId(jo.getInt("id"));
		word.setResult(jo.getInt("result"));
		word.setScore(jo.getInt("score"));
		word.setTotalscore(jo.getInt("totalscore"));
		// Unlike an example, a word must carry recordPath, because getString throws if the key is
		// missing and that fails the whole parse.
		word.setRecordPath(jo.getString("recordPath"));
		word.setStatus(jo.getInt("status"));
		// isNull is true both when the key is absent and when its value is JSON null, so either
		// case leaves the example list unset.
		if(!jo.isNull("wordExampleList")){
			List<WordExampleF> wordExampleList = createWordExampleList(jo.getJSONArray("wordExampleList"));
			if(wordExampleList != null){
				word.setWordExampleList(wordExampleList);
			}
		}
		return word;
	}
	
	private static List<Word> createWordList(JSONArray ja) throws JSONException{
		int len = ja.length();
		if(len < 0){
			return null;
		}
		List<Word> wordList = new ArrayList<Word>(len);
		for(int i = 0; i < len; i++){
			Word word = createWord(ja.getJSONObject(i));
			if(word == null){
				return null;
			}
			wordList.add(word);
		}
		return wordList;
	}
	
	/**
	 * 从JSON对象中创建答案对象(Answer2)，不含课件基础信息。<br>
	 * @param jo
	 * @return 返回创建的答案对象，如果解析出错返回null
	 */
	public static Answer2 createAnswer2FromJsonObject(JSONObject jo){
		try {
			Answer2 aw2 = new Answer2();
			// An empty "wordList" array gives an Answer2 with an empty list, while a missing key
			// throws and ends in null below.
			List<Word> wordList = createWordList(jo.getJSONArray("wordList"));
			if(wordList == null){
				return null;
			}
			aw2.setWordList(wordList);
			return aw2;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
