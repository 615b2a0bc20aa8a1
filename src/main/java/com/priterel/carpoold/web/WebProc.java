/*
 * Runs one HTTP POST per SendWeb call on an AsyncTask, sent to the address set by setURL, and
 * shows a loading dialog meanwhile. The raw response first goes to the listener's background
 * callback on the worker thread. Back on the UI thread, it is checked through ProcBase for success
 * and a message, shown in an alert if configured, and then passed to OnWebReturn. setURL must be
 * called before the task runs, because the task reads url at that point.
 */
package com.priterel.carpoold.web;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.priterel.carpoold.R;

import java.util.HashMap;

public class WebProc {
    private Context mContext;
    private OnResultListener mResultListener;
    private boolean mShowErrMsgbox = false;
    private boolean isLoc = false;
    public interface OnResultListener {
        void OnWebReturn(String strCmd, String strVal, boolean bSuccess, String strMsg);
        void OnWebReturnInBackground(String strCmd, String strVal);
    }
    private String url;
    public void setURL(String url){
        this.url = url;
    }
    public WebProc(Context con, OnResultListener rl, boolean bShowErrMsgbox) {
        mContext = con;
        mResultListener = rl;
        mShowErrMsgbox = bShowErrMsgbox;
    }

    /**
     * A null or empty response counts as a failed connection and uses the err_cnnt_server string.
     * Otherwise, success and the message come from a generic ProcBase parse, not from a
     * command-specific parser.
     */
    protected void OnWebReturn(String strCmd, String strVal) {
        System.out.println("strVal" + strVal);
        boolean bSuccess = false;
        String strMsg = "";
        if(strVal==null || strVal.isEmpty()) {
            strMsg = mContext.getString(R.string.err_cnnt_server);

        } else {
            ProcBase procBase = new ProcBase();
            procBase.Parsing(strVal);
            bSuccess = procBase.IsSuccess();
            strMsg = procBase.GetLastErrMsg();
        }

        // The alert appears only on failure, and only when the instance was built with
        // bShowErrMsgbox set to true.
        if(mShowErrMsgbox && bSuccess==false) {
            CommonDialogs dlg = new CommonDialogs(mContext);

            dlg.showAlertDialog(mContext, strMsg);
        }

        if (mResultListener != null)
            mResultListener.OnWebReturn(strCmd, strVal, bSuccess, strMsg);
    }

    /**
     * This runs on the worker thread inside doInBackground, so the listener must not touch views
     * here.
     */
    protected void OnWebReturnInBackground(String strCmd, String strVal) {
        System.out.println("strVal" + strVal);
        if (mResultListener != null)
            mResultListener.OnWebReturnInBackground(strCmd, strVal);
    }

    public void SendWeb(String strCmd, String msg) {
        SendWeb(strCmd, null, null, msg);
    }

    public void SendWeb(String strCmd, HashMap<String, String> parmStr, String msg) {
        SendWeb(strCmd, parmStr, null, msg);
    }
    /**
     * Stores loc in isLoc and otherwise sends exactly like the three-argument overload.
     */
    public void SendWeb(String strCmd, HashMap<String, String> parmStr, String msg, Boolean loc) {
        isLoc =loc;
        SendWeb(strCmd, parmStr, null, msg);
    }
    public void SendWeb(String strCmd, HashMap<String, String> parmStr, HashMap<String, String> parmFiles, String msg) {
        Log.e("strCMD", strCmd + "SendWeb");
        WebTask webTask = new WebTask();
        webTask.SetLoding(mContext, msg);
        webTask.SetParam(parmStr, parmFiles);
        webTask.execute(strCmd);
    }

    private class WebTask extends AsyncTask<String, Void, String> {
        String mStrCmd = "";
        HashMap<String, String> mParm = null;
        HashMap<String, String> mParmFile = null;

        /**
         * The dialog is created only when none exists. Because mLoding is an outer-class field, a
         * task started while another is running reuses the same dialog and its message.
         */
        public void SetLoding(Context con, String msg) {
            if(mLoding==null)
                mLoding = new LodingDialog(con, msg);
        }

        public void SetParam(HashMap<String, String> parm, HashMap<String, String> parmFiles) {
            mParm = parm;
            mParmFile = parmFiles;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mLoding != null) {
                mLoding.dismiss();
                mLoding.show();
                // Making the dialog non-cancelable keeps the back key from closing it while the
                // request runs.
                mLoding.setCancelable(false);
            }

        }

        @Override
        protected String doInBackground(String... urls) {
            mStrCmd = urls[0];

            SendHttp sendHttp = new SendHttp();

            String strUrl = url;
            System.out.println("strUrl" + strUrl);
            String strVal = sendHttp.postHttpClientToString(strUrl, mParm, mParmFile);

            OnWebReturnInBackground(mStrCmd, strVal);
            Log.e("strCMD", mStrCmd + "parsing");
            return strVal;
        }

        @Override
        protected void onPostExecute(String strVal) {
            super.onPostExecute(strVal);

            if (mLoding != null) {
                mLoding.dismiss();
                // Clearing the field lets the next SendWeb create a fresh dialog with its own
                // message.
                mLoding = null;
            }

            OnWebReturn(mStrCmd, strVal);
            Log.e("strCMD", mStrCmd + "OnWebReturn");
        }
    }

    /**
     * Shared by every WebTask of this instance; it is created in SetLoding and cleared in
     * onPostExecute.
     */
    LodingDialog mLoding = null;
}
