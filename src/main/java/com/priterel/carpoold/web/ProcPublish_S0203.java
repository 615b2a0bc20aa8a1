/*
 * Publishes a driver's trip offer and records the call index the server assigns to it. GetParm
 * takes every value as text, including sit and road. Parsing requires idx_call in the reply and
 * stores it in the shared CarPoolDataManager, the same field ProcDriver_S0201 fills from an
 * in-progress trip's idx. On any failure the stored index is unchanged and false is returned.
 */
package com.priterel.carpoold.web;

import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcPublish_S0203 extends ProcBase {

    public static final String CMD = "publish";
    public static final String URL = "/proc/driver/publish.php";

    public ProcPublish_S0203(){}

    public HashMap<String, String> GetParm(String ltk, String starts, String destinations, String sit, String trandate, String road, String remark){
        HashMap<String,String> nvps = new HashMap<String, String>();
        nvps.put("ltk", ltk);
        nvps.put("starts", starts);
        nvps.put("destinations", destinations);
        nvps.put("sit", sit);
        nvps.put("trandate", trandate);
        nvps.put("road", road);
        nvps.put("remark",remark);
        return nvps;
    }

    @Override
    public boolean Parsing(String jsonStr) {
        if (super.Parsing(jsonStr) == false)
            return false;

        boolean bResult = false;
        JSONObject json = null;

        try{
            json = new JSONObject(jsonStr);
            String idx_call = json.getString(WEBDefine.RES_PRM_IDX_CALL);
            CarPoolDataManager instance = CarPoolDataManager.getIntance();
            instance.setIdx_call(idx_call);

            bResult = true;
        }catch (Exception e){
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }


}
