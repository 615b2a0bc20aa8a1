/*
 * Reports the driver's position for one call and accepts any reply that passes the base check and
 * parses as JSON. GetParm turns the float latitude and longitude into text with String.valueOf, so
 * 31.5f is sent as "31.5". Parsing stores nothing.
 */
package com.priterel.carpoold.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcLoc extends ProcBase {
    public static final String CMD = "trace";
    public static final String URL = "/app/proc/driver/trace.php";

    public ProcLoc(){}

    public HashMap<String, String> GetParm(String ltk, float latitude , float longitude,  String idx_call){
        HashMap<String,String> nvps = new HashMap<String, String>();
        nvps.put("ltk", ltk);
        nvps.put("latitude", String.valueOf(latitude));
        nvps.put("longitude", String.valueOf(longitude));
        nvps.put("idx_call", idx_call);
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
            bResult = true;
        }catch (Exception e){
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }
}
