/*
 * Holds one page of homework results: paging counters plus a list of StudentHomeworkDataInfo
 * items. parseJson reads the "data" array and hands each element to
 * StudentHomeworkDataInfo.parseJsonObj, appending the result to the list. It then reads the four
 * counters as strings and converts them to int.
 */
package com.dalsarex.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentHomeworkPageInfo {
	private final String PAGEINFO_DATA="data";
	private final String PAGEINFO_MAXPAGE="maxPage";
	private final String PAGEINFO_PAGENUM="pageNum";
	private final String PAGEINFO_RP="rp";
	private final String PAGEINFO_TOTALSIZE="totalSize";
	private int mMaxPage;
	private int mPageNum;
	private int mRP;
	/**
	 * Starts empty and is only appended to by parseJson, so parsing into the same instance twice
	 * keeps the items of both pages.
	 */
	private List<StudentHomeworkDataInfo> mDataInfoList = new ArrayList();
	private int mTotalSize;
	
	public int getMaxPage() {
		return mMaxPage;
	}
	public void setMaxPage(int mMaxPage) {
		this.mMaxPage = mMaxPage;
	}
	public int getPageNum() {
		return mPageNum;
	}
	public void setPageNum(int mPageNum) {
		this.mPageNum = mPageNum;
	}
	public int getRP() {
		return mRP;
	}
	public void setRP(int mRP) {
		this.mRP = mRP;
	}
	public int getTotalSize() {
		return mTotalSize;
	}
	public void setTotalSize(int mTotalSize) {
		this.mTotalSize = mTotalSize;
	}
	
	public boolean parseJson(String jsonstr){
		boolean ret = false;
		if (jsonstr == null || jsonstr.length() == 0)
			return ret;
		try {
			JSONObject jsonObj = new JSONObject(jsonstr);
			JSONArray jsonArr = jsonObj.getJSONArray(PAGEINFO_DATA);
			JSONObject jsonDataObj;
			StudentHomeworkDataInfo dataInfo;
			for(int i=0;i<jsonArr.length();i++){
				jsonDataObj=jsonArr.getJSONObject(i);
				dataInfo = new StudentHomeworkDataInfo();
				dataInfo.parseJsonObj(jsonDataObj);
				getDataInfoList().add(dataInfo);
			}
			// The counters are set after the items. If one counter is missing, the JSONException
			// leaves the list filled while the counters keep their old values, and the method
			// returns false. A non-numeric counter throws NumberFormatException out of the method.
			setMaxPage(Integer.parseInt(jsonObj.getString(PAGEINFO_MAXPAGE)));
			setPageNum(Integer.parseInt(jsonObj.getString(PAGEINFO_PAGENUM)));
			setRP(Integer.parseInt(jsonObj.getString(PAGEINFO_RP)));
			setTotalSize(Integer.parseInt(jsonObj.getString(PAGEINFO_TOTALSIZE)));
			ret = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	public List<StudentHomeworkDataInfo> getDataInfoList() {
		return mDataInfoList;
	}
	public void setDataInfoList(List<StudentHomeworkDataInfo> mDataInfoList) {
		this.mDataInfoList = mDataInfoList;
	}
	
	
	
}
