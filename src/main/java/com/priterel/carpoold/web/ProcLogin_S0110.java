/*
 * Logs a driver in and copies the account profile from the reply into the shared
 * CarPoolDataManager. It also points the socket settings in DefApp at the returned ip and port.
 * Parsing reads every required key before writing anything, so a missing key leaves the manager
 * unchanged. point and isSubsidy are read in their own try block and are optional. gender is read
 * last, after the result is already true.
 */
package com.priterel.carpoold.web;

import com.priterel.carpoold.SOCKET.DefApp;
import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcLogin_S0110 extends ProcBase {
    public static final String CMD = "login";
    public static final String URL = "/proc/account/driver/login.php";

    public ProcLogin_S0110(){}

    public HashMap<String, String> GetParm(String uid , String upw, String clientid, String regkind, String ipaddress){
        HashMap<String,String> nvps = new HashMap<String, String>();
        nvps.put("uid", uid);
        nvps.put("upw", upw);
        nvps.put("clientid", clientid);
        nvps.put("regkind", regkind);
        nvps.put("ipaddress", ipaddress);
        return nvps;
    }

    /**
     * These fields hold the values from the most recent parse.
     */
    String ltk;
    String name;
    String img_url;
    String car_numb;
    String car_color;
    String car_type;
    String gender;
    String id;
    String cash;
    String ip;
    String port;

    String point;
    String isSubsidy;

    @Override
    public boolean Parsing(String jsonStr) {
        if (super.Parsing(jsonStr) == false)
            return false;

        boolean bResult = false;

        CarPoolDataManager manager = CarPoolDataManager.getIntance();
        JSONObject json = null;

        try{
            json = new JSONObject(jsonStr);

            ltk = json.getString(WEBDefine.RES_PRM_LTK);
            name = json.getString(WEBDefine.RES_PRM_NAME);
            img_url = json.getString(WEBDefine.RES_PRM_FPATH);
            car_numb = json.getString(WEBDefine.RES_PRM_CAR_NUMB);
            car_color = json.getString(WEBDefine.RES_PRM_CAR_COLOR);
            car_type = json.getString(WEBDefine.RES_PRM_CAR_TYPE);
            id = json.getString(WEBDefine.RES_PRM_ID);
            ip = json.getString(WEBDefine.RES_PRM_IP);
            port = json.getString(WEBDefine.RES_PRM_PORT);
            cash = json.getString(WEBDefine.RES_PRM_CASH);

            // If point is missing, isSubsidy is not read either, and both keep their earlier
            // values; neither is passed to the manager.
            try {
                point = json.getString(WEBDefine.RES_PRM_POINT);
                isSubsidy = json.getString(WEBDefine.RES_PRM_ISSUBSIDY);
            } catch(Exception e){
                e.printStackTrace();
            }

            manager.setLtk(ltk);
            manager.setName(name);
            manager.setImg_url(img_url);
            manager.setMyid(id);
            manager.setCar_numb(car_numb);
            manager.setCar_color(car_color);
            manager.setCar_type(car_type);
            manager.setCash(cash);
            manager.setIp(ip);
            manager.setPort(port);

            DefApp.serverIp = ip;
            // Integer.parseInt throws on a non-numeric port such as "80a"; by then every manager
            // setter above has already run, yet the result stays false.
            DefApp.portNumber = Integer.parseInt(port);

            bResult = true;

            // A missing gender throws into the catch after bResult is already true, so login still
            // succeeds and the manager keeps its previous gender.
            gender = json.getString(WEBDefine.RES_PRM_GENDER);
            manager.setGender(gender);


        }catch (Exception e){
            e.printStackTrace();
        }

        return bResult;
    }
}
