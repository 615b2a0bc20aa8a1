/*
 * Fetches the passengers tied to one call and stores them, with the seat count, in the shared
 * CarPoolDataManager. GetParm sends ltk and idx_call. Parsing reads total and sit from the top
 * level, then builds a DriverCustRespItem for each item, with a Baidu LatLng made from its
 * latitude and longitude strings. A failure inside one item drops just that item, while a
 * top-level failure stores nothing and returns false.
 */
package com.priterel.carpoold.web;

import com.baidu.mapapi.model.LatLng;
import com.priterel.carpoold.items.DriverCustRespItem;
import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcPassList  extends ProcBase {

    public static final String CMD = "passlist";
    public static final String URL = "/app/proc/driver/list_consumer.php";

    public ProcPassList(){}

    public HashMap<String, String> GetParm(String ltk, String idx_call){
        HashMap<String,String> nvps = new HashMap<String, String>();
        nvps.put("ltk", ltk);
        nvps.put("idx_call", idx_call);
        return nvps;
    }


    String fpath   ;
    String idx_boarding  ;
    String name  ;
    String accept  ;
    String id ;
    LatLng latLng;
    String rid;
    String distance;
    String cost;

    /**
     * Static, so the last parsed total is shared by all instances and is readable without one.
     */
    static public int total;
    int sit;

    @Override
    public boolean Parsing(String jsonStr) {
        if (super.Parsing(jsonStr) == false)
            return false;

        boolean bResult = false;
        JSONObject json = null;

        try{
            CarPoolDataManager instance = CarPoolDataManager.getIntance();
            ArrayList<DriverCustRespItem> dcis = new ArrayList<>();
            json = new JSONObject(jsonStr);


            total = json.getInt(WEBDefine.RES_PRM_TOTAL);
            // sit arrives as a string and is parsed to int; a non-numeric value such as "2.0"
            // throws and fails the whole parse.
            sit = Integer.parseInt(json.getString(WEBDefine.RES_PRM_SIT));

            // With total 0 the items array is never read, so a reply that lacks it still succeeds
            // and stores an empty list.
            if (total>0) {
                JSONArray items = json.getJSONArray(WEBDefine.RES_PRM_ITEMS);
                for (int i =0;i<total;i++){
                    try{
                        JSONObject item = items.getJSONObject(i);
                        fpath = item.getString(WEBDefine.RES_PRM_FPATH);
                        idx_boarding = item.getString(WEBDefine.RES_PRM_IDX_BOARDING);
                        name = item.getString(WEBDefine.RES_PRM_NAME);
                        distance = item.getString(WEBDefine.RES_PRM_DISTANCE); // 거리
                        // The strings are parsed to float before widening to LatLng's double
                        // arguments, so the coordinates pass through float precision.
                        latLng = new LatLng(Float.parseFloat(item.getString(WEBDefine.RES_PRM_LATITUDE)), Float.parseFloat(item.getString(WEBDefine.RES_PRM_LONGITUDE)));

                        id = item.getString(WEBDefine.RES_PRM_ID);
                        rid = item.getString(WEBDefine.RES_PRM_RID);

                        DriverCustRespItem dcri = new DriverCustRespItem(fpath,idx_boarding,name,distance,latLng,accept,id,rid);
                        dcis.add(dcri);
                    }catch (Exception e){
                    }
                }
            }

            instance.setSit(sit);
            instance.setDriverCustRespItems(dcis);


            bResult = true;
        }catch (Exception e){
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }
}
