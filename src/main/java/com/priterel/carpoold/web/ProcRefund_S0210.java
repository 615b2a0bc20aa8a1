/*
 * Sends a refund request with the ltk value, refund amount, openid and re_user_name. It treats any
 * reply that passes the base check and parses as a JSON object as success. No reply fields are
 * read and nothing is stored, so the caller learns only true or false.
 */
package com.priterel.carpoold.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcRefund_S0210 extends ProcBase {
    public static final String CMD = "refund";
    public static final String URL = "/proc/cash/driver/refund.php";

    public ProcRefund_S0210(){}

    public HashMap<String, String> GetParm(String ltk, String refund, String openid, String re_user_name){
        HashMap<String,String> nvps = new HashMap<String, String>();
        nvps.put("ltk", ltk);
        nvps.put("refund", refund);
        nvps.put("openid", openid);
        nvps.put("re_user_name", re_user_name);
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
