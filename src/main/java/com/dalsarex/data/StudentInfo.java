/*
 * Holds a student's profile and card details and fills them from a JSON object string in
 * ParseJson, which returns true only when every required key was read. The keys fall into two
 * groups. Image URL, expiryDate, phone, email and updateTime are optional and are read only when
 * present and non-null. All the other keys are required.
 */
package com.dalsarex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentInfo {
	/**
	 * Possible userCardTypeid values. ParseJson stores the number as received and does not check
	 * it against these.
	 */
	public static final int CARDTYPE_NORMAL =1;
	public static final int CARDTYPE_GOLD = 2;
	/**
	 * JSON key names read by ParseJson: expiryDate feeds the card date, imagePath the level image
	 * URL, and updateTime the last-login value.
	 */
	private final String USER_IMAGE_URL="userImageUrl";
	private final String USER_NAME="userName";
	private final String USER_ID="userId";
	private final String USER_CARDTYPE="userCardTypeid";
	private final String USER_EXPIRY_DATE="expiryDate";
	private final String USER_SCHOOL_NAME="schoolName";
	private final String USER_CLASS_NAME="className";
	private final String USER_MEDAL_CURRENT = "medalCurrent";
	private final String USER_LEVEL_NAME="levelName";
	private final String USER_LEVEL_IMAGE_PATH="imagePath";
	private final String USER_PHONE = "userPhone";
	private final String USER_EMAIL = "userEmail";
	private final String USER_LAST_LOGIN = "updateTime";
	
	private String m_userimageurl;
	public String getUserImageUrl() {
		return m_userimageurl;
	}

	public void setUserImageUrl(String userimageurl) {
		this.m_userimageurl = userimageurl;
	}

	private String m_username;
	public String getUserName() {
		return m_username;
	}

	public void setUserName(String username) {
		this.m_username = username;
	}

	private String m_userId;
	public String getUserId() {
		return m_userId;
	}

	public void setUserId(String userid) {
		this.m_userId = userid;
	}

	private int m_nCardType;
	public int getCardType() {
		return m_nCardType;
	}

	public void setCardType(int cardtype) {
		this.m_nCardType = cardtype;
	}
	
	/**
	 * Holds the expiryDate string as received; it is left unchanged, which is null on a fresh
	 * object, when that key is absent or null.
	 */
	private String m_nCardDate;
	public String getCardDate() {
		return m_nCardDate;
	}

	public void setCardDate(String date) {
		this.m_nCardDate = date;
	}
	
	private String m_schoolname;
	public String getSchoolName() {
		return m_schoolname;
	}

	public void setSchoolName(String schoolname) {
		this.m_schoolname = schoolname;
	}
	
	private String m_classname;
	public String getClassName() {
		return m_classname;
	}

	public void setClassName(String classname) {
		this.m_classname = classname;
	}
	
	private int m_nMedalCnt;
	public int getMedalCnt() {
		return m_nMedalCnt;
	}

	public void setMedalCnt(int medalcnt) {
		this.m_nMedalCnt = medalcnt;
	}
	
	private String m_levelname;
	public String getLevelName() {
		return m_levelname;
	}

	public void setLevelName(String levelname) {
		this.m_levelname = levelname;
	}

	private String m_levelImageurl;
	public String getLevelImageUrl() {
		return m_levelImageurl;
	}

	public void setLevelImageUrl(String levelimageurl) {
		this.m_levelImageurl = levelimageurl;
	}

	private String m_phone;
	public String getPhone() {
		return m_phone;
	}

	public void setPhone(String phone) {
		this.m_phone = phone;
	}
	
	private String m_email;
	public String getEmail() {
		return m_email;
	}

	public void setEmail(String email) {
		this.m_email = email;
	}
	
	private String m_lastlogin;
	public String getLastLogin() {
		return m_lastlogin;
	}

	public void setLastLogin(String lastlogin) {
		this.m_lastlogin = lastlogin;
	}
	
	public boolean ParseJson(String json){
		boolean ret = false;
		// Null or empty input returns false without touching any field.
		if (json == null || json.length() == 0)
			return ret;
		try {
			JSONObject jsonObj = new JSONObject(json);
			// isNull is true both for a missing key and for a JSON null, so either case leaves the
			// field unchanged instead of failing the parse.
			if(!jsonObj.isNull(USER_IMAGE_URL)){
				setUserImageUrl(jsonObj.getString(USER_IMAGE_URL));
			}
			// A missing required key makes getString or getInt throw JSONException, so the method
			// returns false. Fields set before that point keep their new values: for example, a
			// missing schoolName still leaves name, id and card type updated.
			setUserName(jsonObj.getString(USER_NAME));
			setUserId(jsonObj.getString(USER_ID));
			// getInt accepts a number or a numeric string and throws JSONException otherwise.
			setCardType(jsonObj.getInt(USER_CARDTYPE));
			if(!jsonObj.isNull(USER_EXPIRY_DATE)){
				setCardDate(jsonObj.getString(USER_EXPIRY_DATE));
			}
			setSchoolName(jsonObj.getString(USER_SCHOOL_NAME));
			setClassName(jsonObj.getString(USER_CLASS_NAME));
			setMedalCnt(jsonObj.getInt(USER_MEDAL_CURRENT));
			setLevelName(jsonObj.getString(USER_LEVEL_NAME));
			setLevelImageUrl(jsonObj.getString(USER_LEVEL_IMAGE_PATH));
			if(!jsonObj.isNull(USER_PHONE)){
				setPhone(jsonObj.getString(USER_PHONE));
			}
			if(!jsonObj.isNull(USER_EMAIL)){
				setEmail(jsonObj.getString(USER_EMAIL));
			}
			if(!jsonObj.isNull(USER_LAST_LOGIN)){
				setLastLogin(jsonObj.getString(USER_LAST_LOGIN));
			}
			// Reached only after every required key was read.
			ret = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
