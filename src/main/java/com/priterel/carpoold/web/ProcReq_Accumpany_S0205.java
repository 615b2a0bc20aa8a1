/*
 * Asks the server to pick up one boarding passenger on a given call, identified by idx_boarding
 * and idx_call together with ltk. Parsing reads no fields and stores nothing. It returns true when
 * the base check passes and the reply is a JSON object.
 */
package com.priterel.carpoold.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcReq_Accumpany_S0205 extends ProcBase {
    public static final String CMD = "req_accompany";
    public static final String URL = "/proc/driver/pickup.php";

    public ProcReq_Accumpany_S0205() {
    }

    public HashMap<String, String> GetParm(String ltk, String idx_boarding, String idx_call) {
        HashMap<String, String> nvps = new HashMap<String, String>();
        nvps.put("ltk", ltk);
        nvps.put("idx_boarding", idx_boarding);
        nvps.put("idx_call", idx_call);
        return nvps;
    }

    @Override
    public boolean Parsing(String jsonStr) {
        if (super.Parsing(jsonStr) == false)
            return false;

        boolean bResult = false;
        JSONObject json = null;

        try {
            json = new JSONObject(jsonStr);

            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }
}
