/*
 * Reads version, update_method and site from the version response, keeps them in fields and copies
 * them into CarPoolDataManager. It parses the JSON directly, without the base-class check. It
 * returns false if the text is not JSON or any of the three keys is missing.
 */
package com.priterel.carpoold.web;

import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcUpdate_S0106 extends ProcBase {
    public static final String URL = "/proc/ref/version.php";
    public static final String CMD = "update";

    /**
     * regkind is sent under the literal key "regkind", not under a WEBDefine constant.
     */
    public HashMap<String, String> GetParm(String regkind) {
        HashMap<String, String> parm = new HashMap<String, String>();
        parm.put("regkind", regkind);
        return parm;
    }

    String version, update, site;
    public boolean Parsing(String strVal) {

        CarPoolDataManager mcpMan = null;
        try {
            mcpMan = CarPoolDataManager.getIntance();

            JSONObject newjsonObj = new JSONObject(strVal);
            version = newjsonObj.getString(WEBDefine.RES_PRM_VERSION);
            update = newjsonObj.getString(WEBDefine.RES_PRM_UPDATE);
            site = newjsonObj.getString(WEBDefine.RES_PRM_SITE);

            mcpMan.setVersion(version);
            mcpMan.setUpdate(update);
            mcpMan.setSite(site);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
