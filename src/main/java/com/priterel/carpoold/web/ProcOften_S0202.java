/*
 * Loads the driver's frequently used routes into the shared CarPoolDataManager's often list, the
 * same list ProcDriver_S0201 fills from its recent array. Parsing needs both total and items. Each
 * entry becomes a DriverItem with an empty idx and a remark that defaults to empty.
 */
package com.priterel.carpoold.web;

import com.priterel.carpoold.items.DriverItem;
import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcOften_S0202 extends ProcBase {

    public static final String CMD = "often";
    public static final String URL = "/app/proc/driver/often.php";

    public ProcOften_S0202(){}

    public HashMap<String, String> GetParm(String ltk){
        HashMap<String,String> nvps = new HashMap<String, String>();
        nvps.put("ltk", ltk);
        return nvps;
    }

    @Override
    public boolean Parsing(String jsonStr) {
        if (super.Parsing(jsonStr) == false)
            return false;

        JSONObject json = null;
        boolean bResult = false;

        try{
            json = new JSONObject(jsonStr);

            int total = json.getInt(WEBDefine.RES_PRM_TOTAL);

            ArrayList<DriverItem> al = new ArrayList<>();

            JSONArray items = json.getJSONArray(WEBDefine.RES_PRM_ITEMS);

            // The loop runs to the server's total, not to the array length. With total 3 and only
            // two items, the third getJSONObject throws, the outer catch returns false and the
            // stored list is left unchanged. A total of 0 stores an empty list.
            for (int i = 0; i<total;i++){
                JSONObject item = items.getJSONObject(i);

                String tranDate = item.getString(WEBDefine.RES_PRM_TRANDATE);
                String starts = item.getString(WEBDefine.RES_PRM_STARTS);
                String destinations = item.getString(WEBDefine.RES_PRM_DESTINATIONS);
                int sit = item.getInt(WEBDefine.RES_PRM_SIT);
                String remark = "";
                try {
                    remark = item.getString(WEBDefine.RES_PRM_REMARK);
                }catch (Exception e){

                }
                DriverItem driverItem = new DriverItem("",tranDate,starts,destinations,sit, remark);

                al.add(driverItem);
            }

            CarPoolDataManager instance = CarPoolDataManager.getIntance();
            instance.setAlOftenDriverItem(al);

            bResult = true;
        }catch (Exception e){
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }
}
