/*
 * Posts a driver rejection to the reach-stage reject endpoint with the token and both indexes.
 * Parsing succeeds when the base flag check passes and the body is valid JSON.
 */
package com.priterel.carpoold.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcCancel_Driving_S0208 extends ProcBase {
	public static final String CMD = "cancel_driving_208";
	public static final String URL = "/proc/driver/reject.php";
	
	public HashMap<String, String> GetParm(String ltk, String idx_boarding, String idx_call) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ltk", ltk);
		hm.put("idx_boarding", idx_boarding);
		hm.put("idx_call", idx_call);
		return hm;
	}

	// 응답문서 분석
	@Override
	public boolean Parsing(String data) {
		boolean ret = super.Parsing(data);
		if (ret == false) {
			return false;
		}
		// Reset so that a parse exception below gives false.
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
