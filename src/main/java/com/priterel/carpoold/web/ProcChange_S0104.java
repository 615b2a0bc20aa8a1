/*
 * Edits the driver account. GetParm packs the text fields, and GetFileParm packs the photo
 * separately. After a successful reply, Parsing saves the returned image path to
 * CarPoolDataManager.
 */
package com.priterel.carpoold.web;

import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

/*@기    능 : 기사 계정 정보 수정
 **/
public class ProcChange_S0104 extends ProcBase {
	public static final String CMD = "change_driver";
	public static final String URL = "/proc/account/driver/edit.php";
	/**
	 * The manager instance is taken once, when this object is constructed.
	 */
	CarPoolDataManager cpdm = CarPoolDataManager.getIntance();
	String img_url;
	
	// 구동수신
	public HashMap<String, String> GetParm(String ltk,String uid,String name,String upw,String car_numb,String car_color,String car_type,String gender) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ltk", ltk);
		hm.put("uid", uid);
		hm.put("name", name);
		hm.put("upw", upw);
		hm.put("car_numb", car_numb);
		hm.put("car_color", car_color);
		hm.put("car_type", car_type);
		hm.put("gender", gender);
		return hm;
	}
	
	/**
	 * The photo goes in its own map under the key "photo", apart from the text fields.
	 */
	public HashMap<String, String> GetFileParm(String photo) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("photo", photo);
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
			// If fpath is missing, this throws, so the stored image URL stays unchanged and ret
			// stays false.
			img_url = jso.getString(WEBDefine.RES_PRM_FPATH);
			cpdm.setImg_url(img_url);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}	
}
