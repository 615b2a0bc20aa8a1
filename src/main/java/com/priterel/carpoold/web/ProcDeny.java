package com.priterel.carpoold.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcDeny extends ProcBase {
	public static final String CMD = "deny";
	public static final String URL = "/app/proc/driver/reject.php";
	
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
		ret = false;
		try {
			// No fields are read; success depends on the base flag and on valid JSON.
			JSONObject jso = new JSONObject(data);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
