/*
 * Parses a logout response such as {"state":200} into a LogoutInfo, returning null for null input
 * or JSON that cannot be read.
 */
package com.dalsarex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutInfo {
	public final static int STATE_OK = 200;			// 成功
	
	
	Integer state;
	// {"state":200}
    String  message = "";

    public int getState() { return state; }
	public String getMessage() { return message; }
	
	public static LogoutInfo parse(String src){
		if (src == null) return null;
        
        LogoutInfo ret = new LogoutInfo();
        
        try {
            JSONObject jo = new JSONObject(src);
            ret.state = jo.getInt("state");
            // message is optional and defaults to the empty string, while a missing state makes
            // the whole parse return null.
            ret.message = jo.optString("message", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return ret;
    }
    
}
