/*
 * Requests the driver's deposit view with the login token. On success, Parsing copies the cash
 * field from the reply into the shared CarPoolDataManager.
 */
package com.priterel.carpoold.web;

import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

/*@기    능 : 현금정산버튼을 누를때
 **/
public class ProcCash extends ProcBase {
	public static final String CMD = "cash";
	public static final String URL = "/app/proc/deposit/view_driver.php";
	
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
		ret = false;
		try {
			CarPoolDataManager cpdm = CarPoolDataManager.getIntance();
			JSONObject jso = new JSONObject(data);
			// Read as a string; if the key is missing, this throws before setCash, so ret stays
			// false.
			String cash = jso.getString(WEBDefine.RES_PRM_CASH);
			cpdm.setCash(cash);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
