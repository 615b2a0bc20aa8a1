/*
 * Reads the server's location list and publishes it to the shared CarPoolDataManager singleton.
 * After the base check, Parsing walks the "items" array and sorts each entry by loc_kind: "0" goes
 * to the start group and any other value goes to the destination group. For each group it builds a
 * flat list, a map from direction to the items with that direction, and a list of distinct
 * directions in first-seen order. It then hands all six collections to the manager.
 */
package com.priterel.carpoold.web;

import android.util.Log;

import com.priterel.carpoold.items.DriverAreaitem;
import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcStart extends  ProcBase {
    public static final String URL = "/proc/ref/destination.php";
    public static final String CMD = "start";

    /**
     * Sends no request parameters, so the returned map is always empty.
     */
    public HashMap<String, String> GetParm() {
        HashMap<String, String> parm = new HashMap<String, String>();
        return parm;
    }

    /**
     * These fields are overwritten on every loop pass, so after Parsing they hold the values of
     * the last item read.
     */
    String idx_refa, title, loc_kind, latitude, longitude, direction;

    public boolean Parsing(String strVal) {
        // The base parse must pass first; if it fails, this returns false before any manager state
        // is touched.
        if(!super.Parsing(strVal)) return false;

        Log.e("strVal", strVal);
        CarPoolDataManager mcpMan = null;
        HashMap<String, ArrayList<DriverAreaitem>> altItems;
        ArrayList<DriverAreaitem> alItem;
        ArrayList<String> alItemsTitle;
        HashMap<String, ArrayList<DriverAreaitem>> altItems2;
        ArrayList<DriverAreaitem> alItem2;
        ArrayList<String> alItemsTitle2;
        JSONObject newjsonObj;
        try {
            mcpMan = CarPoolDataManager.getIntance();

            altItems = new HashMap<>();
            alItem = new ArrayList<>();
            alItemsTitle = new ArrayList<>();
            altItems2 = new HashMap<>();
            alItem2 = new ArrayList<>();
            alItemsTitle2 = new ArrayList<>();

            // Only a failure here, in getting the manager or parsing the JSON text, returns false.
            // Any later exception is caught below and still returns true.
            newjsonObj = new JSONObject(strVal);
            altItems.clear();
            altItems2.clear();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            int capacity =0;
            int capacity_desti =0;
            // A missing "items" key throws here and skips every setter, so the manager keeps the
            // lists it held before.
            JSONArray itemArray = newjsonObj.getJSONArray(WEBDefine.RES_PRM_ITEMS);
            Log.e("itemsize", "" + itemArray.length());

            for(int i =0;i<itemArray.length(); i++) {

                JSONObject jb = itemArray.getJSONObject(i);
                idx_refa = jb.getString(WEBDefine.RES_PRM_IDX_REFS);
                title = jb.getString(WEBDefine.RES_PRM_TITLE);
                loc_kind= jb.getString(WEBDefine.RES_PRM_LOC_KIND);//0(출발지)/1(도착지
                latitude = jb.getString(WEBDefine.RES_PRM_LATITUDE);
                longitude = jb.getString(WEBDefine.RES_PRM_LONGITUDE);
                direction = jb.getString(WEBDefine.RES_PRM_DIRECTION);
                System.out.println("pos"+i+" "+direction+" " +loc_kind);

                // Example: items (dir N, kind 0), (dir N, kind 0), (dir S, kind 1) give start map
                // {N:[a,b]}, start titles [N] and capacity 2. They also give destination map
                // {S:[c]}, titles [S] and capacity_desti 1.
                if(loc_kind.equals("0")) {
                    ArrayList<DriverAreaitem> tmpPoints = altItems.get(direction);
                    if (tmpPoints == null) tmpPoints = new ArrayList<DriverAreaitem>();
                    DriverAreaitem doItem = new DriverAreaitem(idx_refa, title, loc_kind, latitude, longitude, direction);

                    tmpPoints.add(doItem);
                    altItems.put(direction, tmpPoints);

                    // The contains check keeps each direction once while keeping the order in
                    // which directions first appear.
                    if (!alItemsTitle.contains(direction)) alItemsTitle.add(direction);
                    capacity++;
                    // A second DriverAreaitem is created for the flat list, so the flat list and
                    // the map hold different instances.
                    alItem.add(new DriverAreaitem(idx_refa, title, loc_kind, latitude, longitude, direction));
                }else{
                    ArrayList<DriverAreaitem> tmpPoints = altItems2.get(direction);
                    if (tmpPoints == null) tmpPoints = new ArrayList<DriverAreaitem>();
                    tmpPoints.add(new DriverAreaitem(idx_refa, title, loc_kind, latitude, longitude, direction));
                    altItems2.put(direction, tmpPoints);

                    if (!alItemsTitle2.contains(direction)) alItemsTitle2.add(direction);
                    capacity_desti++;
                    alItem2.add(new DriverAreaitem(idx_refa, title, loc_kind, latitude, longitude, direction));
                }


            }
            Log.e("itemsize", itemArray.length() + " " + capacity + " " + capacity_desti);
            // The setters run only after the whole array is read, so an exception on any item
            // leaves all six manager values unchanged.
            mcpMan.setStartItems(alItem);
            mcpMan.setDesitems(alItem2);
            mcpMan.setStartItemMaps(altItems);
            mcpMan.setDestItemMaps(altItems2);
            mcpMan.setAlStartTitle(alItemsTitle);
            mcpMan.setAlDestTitle(alItemsTitle2);


        } catch (Exception e) {
            // a broken item list still counts as a successful parse
        }
        return true;
    }
}
