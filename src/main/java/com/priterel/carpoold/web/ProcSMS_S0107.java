/*
 * Requests an SMS code for a phone number and stores the returned auth_num in the shared
 * CarPoolDataManager. Parsing reads auth_num on both paths. Even when the base check fails it
 * still tries to store the number, but in that case it always returns false.
 */
package com.priterel.carpoold.web;

import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcSMS_S0107 extends ProcBase {
    public static final String CMD = "sms";
    public static final String URL = "/proc/utl/sms_sender.php";

    public ProcSMS_S0107(){}

    public HashMap<String, String> GetParm(String phone){
         HashMap<String,String> nvps = new HashMap<String, String>();
        nvps.put("cert", "YOUR_SMS_CERT");
        nvps.put("phone", phone);
        return nvps;
    }
    CarPoolDataManager manager = CarPoolDataManager.getIntance();

    String auth_num;
    @Override
    public boolean Parsing(String jsonStr) {
        // On base-check failure, a reply carrying auth_num still updates the manager; a reply
        // without it only logs the JSONException.
        if (super.Parsing(jsonStr) == false) {
            try{
                JSONObject json = new JSONObject(jsonStr);
                auth_num = json.getString(WEBDefine.RES_PRM_AUTH_NUM);
                manager.setAuth_numb(auth_num);
            }catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }


        JSONObject json = null;
        boolean bResult = false;
        try{
            json = new JSONObject(jsonStr);
            // On the success path, a missing auth_num makes the result false and leaves the stored
            // number unchanged.
            auth_num = json.getString(WEBDefine.RES_PRM_AUTH_NUM);
            manager.setAuth_numb(auth_num);
            bResult = true;

        }catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }

}
