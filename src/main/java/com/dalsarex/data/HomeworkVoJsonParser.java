/*
 * Turns a JSON homework string into a HomeworkVo together with its CourseItemVo list.
 * createHomeworkVoFromJsonString reads the top-level keys, then passes each element of the cwItems
 * array to createCourseItemVoFromJson. Any failure gives null rather than a partly filled object:
 * a null or empty string, a missing required key, a value of the wrong type, or an empty item
 * array.
 */
package com.dalsarex.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HomeworkVoJsonParser {
	
	private static CourseItemVo createCourseItemVoFromJson(JSONObject jo) throws JSONException {
		CourseItemVo ci = new CourseItemVo();
		ci.setPackid(jo.getInt("packid"));
		ci.setPackName(jo.getString("packName"));
		ci.setCwMgrTid(jo.getInt("cwMgrTid"));
		ci.setCwName(jo.getString("cwName"));
		ci.setCwTypeid(jo.getInt("cwTypeid"));
		ci.setCwTypename(jo.getString("cwTypename"));
		ci.setCwsubTypeid(jo.getInt("cwsubTypeid"));
		ci.setCwsubTypename(jo.getString("cwsubTypename"));
		// Only cwScoreId, cwScore and cwSecond are optional here, each defaulting to -1, which
		// HomeworkVoHelper reads as not yet scored. Every other key is read with a get call, so
		// one missing key throws JSONException and the whole homework becomes null.
		ci.setCwScoreId(jo.optInt("cwScoreId", -1)); 
		ci.setCwScore(jo.optInt("cwScore", -1));
		ci.setCwSecond(jo.optInt("cwSecond", -1));
		ci.setRefHwcwTid(jo.getInt("refHwcwTid"));
		ci.setResourceNo(jo.getString("resourceNo"));
		ci.setAdditionNo(jo.getString("additionNo"));
		ci.setItemCount(jo.getInt("itemCount"));
		ci.setStandardScore(jo.getInt("standardScore"));
        ci.setStandardTimes(jo.getInt("standardTimes"));
        ci.setStandardMaxtimes(jo.getInt("standardMaxtimes"));
		ci.setIsauth(jo.getInt("isauth"));
		
		return ci;
	}
	
	public static HomeworkVo createHomeworkVoFromJsonString(String json) {
		if (json == null || json.length() == 0) {
			return null;
		}

		try {
			JSONObject jo = new JSONObject(json);
			HomeworkVo hw = new HomeworkVo();
			hw.setHwtitle(jo.getString("hwtitle"));
			hw.setHwTotalScore(jo.getInt("hwTotalScore"));
			hw.setHwTotalSecond(jo.getInt("hwTotalSecond"));
			hw.setCompleteMark(jo.getInt("completeMark"));
			hw.setScoreOrder(jo.getInt("scoreOrder"));
			// medalSys, medalReward, teacherComment and teacherCommentStatus may be absent and
			// fall back to 0 or an empty string; every other top-level key is required.
			hw.setMedalSys(jo.optInt("medalSys", 0));
			hw.setMedalReward(jo.optInt("medalReward", 0));
			hw.setSubmitTime(jo.getString("submitTime"));
			hw.setCreateTime(jo.getString("createTime"));
			hw.setEndTime(jo.getString("endTime"));
			hw.setStatusMark(jo.getInt("statusMark"));
			hw.setShowAnTime(jo.getInt("showAnTime"));
			hw.setShowCwName(jo.getInt("showCwName"));
			hw.setVoiceUpload(jo.getInt("voiceUpload"));
			hw.setPublisherId(jo.getInt("publisherId"));
			hw.setPublisherName(jo.getString("publisherName"));
			hw.setTeacherComment(jo.optString("teacherComment", ""));
			hw.setTeacherCommentStatus(jo.optInt("teacherCommentStatus", 0));
			
			JSONArray ja = jo.getJSONArray("cwItems");
			int len = ja.length();
			if (len > 0) {
				List<CourseItemVo> list = new ArrayList<CourseItemVo>(len);
				for (int i = 0; i < len; ++i) {
					JSONObject tv = ja.getJSONObject(i);
					CourseItemVo ci = createCourseItemVoFromJson(tv);
					if (ci == null) {
						return null;
					}
					list.add(ci);
				}
				hw.setCwItems(list);
			} else {
				// An empty item array rejects the whole homework: for "cwItems":[] len is 0 and
				// the method returns null even though the JSON parsed.
				hw = null;
			}
			
			return hw;

		} catch (JSONException e) {
			// The error is printed and swallowed, so callers see only null.
			e.printStackTrace();
			return null;
		}
	}
}
