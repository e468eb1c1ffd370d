/*
 * Builds a VMain2 from a JSON object. The shared base fields go through
 * VMainJsonParser.parseBaseVMain, then the "wordList" array becomes Word objects, each carrying
 * its own list of WordExampleF entries. A missing required key throws JSONException, which
 * createVMain2 catches and turns into null, and an empty wordList also yields null, so the result
 * is either complete or null.
 */
package com.dalsarex.data;

import com.renvetix.vHw.api.vmain.vmain2.VMain2;
import com.renvetix.vHw.api.vmain.vmain2.Word;
import com.renvetix.vHw.api.vmain.vmain2.WordExampleF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VMain2JsonParser {
	
	/**
	 * Returns null instead of throwing, so a caller only has to check for null. Base fields are
	 * set on vm2 before the word list is read, but a later failure discards the partly filled
	 * object.
	 */
	public static VMain2 createVMain2(JSONObject vMain) {
		VMain2 vm2;
		try {
			vm2 = new VMain2();
			
			// 基本配置信息
			if (!VMainJsonParser.parseBaseVMain(vm2, vMain)) {
				return null;
			}
			
			// 解析wordList
			List<Word> wordList = createWordList(vMain.getJSONArray("wordList"));
			if (wordList == null) {
				return null;
			}
			vm2.setWordList(wordList);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return vm2;
	}

	/**
	 * All word fields here are required, so any absent key throws. Only the example list may come
	 * back null, and then its setter is simply skipped.
	 */
	private static Word createWord(JSONObject jo) throws JSONException {
		Word word = new Word();
		
		word.setWordId(jo.getInt("id"));
		word.setSoundFile(jo.getString("soundFile"));
		word.setNetFile( jo.getString("netFile"));
		word.setEnText(jo.getString("enText"));
		word.setChText( jo.getString("chText"));
		word.setWordIpa(jo.getString("wordIpa"));
		word.setExamplePNG(  jo.getInt("examplePNG"));
		
		List<WordExampleF> wordexampleflist=createWordExampleFList(jo.getJSONArray("wordExampleList"));
        if(wordexampleflist!=null){
        	word.setWordExampleList(wordexampleflist);
        }
		return word;
	}
	
	private static List<Word> createWordList(JSONArray ja) throws JSONException {
		int len = ja.length();
		if (len > 0) {
			List<Word> wordList = new ArrayList<Word>(len);
			for (int i = 0; i < len; i++) {
				Word word = createWord(ja.getJSONObject(i));
				if (word == null) {
					return null;
				}
				wordList.add(word);
			}
			
			return wordList;
		}
		
		return null;
	}
	
	
	
	 /**
	  * An empty array returns null, which createWord treats as a word without examples rather than
	  * as an error.
	  */
	 private static List<WordExampleF> createWordExampleFList(JSONArray ja) throws JSONException {
	    	int len=ja.length();
	    	if(len>0){
	    		List<WordExampleF> WordexampleFList=new ArrayList<WordExampleF>(len);
	    		for(int i=0;i<len;i++){
	    			WordExampleF wordexamplef=createWordexampleF(ja.getJSONObject(i));
	    			if(wordexamplef==null){
	    				return null;
	    			}
	    			WordexampleFList.add(wordexamplef);
	    		}
	    		return WordexampleFList;
	    	}
	    	return null;
	 }
	 
	 private static WordExampleF createWordexampleF(JSONObject jo) throws JSONException {
	    	WordExampleF wordexamplef=new WordExampleF();
	    	wordexamplef.setWordExampleId(jo.getInt("id"));
	    	if(!jo.isNull("imageFile"))
	    		wordexamplef.setImageFile(jo.getString("imageFile"));
	    	if(!jo.isNull("soundFile"))
	    		wordexamplef.setSoundFile(jo.getString("soundFile"));
	    	if(!jo.isNull("netFile"))
	    		wordexamplef.setNetFile(jo.getString("netFile"));
	    	if(!jo.isNull("enText"))
	    		wordexamplef.setEnText(jo.getString("enText"));
	    	if(!jo.isNull("chText"))
	    		wordexamplef.setChText(jo.getString("chText"));
	    	return wordexamplef;
	    }
	
}
