/*
 * Fetches the driver's wallet, a coin balance and a list of transactions, and stores both in the
 * shared CarPoolDataManager. The coin key is required: without it nothing is stored and Parsing
 * returns false. The items array is optional and is parsed into MoneyItem entries built from the
 * regdate, flg_proc and amount text.
 */
package com.priterel.carpoold.web;

import com.priterel.carpoold.items.MoneyItem;
import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcMoney_S0211 extends ProcBase {
    public static final String CMD = "wallet2";
    public static final String URL = "/proc/cash/driver/coin.php";

    public ProcMoney_S0211(){}

    public HashMap<String, String> GetParm(String ltk){
        HashMap<String,String> nvps = new HashMap<String, String>();
        nvps.put("ltk", ltk);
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
            String coin = json.getString(WEBDefine.RES_PRM_COIN);
            CarPoolDataManager manager = CarPoolDataManager.getIntance();
            manager.setCash2(coin);

            ArrayList<MoneyItem> al = new ArrayList<>();
            // A missing items array or a bad entry stops the loop, but the entries built so far
            // are still stored below, so the list can be partial or empty.
            try {
                JSONArray items = json.getJSONArray("items");

                for (int i=0;i<items.length();i++){
                    JSONObject item = items.getJSONObject(i);
                    String timestamp = item.getString("regdate");
                    String flg_proc = item.getString("flg_proc");
                    String amount = item.getString("amount");
                    MoneyItem mi = new MoneyItem(timestamp,flg_proc,amount);
                    al.add(mi);
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            manager.setAlMoney(al);

            bResult = true;
        }catch (Exception e){
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }
}
