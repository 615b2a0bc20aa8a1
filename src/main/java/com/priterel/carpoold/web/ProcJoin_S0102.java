/*
 * Builds the registration request for a new driver and reads an optional url from the reply.
 * GetParm carries the text fields, while GetFileParm separately puts the photo value under the key
 * photo, so text and file values stay in two maps. Parsing fails only on the base check or on
 * non-JSON text. A reply without url leaves the public url field at its previous value, which is
 * empty on a new instance.
 */
package com.priterel.carpoold.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcJoin_S0102 extends ProcBase {
    public static final String CMD = "join_driver";
    public static final String URL = "/proc/account/driver/regist.php";

    public ProcJoin_S0102(){}

    public HashMap<String, String> GetParm(String uid, String name, String upw, String car_numb, String car_color, String car_type, String gender,
                                           String recommender){
        HashMap<String,String> nvps = new HashMap<String, String>();
        nvps.put("uid", uid);
        nvps.put("name", name);
        nvps.put("upw", upw);
        nvps.put("car_numb", car_numb);
        nvps.put("car_color", car_color);
        nvps.put("car_type", car_type);
        nvps.put("gender", gender);
        nvps.put("recommender", recommender);
        return nvps;
    }

    public HashMap<String, String> GetFileParm (String photo) {
        HashMap<String, String> nvps = new HashMap<String, String>();
        nvps.put("photo",photo);
        return nvps;
    }

    public String url = "";

    @Override
    public boolean Parsing(String jsonStr) {
        if (super.Parsing(jsonStr) == false) {
            return false;
        }

        JSONObject json = null;

        try{
            json = new JSONObject(jsonStr);

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        try{
            // A missing url is not an error: the exception is swallowed and true is still
            // returned.
            url = json.getString("url");
        }catch (Exception e){
        }


        return true;
    }
}
