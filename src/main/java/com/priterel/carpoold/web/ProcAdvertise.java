/*
 * Fetches promotion image details. GetParm sends an empty map, and Parsing fills idx and fPath
 * from the reply without running the base flag check.
 */
package com.priterel.carpoold.web;

import java.util.HashMap;

import org.json.JSONObject;

/*@기    능 : 프로모션 이미지를 불러오는 기능
 **/
public class ProcAdvertise extends ProcBase {
	public static final String CMD = "advertise";
	public static final String URL = "/proc/advertise";
	
	public int idx;
	public String fPath;

	// 구동수신
	public HashMap<String, String> GetParm() {
		HashMap<String, String> hm = new HashMap<String, String>();
		return hm;
	}

	// 응답문서 분석
	@Override
	public boolean Parsing(String data) {
		boolean ret = false;
		try {
			JSONObject jso = new JSONObject(data);
			// Either getter throws if its key is absent or has the wrong type; ret then stays
			// false, though idx may already be set.
			idx = jso.getInt("idx");
			fPath = jso.getString("fpath");
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
