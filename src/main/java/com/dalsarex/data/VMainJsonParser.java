/*
 * Fills the fields shared by every course type, and picks the type-specific parser for a JSON
 * string by which list key the root object holds.
 */
package com.dalsarex.data;

import com.renvetix.vHw.api.vmain.BaseVMain;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VMainJsonParser {
	
	// 基本配置信息
	public static boolean parseBaseVMain(BaseVMain bvm, JSONObject vMain) {
		try {
			bvm.setVersion(vMain.getString("version"));
			bvm.setCwType(vMain.getInt("cwType"));
			bvm.setCwSubType(vMain.getString("cwSubType"));
			// difficulty and dimension default to -1; any other missing key makes this return
			// false.
			bvm.setDifficulty(vMain.optInt("difficulty", -1));
			bvm.setDimension(vMain.optInt("dimension", -1));
			// 还原被转义的斜杠
			bvm.setCwPathUrl(vMain.getString("cwPathUrl").replace("\\/", "/"));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	public static BaseVMain createVMainFromJsonString(String jsonString) {
		BaseVMain vMain = null;
		if(jsonString==null||jsonString.length()==0)
			return vMain;
		
		try {
			JSONObject jo = new JSONObject(jsonString);
			// Keys are tried in this order, so the first match wins. A null or empty string,
			// malformed JSON, or a root with none of these keys gives null.
			if (jo.has("phaseList")) {
				vMain = VMain1JsonParser.createVMain1(jo);
			} else if (jo.has("wordList")) {
				vMain = VMain2JsonParser.createVMain2(jo);
			} else if (jo.has("partList")) {
				vMain = VMain3JsonParser.createVMain3(jo);
			} else if (jo.has("itemList")) {
				vMain = VMain4JsonParser.createVMain4(jo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return vMain;
	}
}
