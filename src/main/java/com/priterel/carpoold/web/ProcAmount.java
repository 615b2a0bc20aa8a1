/*
 * Queries the driver cash endpoint using only the login token. Parsing returns true when the base
 * flag check passes and the body parses, and it keeps none of the reply's values.
 */
package com.priterel.carpoold.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcAmount extends ProcBase {
	public static final String CMD = "amount";
	public static final String URL = "/proc/cash/driver/";
	
	public HashMap<String, String> GetParm(String ltk) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ltk", ltk);
		return hm;
	}

	// 응답문서 분석
	@Override
	public boolean Parsing(String data) {
		boolean ret = super.Parsing(data);
		if (ret == false) {
			return false;
		}
		// Reset so that only the second parse decides the result.
		ret = false;
		try {
			JSONObject jso = new JSONObject(data);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
