/*
 * Requests a password lookup by auth number and uid, and on success copies the returned upw string
 * into the shared CarPoolDataManager. Parsing runs the base check first, then needs a JSON object
 * with the upw key. A missing key or bad JSON leaves the stored password untouched and returns
 * false.
 */
package com.priterel.carpoold.web;

import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcFindPW extends ProcBase {
    public static final String CMD = "find_password";
    public static final String URL = "/proc/account/driver/find.php";
    String upw;
    CarPoolDataManager manager = CarPoolDataManager.getIntance();
    public ProcFindPW(){}

    public HashMap<String, String> GetParm(String authNum, String uid){
        HashMap<String,String> nvps = new HashMap<String, String>();
        nvps.put("auth_num", authNum);
        nvps.put("uid", uid);
        return nvps;
    }

    @Override
    public boolean Parsing(String jsonStr) {
        if (super.Parsing(jsonStr) == false) {
            return false;
        }

        JSONObject json = null;
        boolean bResult = false;

        try{
            json = new JSONObject(jsonStr);

            // upw is also kept in the instance field, so the last parsed value stays readable from
            // this object.
            upw = json.getString(WEBDefine.RES_PRM_UPW);
            manager.setPw(upw);
            bResult = true;

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return bResult;
    }
}
