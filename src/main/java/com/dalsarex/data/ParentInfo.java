/*
 * Holds a parent account's profile strings and fills them with ParseJson from a JSON object whose
 * key names are kept in the private constants. Each field is stored through its setter, and the
 * getters return the last values set.
 */
package com.dalsarex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentInfo {
	private final String USER_IMAGE_URL = "userImageUrl";
	private final String USER_NAME = "userName";
	private final String USER_ID = "userId";
	private final String USER_PHONE = "userPhone";
	private final String USER_EMAIL = "userEmail";
	/**
	 * The last-login value is read from the updateTime key.
	 */
	private final String USER_LAST_LOGIN = "updateTime";
	
	private String m_userimageurl;
	private String m_username;
	private String m_userId;
	private String m_phone;
	private String m_email;
	private String m_lastlogin;
	
	public String getUserImageUrl() {
		return m_userimageurl;
	}

	public void setUserImageUrl(String userimageurl) {
		this.m_userimageurl = userimageurl;
	}

	public String getUserName() {
		return m_username;
	}

	public void setUserName(String username) {
		this.m_username = username;
	}

	public String getUserId() {
		return m_userId;
	}

	public void setUserId(String userid) {
		this.m_userId = userid;
	}

	public String getPhone() {
		return m_phone;
	}

	public void setPhone(String phone) {
		this.m_phone = phone;
	}

	public String getEmail() {
		return m_email;
	}

	public void setEmail(String email) {
		this.m_email = email;
	}

	public String getLastLogin() {
		return m_lastlogin;
	}

	public void setLastLogin(String lastlogin) {
		this.m_lastlogin = lastlogin;
	}

	/**
	 * All six keys are required: a missing one makes getString throw, the exception is printed,
	 * and false is returned. Fields set before the failing key keep their new values, so a
	 * response without userEmail still updates the image URL, name, id and phone, but leaves email
	 * and last login as they were.
	 */
	public boolean ParseJson(String json) {
		boolean ret = false;
          if((json == null)||(json.length() == 0)){
              return false;
  		}
          try {
              JSONObject jsonObject = new JSONObject(json);  
              setUserImageUrl(jsonObject.getString(USER_IMAGE_URL));
              setUserName(jsonObject.getString(USER_NAME));
              setUserId(jsonObject.getString(USER_ID));
              setPhone(jsonObject.getString(USER_PHONE));
              setEmail(jsonObject.getString(USER_EMAIL));
              setLastLogin(jsonObject.getString(USER_LAST_LOGIN));
              ret = true;
          } catch (JSONException e) {
               e.printStackTrace();
          }
        
		return ret;
	}
}
