/*
 * Saves and loads the login user name and password in the private SharedPreferences file
 * login_archive. M_USERNAME and M_USERPASSWORD serve both as the map keys callers use and as the
 * stored preference keys.
 */
package com.dalsarex.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LoginArchives {
	/*保存用于登录账号*/
	private Context m_con = null;
	private static final String M_ARCHIVE_NAME = "login_archive";
	public static final String M_USERNAME = "USER_NAME"; 
	public static final String M_USERPASSWORD = "USER_PASSWORD";
	
	public LoginArchives(Context context){
		this.m_con = context;
	}
	
	public Map<String,String> getArchives(){
		SharedPreferences sp = this.m_con.getSharedPreferences(M_ARCHIVE_NAME, Context.MODE_PRIVATE); 
		Map<String,String> params = new HashMap<String,String>();
		
		// Keys that were never saved come back as null values, so the returned map always holds
		// both keys.
		params.put(M_USERNAME, sp.getString(M_USERNAME, null));
		params.put(M_USERPASSWORD, sp.getString(M_USERPASSWORD, null));
		return params;
	}
	
	public void SetArchives(Map<String,String> params){
		SharedPreferences sp = this.m_con.getSharedPreferences(M_ARCHIVE_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = sp.edit();
		 // Each putString is committed on its own, which makes two synchronous writes; a null
		 // value in the map removes that key.
		 editor.putString(M_USERNAME, params.get(M_USERNAME)).commit();
		 editor.putString(M_USERPASSWORD, params.get(M_USERPASSWORD)).commit();
	}
}
