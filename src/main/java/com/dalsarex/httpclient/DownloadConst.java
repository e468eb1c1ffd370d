/*
 * Collects the shared constants of the HTTP layer: Handler message codes, request parameter names
 * and status values for homework filters. DownloadClient uses the same key strings when it builds
 * its requests.
 */
package com.dalsarex.httpclient;

public class DownloadConst {

	/**
	 * Each message code is MESSAGE_BASE plus a distinct offset, so the codes run from 101 to 117.
	 * A new code needs an unused offset, or replies from two requests become indistinguishable.
	 */
	public static final int MESSAGE_BASE = 100;
	
	public static final int MESSAGE_GET_LOGIN = MESSAGE_BASE + 1; //101
	public static final int MESSAGE_GET_INFO_STUDENT = MESSAGE_BASE + 2;
	public static final int MESSAGE_GET_INFO_PARENT = MESSAGE_BASE + 3;
	public static final int MESSAGE_GET_HOMEWORKLIST_DONE = MESSAGE_BASE + 4;
	public static final int MESSAGE_GET_HOMEWORKLIST_READY = MESSAGE_BASE + 5;
	public static final int MESSAGE_GET_HOMEWORKLIST_END = MESSAGE_BASE + 6;
	public static final int MESSAGE_GET_HOMEWORK = MESSAGE_BASE + 7;
	public static final int MESSAGE_GET_HOMEWORK_CW_INFO = MESSAGE_BASE + 8;
	public static final int MESSAGE_GET_HOMEWORK_CW_ANSWER = MESSAGE_BASE + 9;
	public static final int MESSAGE_RESOURCE_DOWNLOAD_ACTION = MESSAGE_BASE + 10;
	public static final int MESSAGE_SAVE_OR_UPDATE_HW_CWSCORE = MESSAGE_BASE + 11;
	public static final int MESSAGE_UPLOAD_RECORD_FILE_ACTION = MESSAGE_BASE + 12;
	public static final int MESSAGE_INIT_HW_CWSCORE = MESSAGE_BASE + 13;
	public static final int MESSAGE_HOMEWORK_SUBMIT = MESSAGE_BASE + 14;
	public static final int MESSAGE_UPDATE_HW_CP_PERCENTAGE = MESSAGE_BASE + 15;
	public static final int MESSAGE_RESET_HOMEWORK = MESSAGE_BASE + 16;
	public static final int MESSAGE_LOGOUT = MESSAGE_BASE + 17;
		
	public static final String INFO_SESSIONID = "sessionID";
	public static final String KEY_HOMEWORK_COMPLETE_STATUS = "status";
	public static final String KEY_HOMEWORK_PAGENUM = "pageNum";
	public static final String KEY_HOMEWORK_NUM_PER_PAGE = "rp";
	public static final String KEY_HOMEWORK_STATUS = "hwStatus";
	public static final String KEY_HOMEWORK_ID = "hwid";
	
	public static final String ERROR_MD5 = "MD5 Init Error";
		
	/**
	 * These are filter values for a request, numbered from 1, where 1 selects all.
	 */
	public static final int STUDENT_COMPLETE_HWSTATUS_ALL = 1;
	public static final int STUDENT_COMPLETE_HWSTATUS_UNCOMPLETE = 2;
	public static final int STUDENT_COMPLETE_HWSTATUS_COMPLETE = 3;
	
	public static final int HOMEWORK_STATUS_ALL = 1;
	public static final int HOMEWORK_STATUS_PUBLISHING = 2;
	public static final int HOMEWORK_STATUS_END = 3;
		
	/**
	 * Status values in server replies follow a separate numbering starting at 0, so they cannot be
	 * compared directly with the request filters above.
	 */
	public static final int HOMEWORK_RETURN_STATUS_END = 0;
	public static final int HOMEWORK_RETURN_STATUS_PUBLISHING = 1;
	
	/**
	 * These are the parameter names of the login request.
	 */
	public static final String LOGIN_PARAM_USERID = "userid";
	public static final String LOGIN_PARAM_PASSWORD = "passwd";
	public static final String LOGIN_PARAM_APPID = "appId";
	
}
