/*
 * Parses a login response JSON into state, message, role and session fields. The constants name
 * the state and role codes that callers compare getstate and getRole against; ParseJson stores the
 * numbers as given and does not check them against these codes.
 */
package com.dalsarex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStaus {
	/*登录状态*/
	public final static int LOGIN_SUCCEED 			= 1;	//登录成功
	public final static int LOGIN_PASSWORD_ERROR 	= 2;	//密码错误
	public final static int LOGIN_FORBID			= 3;	//帐号停用
	public final static int LOGIN_OTHER				= 4;	//其他错误
	
	/*角色*/
	public final static int LOGIN_ROLE_TEACHER		= 5;	//老师 
	public final static int LOGIN_ROLE_PARENT		= 6;	//家长
	public final static int LOGIN_ROLE_STUDENT		= 7;	//学生

	public final static String LOGIN_APPID			= "YOUR_APP_ID"; // APPID 

	private final String LOGIN_RET_STATUS = "state";
	private final String LOGIN_RET_MESSAGE = "message";
	private final String LOGIN_RET_ROLE = "userRole";
	private final String LOGIN_RET_SESSIONID = "sessionID";
	
	private int m_nstate;
	private int m_nRole;
	private String m_strmessage;
	private String m_strsession;
	
	public int getstate() {
		return m_nstate;
	}

	public void setstate(int state) {
		this.m_nstate = state;
	}
	
	public int getRole() {
		return m_nRole;
	}

	public void setRole(int nRole) {
		this.m_nRole = nRole;
	}

	public String getMessage() {
		return m_strmessage;
	}

	public void setMessage(String message) {
		this.m_strmessage = message;
	}
	
	public String getSession() {
		return m_strsession;
	}

	public void setSession(String session) {
		this.m_strsession = session;
	}
	
	/**
	 * Returns true only when state, message and userRole are all present with usable types. The
	 * fields are set in that order, so a failure partway keeps the earlier ones: a response with
	 * state but no message returns false while the new state stays stored.
	 */
	public boolean ParseJson(String json) {
		boolean ret = false;
          if((json == null)||(json.length() == 0)){
              return false;
  		}
          try {
              JSONObject jsonObject = new JSONObject(json);  
              setstate(jsonObject.getInt(LOGIN_RET_STATUS));
              setMessage(jsonObject.getString(LOGIN_RET_MESSAGE));
              setRole(jsonObject.getInt(LOGIN_RET_ROLE));

              // sessionID is optional; when it is absent or JSON null, the session from any
              // earlier parse is left unchanged.
              if(!jsonObject.isNull(LOGIN_RET_SESSIONID)){
            	  setSession(jsonObject.getString(LOGIN_RET_SESSIONID));
              }
              ret = true;
          } catch (JSONException e) {
               e.printStackTrace();
          }
        
		return ret;
	}
}
