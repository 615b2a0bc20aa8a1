/*
 * Resets a driver's password by phone. The phone button asks the server to send an SMS code, and
 * the auth button sends that code with the phone number to the find endpoint. Both replies return
 * through OnWebReturn under the tags "sms" and "find_password". On success the new password is
 * read from CarPoolDataManager, shown in a dialog and saved only when the user confirms. init and
 * webInit both run in onCreate before any click can reach the handlers that use their views and
 * helpers.
 */
package com.priterel.carpoold;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priterel.carpoold.dialog.CarPoolDialog;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.ProcFindPW;
import com.priterel.carpoold.web.ProcSMS_S0107;
import com.priterel.carpoold.web.SimpleDialog;
import com.priterel.carpoold.web.WEBDefine;
import com.priterel.carpoold.web.WebProc;

import java.util.HashMap;

public class PwFindActivity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener {

    RelativeLayout back;
    Button         btn_phone, btn_find, btn_auth;
    EditText       et_phone, et_auth;
    CarPoolDataManager manager;

    WebProc mWebProc;

    ProcSMS_S0107 mProcSMSS0107;
    ProcFindPW mProcFindPw;
    boolean isOk=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_findpw);
        init();
        webInit();
    }


    public void init() {
        manager = CarPoolDataManager.getIntance();
        back = (RelativeLayout) findViewById(R.id.back);
        btn_phone = (Button) findViewById(R.id.btn_phone);
        btn_auth  = (Button) findViewById(R.id.btn_auth);

        et_phone  = (EditText) findViewById(R.id.et_phone);
        et_auth   = (EditText) findViewById(R.id.et_auth);

        back.setOnClickListener(this);
        btn_phone.setOnClickListener(this);
        btn_auth.setOnClickListener(this);

    }

    public void webInit() {
        mWebProc = new WebProc(this, this, false);
        mProcFindPw  = new ProcFindPW();
        mProcSMSS0107 = new ProcSMS_S0107();
    }

    public void setSMS() { //번호 인증
        String url = WEBDefine.URL +"/proc/utl/sms_sender.php";
        // Sends the phone field as typed; the reply arrives under the "sms" tag.
        HashMap<String, String> param = mProcSMSS0107.GetParm(et_phone.getText().toString());
        mWebProc.setURL(url);
        mWebProc.SendWeb("sms", param, "");
    }

    public void setFindPw() { //비밀번호 찾기
        String url = WEBDefine.URL +"/proc/account/driver/find.php";
        // Reads the phone field again at this point, so its current text is what gets sent with
        // the code, not necessarily the number the SMS went to.
        HashMap<String, String> param = mProcFindPw.GetParm(et_auth.getText().toString(), et_phone.getText().toString());
        mWebProc.setURL(url);
        mWebProc.SendWeb("find_password", param, "");
    }

    @Override
    public void OnWebReturnInBackground(String URI, String Response) {

    }

    @Override
    public void onClick(View view) {
        if (view == back) {
            finish();
        } else if(view==btn_phone){
            isOk=true;
            setSMS();
        } else if(view==btn_auth){
            // An empty code is not sent; a toast is shown instead.
            if(!et_auth.getText().toString().equals("")) {
                setFindPw();
            } else {
                Toast.makeText(PwFindActivity.this, R.string.auth_ok,Toast.LENGTH_SHORT).show();
            }
        }

    }
    @Override
    public void OnWebReturn(String URI, String Response, boolean err, String errMessage) {
        if (URI == "sms") {
            if(mProcSMSS0107.Parsing(Response)){
                Toast.makeText(PwFindActivity.this, R.string.auth_Go,Toast.LENGTH_SHORT).show();
            } else {
                // E0121 and E0122 each get their own toast; any other SMS failure shows nothing.
                if(Response.contains("E0121")){
                    Toast.makeText(PwFindActivity.this, R.string.auth_err,Toast.LENGTH_SHORT).show();
                } else if(Response.contains("E0122")){
                    Toast.makeText(PwFindActivity.this, R.string.auth_over, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (URI == "find_password") {
            if (mProcFindPw.Parsing(Response)) {
                SimpleDialog mSimpleDialog = new SimpleDialog(PwFindActivity.this);
                // The new password comes from manager and is shown through the newpw format
                // string; pressing OK stores it with setRefPw and closes the screen.
                mSimpleDialog.setMessage(String.format(getResources().getString(R.string.newpw), manager.getPw()));
                mSimpleDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CarPoolDataManager.setRefPw(PwFindActivity.this, manager.getPw());
                        finish();
                    }
                });
                mSimpleDialog.show();
            } else {
                // Every find failure gets the generic SERVER_FAIL dialog, whatever error code the
                // reply holds.
                CarPoolDialog dlg = new CarPoolDialog(PwFindActivity.this);
                dlg.setType(CarPoolDialog.SERVER_FAIL);
                dlg.show();
            }
        }
    }
}
