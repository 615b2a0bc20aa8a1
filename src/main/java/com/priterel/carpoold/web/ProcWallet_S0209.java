/*
 * Asks for the driver's cash balance with the login token and stores the "cash" value in
 * CarPoolDataManager. It returns true only when the base check passes and the key is present. Any
 * exception returns false before setCash runs.
 */
package com.priterel.carpoold.web;

import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcWallet_S0209 extends  ProcBase {
    public static final String URL = "/proc/cash/driver/";
    public static final String CMD = "wallet";

    public HashMap<String, String> GetParm(String ltk) {
        HashMap<String, String> parm = new HashMap<String, String>();
        parm.put(WEBDefine.REQ_PRM_LTK, ltk);
        return parm;
    }

    public boolean Parsing(String strVal) {
        if(!super.Parsing(strVal))
            return false;

        try {
            JSONObject newjsonObj = new JSONObject(strVal);
            String cash = newjsonObj.getString(WEBDefine.RES_PRM_CASH);

            CarPoolDataManager mcpMan = CarPoolDataManager.getIntance();
            mcpMan.setCash(cash);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
