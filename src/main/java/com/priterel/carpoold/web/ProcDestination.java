/*
 * Loads recommended destinations. Parsing reads total, builds a DriverAreaitem for each of the
 * first total entries in items, and stores the list in CarPoolDataManager.
 */
package com.priterel.carpoold.web;

import com.priterel.carpoold.items.DriverAreaitem;
import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcDestination extends ProcBase {
	public static final String CMD = "destination";
	public static final String URL = "/proc/ref/dest_finish.php";
	String idx_refa;
	String title;
	String latitude; // 위도
	String longitude; // 경도
	/**
	 * Static, so every instance shares the latest count.
	 */
	public static int total = 0; //추천지

//	 구동수신
	public HashMap<String, String> GetParm() {
		HashMap<String, String> hm = new HashMap<String, String>();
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
			ArrayList<DriverAreaitem> al = new ArrayList<DriverAreaitem>();
			JSONObject jso = new JSONObject(data);
			total = jso.getInt(WEBDefine.RES_PRM_TOTAL);
			// When total is 0, the stored destination list is left unchanged, yet ret still
			// becomes true.
			if (total > 0) {
				JSONArray ja = jso.getJSONArray(WEBDefine.RES_PRM_ITEMS);
				// The loop runs to total, not to the array length, so a total of 3 with only 2
				// items throws at i=2 and returns false without storing the list.
				for (int i = 0; i < total; i++) {
					JSONObject jo = ja.getJSONObject(i);
					// The fields keep the last item's values; every item goes into the list.
					idx_refa = jo.getString(WEBDefine.RES_PRM_IDX_REFS);
					title = jo.getString(WEBDefine.RES_PRM_TITLE);
					latitude = jo.getString(WEBDefine.RES_PRM_LATITUDE); // 도착지의 위도
					longitude = jo.getString(WEBDefine.RES_PRM_LONGITUDE); // 도착지의 경도
					// The third and sixth constructor arguments are passed as null.
					al.add(new DriverAreaitem(idx_refa, title, null, latitude, longitude, null));
				}
				// The list replaces the manager's destinations only after all entries have parsed.
				cpdm.setDesitems(al);
			}
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
