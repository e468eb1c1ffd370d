/*
 * Holds one homework's title, completion mark and end time, filled either through the setters or
 * by parseJson from a JSON object string.
 */
package com.dalsarex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentHomeworkInfo {
	private final String HW_TITLE="hwtitle";
	private final String HW_COMPLETEMARK="completeMark";
	private final String HW_ENDTIME="endTime";
	private String mHWtitle;
	private int mCompleteMark;
	private String mEndTime;
	
	public String getHWtitle() {
		return mHWtitle;
	}
	public void setHWtitle(String mHWtitle) {
		this.mHWtitle = mHWtitle;
	}
	public int getCompleteMark() {
		return mCompleteMark;
	}
	public void setCompleteMark(int mCompleteMark) {
		this.mCompleteMark = mCompleteMark;
	}
	public String getEndTime() {
		return mEndTime;
	}
	public void setEndTime(String mEndTime) {
		this.mEndTime = mEndTime;
	}
	
	public boolean parseJson(String jsonstr){
		boolean ret = false;
		if (jsonstr == null || jsonstr.length() == 0)
			return ret;
		try {
			JSONObject jsonObj = new JSONObject(jsonstr);
			setHWtitle(jsonObj.getString(HW_TITLE));
			// completeMark is read as a string and converted with Integer.parseInt. A non-numeric
			// value throws NumberFormatException, which the JSONException handler does not catch.
			// A missing key throws JSONException, and the method returns false with the earlier
			// fields already set.
			setCompleteMark(Integer.parseInt(jsonObj.getString(HW_COMPLETEMARK)));
			setEndTime(jsonObj.getString(HW_ENDTIME));
			ret = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
