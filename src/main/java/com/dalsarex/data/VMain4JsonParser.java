/*
 * Placeholder parser: createVMain4 ignores its input and always returns null.
 */
package com.dalsarex.data;

import com.renvetix.vHw.api.vmain.vmain4.VMain4;

import org.json.JSONObject;

public abstract class VMain4JsonParser {
	
	// 暂不支持此类型
	public static VMain4 createVMain4(JSONObject vMain) {
		return null;
	}

}
