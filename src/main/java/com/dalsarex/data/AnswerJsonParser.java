/*
 * Parses a full answer JSON string by reading its "studentAnswer" object and picking a parser by
 * which list key it holds, checked in the order phaseList, wordList, partList, itemList. It also
 * extracts a score record id from a JSON string that holds a "cwScoreId" field.
 */
package com.dalsarex.data;

import com.renvetix.vHw.api.answer.BaseAnswer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答案JSON串解析。<br>
 * 根据studentAnswer中包含的列表选择具体的解析。
 */
public abstract class AnswerJsonParser {
	
	/**
	 * 空答案异常类。<br>
	 * 当studentAnswer中不含任何已知列表时抛出异常。
	 */
	public static class EmptyAnswerException extends Exception{
		private static final long serialVersionUID = 4885305700119478732L;
	}
	
	/**
	 * 从答案JSON串创建答案对象。<br>
	 * 根据studentAnswer中包含的列表解析对应答案。
	 * @param as 要解析的答案JSON串
	 * @return 答案对象，解析失败返回null
	 * @throws EmptyAnswerException 空答案异常
	 */
	static public BaseAnswer createAnswerFromJsonString(String as) throws EmptyAnswerException{
		if(as != null && as.length() > 0){
			try {
				JSONObject jo = new JSONObject(as);
				// A missing "studentAnswer" key throws; the exception is logged and the method
				// returns null instead of raising EmptyAnswerException.
				JSONObject sa = jo.getJSONObject("studentAnswer");
				// Order matters: an object with several list keys is handled by the first branch
				// that matches.
				if(sa.has("phaseList")){
					return Answer1JsonParser.createAnswer1FromJsonObject(sa);
				}else if(sa.has("wordList")){
					return Answer2JsonParser.createAnswer2FromJsonObject(sa);
				}else if(sa.has("partList")){
					return Answer3JsonParser.createAnswer3FromJsonObject(sa);
				}else if(sa.has("itemList")){
					// itemList 不解析，返回null
				}else{
					// Only an object with none of the four keys counts as empty, because itemList
					// is recognized but yields null.
					throw new EmptyAnswerException();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;		
	}
	
	static public int parseInitHwCwScoreResult(String jsonString){
		if(jsonString != null && jsonString.length() > 0){
			try {
				JSONObject jSon = new JSONObject(jsonString);
				return jSon.getInt("cwScoreId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// -1 stands for empty input, unparsable JSON or a missing "cwScoreId".
		return -1;
	}

}
