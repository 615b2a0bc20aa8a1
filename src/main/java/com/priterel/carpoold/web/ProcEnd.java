/*
 * Sends the finishing request for a call and accepts any reply that passes the base check and
 * parses as a JSON object. GetParm pairs the ltk value with the call index. Parsing reads no
 * fields and stores nothing, so true only signals a well-formed reply.
 */
package com.priterel.carpoold.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcEnd extends ProcBase {
    public static final String CMD = "end";
    public static final String URL = "/app/proc/driver/calling_fin.php";

    public ProcEnd(){}

    public HashMap<String, String> GetParm(String ltk, String idx_call){
        HashMap<String,String> nvps = new HashMap<String, String>();
        nvps.put("ltk", ltk);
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
