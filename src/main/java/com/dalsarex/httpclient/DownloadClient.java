/*
 * Builds the request parameters for each server call of the student homework app and hands them to
 * the asynchronous helpers of DownloadHttp, together with an endpoint URL, the caller's Handler
 * and a message code. setApiServerUrl must run first: it turns every endpoint path into an
 * absolute URL, and until then the fields hold bare paths. Most calls go through async_get_base.
 * The resource download uses async_get_stream instead, and the recording upload uses
 * async_post_file with the file attached. Every method is void, so results can only be told apart
 * by the message code passed with the Handler.
 */
package com.dalsarex.httpclient;

import android.os.Handler;

import com.dalsarex.Utils.MD5;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.LoginStaus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadClient extends DownloadHttp
{
	public static final String BROAD_LOGIN_TRY_FALSE = "com.dalsarex.httpclient.broadcast_login_false";

	/**
	 * Holds the server address once setApiServerUrl has run. Being non-null also records that the
	 * endpoint fields below are already prefixed, which blocks a second prefixing.
	 */
	private static String server_head = null;
	
	/**
	 * These are paths relative to the server and are not final, because setApiServerUrl rewrites
	 * each one in place into an absolute URL.
	 */
	protected static String server_login = "/api/common/login.action";
	protected static String server_logout = "/api/common/logout.action";
	protected static String server_studentinfo = "/api/s/infoCenter.action";
	protected static String server_parentinfo = "/api/s/parentInfo.action";
	protected static String server_gethomeworklist = "/api/homework/getHomeworkList.action";
	protected static String server_gethomework = "/api/homework/getHomework.action";
	protected static String server_getHomeworkCwInfo = "/api/homework/getHomeworkCwInfo.action";
	protected static String server_getHomeworkCwAnswer = "/api/homework/getHomeworkCwAnswer.action";
	protected static String server_resourceDownloadAction = "/api/resource/download/resourceDownloadAction.action";
	protected static String server_saveOrUpdateHwCwScore = "/api/s/saveOrUpdateHwCwScore.action";
	protected static String server_uploadRecordFileAction = "/api/resource/upload/uploadRecordFileAction.action";
	protected static String server_initHwCwScore = "/api/s/initHwCwScore.action";		
	protected static String server_homeworkSubmit = "/api/homework/homeworkSubmit.action";
	protected static String server_updateHwCpPercentage = "/api/homework/updateHwCpPercentage.action";
	protected static String server_resetHomework = "/api/homework/resetHomework.action";
	
	/**
	 * Prefixes every endpoint exactly once. For example, with url U, server_login changes from
	 * /api/common/login.action to U/api/common/login.action. A later call with a different url is
	 * ignored because server_head is no longer null, so this method cannot switch servers at
	 * runtime.
	 */
	public static void setApiServerUrl(String url)
	{
		if(server_head == null)
		{
		server_head = url;
		server_login = url + server_login;
		server_logout = url + server_logout;
		server_studentinfo = url + server_studentinfo;
		server_parentinfo = url + server_parentinfo;
		server_gethomeworklist = url + server_gethomeworklist;
		server_gethomework = url + server_gethomework;
		server_getHomeworkCwInfo = url + server_getHomeworkCwInfo;
		server_getHomeworkCwAnswer = url + server_getHomeworkCwAnswer;
		server_resourceDownloadAction = url + server_resourceDownloadAction;
		server_saveOrUpdateHwCwScore = url + server_saveOrUpdateHwCwScore;
		server_uploadRecordFileAction = url + server_uploadRecordFileAction;
		server_initHwCwScore = url + server_initHwCwScore;		
		server_homeworkSubmit = url + server_homeworkSubmit;
		server_updateHwCpPercentage = url + server_updateHwCpPercentage;
		server_resetHomework = url + server_resetHomework;
		}
	}
	
	public static void getloginstatus(String userid, String passwd, Handler handler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put(LOGIN_PARAM_USERID, userid);
		// Only the MD5 hash of the password goes into the request, never the plain text, alongside
		// the user id and the app id from LoginStaus.
		String md5Str = MD5.Md5(passwd);
		params.put(LOGIN_PARAM_PASSWORD, md5Str);
		params.put(LOGIN_PARAM_APPID, LoginStaus.LOGIN_APPID);
		async_get_base(server_login, params, handler, MESSAGE_GET_LOGIN);
	}
	
	public static void logout(Handler handler)
	{
		// The map stays empty, so this request carries no fields of its own.
		Map<String, String> params = new HashMap<String, String>();
		async_get_base(server_logout, params, handler, MESSAGE_LOGOUT);
	}
	
	public static void getstudentinfo(Handler handler)
	{
		Map<String, String> params = new HashMap<String, String>();
		async_get_base(server_studentinfo, params, handler, MESSAGE_GET_INFO_STUDENT);
	}
	
	public static void getparentinfo(String sessionid, Handler handler)
	{
		Map<String, String> params = new HashMap<String, String>();
		// Unlike the student info call, this one passes the session id explicitly under the key
		// sessionID.
		params.put(INFO_SESSIONID, sessionid);
		async_get_base(server_parentinfo, params, handler, MESSAGE_GET_INFO_PARENT);
	}

	/**
	 * The caller supplies the message code here, instead of the fixed code every other method
	 * uses. The four numbers are sent as decimal strings: pageNum 2, rp 10, hwStatus 1 and status
	 * 2 become pageNum=2, rp=10, hwStatus=1 and status=2.
	 */
	public static void gethomeworklist(int pageNum,int rp,int hwStatus,int status,
											Handler handler,int messageWhat)
	{
		Map<String, String> params = new HashMap<String, String>();
	
		params.put(KEY_HOMEWORK_PAGENUM, String.valueOf(pageNum));
		params.put(KEY_HOMEWORK_NUM_PER_PAGE, String.valueOf(rp));
		params.put(KEY_HOMEWORK_STATUS, String.valueOf(hwStatus));
		params.put(KEY_HOMEWORK_COMPLETE_STATUS, String.valueOf(status));
	
		async_get_base(server_gethomeworklist, params, handler, messageWhat);
	}
	
	public static void gethomework(int hwid, Handler handler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_HOMEWORK_ID, String.valueOf(hwid));
		async_get_base(server_gethomework, params, handler, MESSAGE_GET_HOMEWORK);
	}
	
	/**
	 * A null value is sent as an empty string, so the key is always present in the map.
	 */
	private static void putOptStringParam(Map<String, String> params, String key, String value)
	{
		params.put(key, value != null ? value : "");
	}
	public static void getHomeworkCwInfo(int cwmgrtid, String resourceNo, String additionNo, int subTypeid, Handler handler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("cwmgrtid", String.valueOf(cwmgrtid));
		params.put("resourceNo", resourceNo);
		// additionNo may be null and is then sent empty; resourceNo is put as given.
		putOptStringParam(params, "additionNo", additionNo);
		params.put("subTypeid", String.valueOf(subTypeid));
		
		async_get_base(server_getHomeworkCwInfo, params, handler, MESSAGE_GET_HOMEWORK_CW_INFO);
	}
	public static void getHomeworkCwAnswer(int cwScoreId, int cwmgrtid, String resourceNo, String additionNo, int subTypeid, 
			int showAnswer, Handler handler)
	{
		Map<String, String> params = new HashMap<String, String>();
		// The homework id is read from the DataManager singleton rather than taken as a parameter,
		// so the current homework must already be set there when this is called.
		int homeworkId = DataManager.getInstance().getHomeworkId();
		params.put("hwid", String.valueOf(homeworkId));

		params.put("cwScoreId", String.valueOf(cwScoreId));
		params.put("cwmgrtid", String.valueOf(cwmgrtid));
		putOptStringParam(params, "resourceNo", resourceNo);
		putOptStringParam(params, "additionNo", additionNo);
		params.put("subTypeid", String.valueOf(subTypeid));
		params.put("showAnswer", String.valueOf(showAnswer));
		
		async_get_base(server_getHomeworkCwAnswer, params, handler, MESSAGE_GET_HOMEWORK_CW_ANSWER);
	}

	/**
	 * This goes through async_get_stream rather than async_get_base, and the fileName argument is
	 * sent under the key filePath.
	 */
	public static void resourceDownloadAction(int downType, String fileName, Handler handler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("downType", String.valueOf(downType));
		params.put("filePath", fileName);
		async_get_stream(server_resourceDownloadAction, params, handler, MESSAGE_RESOURCE_DOWNLOAD_ACTION);
	}
	
	public static void saveOrUpdateHwCwScore(int cwScoreId, int totalTime, int type, int subTypeid, String cwScorejson, Handler handler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("cwScoreId", String.valueOf(cwScoreId));
		params.put("totalTime", String.valueOf(totalTime));
		params.put("type", String.valueOf(type));
		params.put("subTypeid", String.valueOf(subTypeid));
		// cwScorejson must already be a serialized string; this method neither builds nor checks
		// it.
		params.put("cwScorejson", cwScorejson);

		async_get_base(server_saveOrUpdateHwCwScore, params, handler, MESSAGE_SAVE_OR_UPDATE_HW_CWSCORE);
	}
	
	public static void uploadRecordFileAction(int cwScoreId, int hwId, int cwmgrtid, File fileUpload, String fileName, int subTypeid, 
												String cwScoreJson, Handler handler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("cwScoreId", String.valueOf(cwScoreId));
		params.put("hwId", String.valueOf(hwId));
		params.put("cwmgrtid", String.valueOf(cwmgrtid));
		params.put("fileName", fileName);
		params.put("subTypeid", String.valueOf(subTypeid));
		params.put("cwScoreJson", cwScoreJson);
		
		// This is the only call that posts a file. The File goes to async_post_file separately
		// from the text fields, while its name travels as the fileName field.
		async_post_file(server_uploadRecordFileAction, params, fileUpload, handler, MESSAGE_UPLOAD_RECORD_FILE_ACTION);
	}
	
	public static void initHwCwScore(int hwid, int cwmgrtid, int subTypeid, int refHwcwTid, Handler handler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("hwid", String.valueOf(hwid));
		params.put("cwmgrtid", String.valueOf(cwmgrtid));
		params.put("subTypeid", String.valueOf(subTypeid));
		params.put("refHwcwTid", String.valueOf(refHwcwTid));
		async_get_base(server_initHwCwScore, params, handler, MESSAGE_INIT_HW_CWSCORE);
	}
	public static void homeworkSubmit(int hwId, Handler handler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("hwId", String.valueOf(hwId));
		async_get_base(server_homeworkSubmit, params, handler, MESSAGE_HOMEWORK_SUBMIT);
	}

	public static void updateHwCpPercentage(int hwId, String percentage, Handler handler)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("hwId", String.valueOf(hwId));
		// percentage is a string and is sent unchanged.
		params.put("percentage", percentage);
		async_get_base(server_updateHwCpPercentage, params, handler, MESSAGE_UPDATE_HW_CP_PERCENTAGE);
	}
	public static void resetHomework(int hwid, Handler handler)
	{
		Map<String, String> params = new HashMap<String, String>();
		// This sends the id under KEY_HOMEWORK_ID (hwid), like gethomework, whereas homeworkSubmit
		// and updateHwCpPercentage send it as hwId.
		params.put(KEY_HOMEWORK_ID, String.valueOf(hwid));
		async_get_base(server_resetHomework, params, handler, MESSAGE_RESET_HOMEWORK);
	}
}
