/*
 * Handles the reply for every Proc request. Parsing reads the flag field and keeps it in mflag for
 * IsSuccess, and it sets mErrMsg for GetLastErrMsg to return on failure.
 */
package com.priterel.carpoold.web;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcBase {
    
    public String mflag = "";

    public String mErrMsg = "fail!!";

    public boolean IsSuccess(){
        return (mflag.equals("true"));
    }

    public String GetLastErrMsg()
    {
        return mErrMsg;
    }


    public boolean Parsing(String data) {
        boolean ret = false;
        try {
            mErrMsg = "服务器通信不畅通，请稍后再运行。";
            // Only an empty, non-null body gets the extra parse-failure note.
            if (data != null && data.length() < 1) {
                mErrMsg += "\n(数据分析失败)";
            }
            JSONObject jso = new JSONObject(data);
            mflag = jso.getString(WEBDefine.RES_PRM_FLAG);
            ret = (IsSuccess());
            // Three known error codes replace the message; any other flag, including "true", keeps
            // the default text.
            switch (mflag )
            {
                case "E0103": mErrMsg = "该用户名不存在"; break;
                case "E0101": mErrMsg = "登录失败"; break;
                case "E0401": mErrMsg = "没有空余位置"; break;
                default: break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
