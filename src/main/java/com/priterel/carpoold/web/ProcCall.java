/*
 * Places a carpool call using the token, start, destination, seat count and current position. On
 * success, Parsing stores the reply's call index both in idx_call and in the shared
 * CarPoolDataManager.
 */
package com.priterel.carpoold.web;

import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

/*@기    능 : 카풀 승객을 곂치기 위한 명령
 **/
public class ProcCall extends ProcBase {
	public static final String CMD = "call";
	public static final String URL = "/app/proc/driver/calling.php"; //통화요청!!
	String idx_call;

	// 구동수신
	public HashMap<String, String> GetParm(String ltk, String start, String destination, String sit,float latitude,float longitude) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ltk", ltk);
		hm.put("start",start);
		hm.put("destination", destination);
		hm.put("sit", sit);
		// Coordinates are sent as float text; for example, 37.5f becomes "37.5".
		hm.put("latitude", String.valueOf(latitude));
		hm.put("longitude", String.valueOf(longitude));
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
			CarPoolDataManager cpdm = CarPoolDataManager.getIntance();			
			JSONObject jso = new JSONObject(data);
			// If the call index is missing, this throws before the manager is updated, so ret
			// stays false.
			idx_call = jso.getString(WEBDefine.RES_PRM_IDX_CALL);
			cpdm.setIdx_call(idx_call);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
