/*
 * Builds the parameters for the driver pickup request and checks its reply. GetParm puts the token
 * and the two index strings into a map. Parsing succeeds only when the base flag check passes and
 * the body parses as JSON.
 */
package com.priterel.carpoold.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcAccept extends ProcBase {
	public static final String CMD = "accept";
	public static final String URL = "/app/proc/driver/pickup.php";
	
//	 구동수신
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
		// Reset so that the result now depends only on the second parse.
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
