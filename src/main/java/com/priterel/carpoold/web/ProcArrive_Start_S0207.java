/*
 * Reports to the reach endpoint that the driver has arrived, sending the token with the boarding
 * and call indexes. Parsing accepts the reply when the base flag check passes and the body is
 * valid JSON.
 */
package com.priterel.carpoold.web;

import java.util.HashMap;

import org.json.JSONObject;

/*@기    능 : 도착하였을때
 **/
public class ProcArrive_Start_S0207 extends ProcBase {
	public static final String CMD = "arrive_start";
	public static final String URL = "/proc/driver/reach.php";

	
	// 구동수신
	public HashMap<String, String> GetParm(String ltk,String idx_boarding,String idx_call) {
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
		// Start from failure again so that a parse exception below returns false.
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
