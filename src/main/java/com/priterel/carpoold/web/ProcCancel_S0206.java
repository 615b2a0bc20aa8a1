/*
 * Cancels a published call using only the token and call index. Parsing succeeds when the base
 * flag check passes and the body parses.
 */
package com.priterel.carpoold.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcCancel_S0206 extends ProcBase {
	/**
	 * Uses the same command name "cancel" as ProcCancel but posts to a different URL.
	 */
	public static final String CMD = "cancel";
	public static final String URL = "/proc/driver/publish_cancel.php";
	
	public HashMap<String, String> GetParm(String ltk, String idx_call) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ltk", ltk);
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
