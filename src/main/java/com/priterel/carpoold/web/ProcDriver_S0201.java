/*
 * Reads the driver's in-progress trip and recent trips from a server JSON reply into the shared
 * CarPoolDataManager singleton. GetParm builds a request map with one key, ltk. Parsing first
 * defers to the base check, then fills two independent sections, each guarded by its own try
 * block. The "current" object becomes the proceeding DriverItem and also sets the call index, and
 * the "recent" array replaces the often-used driver list. A failure in either section does not
 * change the return value, which is false only when the base check fails or the text is not a JSON
 * object.
 */
package com.priterel.carpoold.web;

import com.priterel.carpoold.items.DriverItem;
import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcDriver_S0201 extends ProcBase {

    public static final String CMD = "proceeding";
    public static final String URL = "/proc/driver/";

    public ProcDriver_S0201(){}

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

            try{
                // A missing required field in current (idx, date, starts, destinations or sit)
                // jumps to the catch below, which clears the proceeding item so no stale trip
                // remains stored.
                JSONObject current = json.getJSONObject(WEBDefine.RES_PRM_CURRENT);
                String idx = current.getString(WEBDefine.RES_PRM_IDX);
                String tranDate = current.getString(WEBDefine.RES_PRM_TRANDATE);
                String starts = current.getString(WEBDefine.RES_PRM_STARTS);
                String destinations = current.getString(WEBDefine.RES_PRM_DESTINATIONS);
                int sit = current.getInt(WEBDefine.RES_PRM_SIT);
                int road;
                // road and remark are optional: an absent road defaults to 0 and an absent remark
                // keeps the empty string, without abandoning the current item.
                try{
                    road = current.getInt(WEBDefine.RES_PRM_ROAD);
                }catch(Exception e){
                    e.printStackTrace();
                    road = 0;
                }
                String remark = "";
                try{
                    remark = current.getString(WEBDefine.RES_PRM_REMARK);
                }catch(Exception e){
                    e.printStackTrace();
                }
                CarPoolDataManager instance = CarPoolDataManager.getIntance();

                DriverItem item = new DriverItem(idx,tranDate,starts,destinations,sit, remark);
                item.setRoad(road);
                instance.setProcedingDriverItem(item);
                // The trip's idx doubles as the call index held by the manager, the same field
                // ProcPublish_S0203 sets from idx_call.
                instance.setIdx_call(idx);
            }catch(Exception e){
                e.printStackTrace();
                CarPoolDataManager instance = CarPoolDataManager.getIntance();
                instance.setProcedingDriverItem(null);
            }

            try{
                ArrayList<DriverItem> dis = new ArrayList<>();

                // A missing recent array or a bad entry abandons the whole loop, so the previous
                // often list stays in place; a partially built list is never stored because the
                // setter runs only after the loop.
                JSONArray jsonArrayR = json.getJSONArray("recent");

                System.out.println("jsonArrayR.length()"+jsonArrayR.length());
                for (int i=0;i<jsonArrayR.length();i++)
                {
                    JSONObject object = jsonArrayR.getJSONObject(i);

                    String tranDate = object.getString(WEBDefine.RES_PRM_TRANDATE);
                    String starts = object.getString(WEBDefine.RES_PRM_STARTS);
                    String destinations = object.getString(WEBDefine.RES_PRM_DESTINATIONS);
                    int sit = object.getInt(WEBDefine.RES_PRM_SIT);
                    int road = 0;
                    String remark="";

                    try{
                        road = object.getInt(WEBDefine.RES_PRM_ROAD);
                    }catch(Exception e){
                        road = 0;
                    }
                    try{
                        remark = object.getString(WEBDefine.RES_PRM_REMARK);
                    }catch(Exception e){
                        e.printStackTrace();
                        remark = "";
                    }

                    // Recent entries are built with the constructor that takes no idx, unlike the
                    // current item.
                    DriverItem di = new DriverItem(tranDate,starts,destinations,sit, remark);
                    di.setRoad(road);
                    dis.add(di);
                }
                CarPoolDataManager instance = CarPoolDataManager.getIntance();
                instance.setAlOftenDriverItem(dis);
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Reached even when both sections above failed; only invalid JSON makes the result
            // false.
            bResult = true;
        }catch (Exception e){
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }
}
