/*
 * Login screen: onCreate sets the app state, initialises push only when no client id is stored,
 * wires the views, asks the server for the latest version and logs out of chat. The "update" reply
 * shows a forced or optional update dialog or calls starting, which can auto-login. The "login"
 * reply persists account and car details through CarPoolDataManager, logs into chat and opens
 * DriverMainActivity. OnWebReturnInBackground fetches destination data. Both requests share one
 * WebProc, so setURL is called before each SendWeb.
 */
package com.priterel.carpoold;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.igexin.sdk.PushManager;
import com.priterel.carpoold.dialog.CarPoolDialog;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.services.CarPoolPushService;
import com.priterel.carpoold.services.OpenPushService;
import com.priterel.carpoold.services.Utils;
import com.priterel.carpoold.web.ProcDestination;
import com.priterel.carpoold.web.ProcLogin_S0110;
import com.priterel.carpoold.web.ProcStart;
import com.priterel.carpoold.web.ProcUpdate_S0106;
import com.priterel.carpoold.web.SendHttp;
import com.priterel.carpoold.web.WEBDefine;
import com.priterel.carpoold.web.WebProc;
import com.priterel.imchat.IMChatHelper;
import com.priterel.imchat.db.IMChatDBManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,WebProc.OnResultListener {
    private static final String TAG = "LoginActivity";
    EditText tv_phone;
    TextView tv_auto;
    EditText et_pass;
    Button btn_findpw;
    ToggleButton cb_auto;
    Button btn_login;
    Button btn_join;
    LinearLayout ll_auto;
    WebProc mWebProc;
    ProcLogin_S0110 mProcLoginS0106;
    ProcUpdate_S0106 mProcUpdateS0106;
    ProcStart mProcStart;
    ProcDestination mProcDestination;
    CarPoolDataManager manager;
    /**
     * Read from the "logout" intent extra each time it is used.
     */
    Boolean logout;
    /**
     * Created during construction on the UI thread, so rImLogin runs there.
     */
    Handler handler = new Handler();
    /**
     * Polls every 100 ms while chat still reports logged in. Once it reports logged out, it logs
     * in with the current account, opens DriverMainActivity and finishes this screen.
     */
    Runnable rImLogin = new Runnable() {
        @Override
        public void run() {
            Log.e("rImLogin","ss");
            if( !IMChatHelper.getInstance().isLoggedIn() ){
                imchat_login();
                Intent intent = new Intent(LoginActivity.this, DriverMainActivity.class);
                intent.putExtra("isNew", true);
                startActivity(intent);
                finish();
            }
            else{
                handler.postDelayed(rImLogin,100L);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Utils.APP_STATE="1";
        manager = CarPoolDataManager.getIntance();
        // Push setup only happens while no client id has been stored, so a device that already has
        // one skips it.
        if(manager.getClientid() == null) {
            PushManager.getInstance().initialize(this.getApplicationContext(), OpenPushService.class);
            PushManager.getInstance().registerPushIntentService(getApplicationContext(), CarPoolPushService.class);
        }

        init();
        webInit();
        // The login flow only begins from the reply to this version request.
        setUpdate();

        // Fetched here only for logging; setLogin fetches the address again for the request.
        String ip = getIPAddress(true);
        Log.e("IPADD",ip);
        /* 채팅 로그아웃 */
        imchat_logout();
    }

    /**
     * Called after the version check passes or an optional update is dismissed. A true "logout"
     * extra wipes the stored id, password and auto-login flag before the auto-login test, so
     * auto-login cannot fire straight after a logout.
     */
    public void starting() {
        logout = getIntent().getBooleanExtra("logout", false);
        if (logout == true) {
            CarPoolDataManager.setRefID(LoginActivity.this, "");
            CarPoolDataManager.setRefPw(LoginActivity.this, "");
            cb_auto.setChecked(false);
            CarPoolDataManager.setRefLogAuto(LoginActivity.this, false);
        }

        // With auto-login saved, the stored id and password are put into the fields and sent at
        // once by setLogin.
        if ( CarPoolDataManager.getRefLogAuto(LoginActivity.this) ) {
            cb_auto.setChecked(true);
            tv_phone.setText(CarPoolDataManager.getRefID(LoginActivity.this));
            et_pass.setText(CarPoolDataManager.getRefPw(LoginActivity.this));
            setLogin();
        } else {
            cb_auto.setChecked(false);
        }
    }

    /**
     * Cancels notification id 1 and refills the fields from storage when auto-login is set, but
     * sends no login.
     */
    @Override
    public void onStart() {
        super.onStart();
        NotificationManager nMgr = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);

        nMgr.cancel(1);

       if ( CarPoolDataManager.getRefLogAuto(LoginActivity.this) ){
            cb_auto.setChecked(true);
            tv_phone.setText(CarPoolDataManager.getRefID(LoginActivity.this));
            et_pass.setText(CarPoolDataManager.getRefPw(LoginActivity.this));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Only the four clickable views get this activity as click listener; cb_auto itself is toggled
     * through the ll_auto row in onClick.
     */
    public void init() {
        ll_auto = (LinearLayout) findViewById(R.id.ll_auto);
        tv_phone = (EditText) findViewById(R.id.tv_phone);
        tv_auto = (TextView) findViewById(R.id.tv_auto);
        et_pass = (EditText) findViewById(R.id.et_pass);
        btn_findpw = (Button) findViewById(R.id.btn_findpw);
        cb_auto = (ToggleButton) findViewById(R.id.cb_auto);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_join = (Button) findViewById(R.id.btn_join);

        ll_auto.setOnClickListener(this);
        btn_findpw.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_join.setOnClickListener(this);
    }

    /**
     * One WebProc serves both requests; each result returns through OnWebReturn under the name
     * passed to SendWeb.
     */
    public void webInit() {
        mWebProc = new WebProc(this, this,false);
        mProcLoginS0106 = new ProcLogin_S0110();
        mProcUpdateS0106 = new ProcUpdate_S0106();
        mProcStart = new ProcStart();
        mProcDestination = new ProcDestination();
    }

    /**
     * Sends the typed phone and password, the stored ref id, the constant "1" and the device's
     * first non-loopback IPv4 address. The reply is handled under "login".
     */
    public void setLogin() {
        String url = WEBDefine.URL + "/proc/account/driver/login.php";
        HashMap<String, String> param = mProcLoginS0106.GetParm(tv_phone.getText().toString(),et_pass.getText().toString(),CarPoolDataManager.getRefid(this),"1",getIPAddress(true));
        mWebProc.setURL(url);
        mWebProc.SendWeb("login", param, "");
    }

    /**
     * Queries the version endpoint with parameter "1"; the reply is handled under "update".
     */
    public void setUpdate() {
        String url = WEBDefine.URL + "/proc/ref/version.php";
        HashMap<String, String> param = mProcUpdateS0106.GetParm("1");
        mWebProc.setURL(url);
        mWebProc.SendWeb("update", param, "");

    }
    /**
     * Scans interfaces in enumeration order and returns the first non-loopback address of the
     * requested family; text without a colon counts as IPv4. An IPv6 result loses any zone suffix
     * and is upper-cased, so fe80::1%wlan0 becomes FE80::1. Returns an empty string when nothing
     * matches or enumeration throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ignored) {
        } // for now eat exceptions
        return "";
    }

    /**
     * Tapping the auto-login row flips the toggle. A login is sent only when both phone and
     * password are non-empty; otherwise a toast is shown.
     */
    @Override
    public void onClick(View view) {
        if(view == ll_auto) {
            if(cb_auto.isChecked()==false){
                cb_auto.setChecked(true);
            }else{
                cb_auto.setChecked(false);
            }
        }else if(view == btn_login){
            if (tv_phone.getText().toString().equals("") || et_pass.getText().toString().equals("")){
                Toast.makeText(this,getResources().getString(R.string.strange),Toast.LENGTH_SHORT).show();
            } else {
                setLogin();
            }
        }else if(view == btn_join){
            Intent intent = new Intent(this,JoinDriverActivity.class);
            startActivity(intent);
        }else if(view == btn_findpw){
            Intent intent = new Intent(this,PwFindActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Dispatches on the request name given to SendWeb. After a successful login the id is saved in
     * every case, and the password only when auto-login is checked. The account, car and server
     * details that parsing left in the manager are then persisted.
     */
    @Override
    public void OnWebReturn(String sname, String sval,final boolean network_state,final String err) {
        if ("login" == sname) {

            if ( network_state ) {
                if ( mProcLoginS0106.Parsing(sval) ) {
                    if(cb_auto.isChecked() == true) {
                        CarPoolDataManager.setRefLogAuto(this,true);
                        CarPoolDataManager.setRefID(this, tv_phone.getText().toString());
                        CarPoolDataManager.setRefPw(this, et_pass.getText().toString());
                    } else {
                        CarPoolDataManager.setRefLogAuto(this,false);
                        CarPoolDataManager.setRefID(this, tv_phone.getText().toString());
                        CarPoolDataManager.setRefPw(this, "");
                    }
                    CarPoolDataManager.setLtk(this,manager.getLtk());
                    CarPoolDataManager.setName(this,manager.getName());
                    CarPoolDataManager.setImg(this,manager.getImg_url());
                    CarPoolDataManager.setCarNumb(this,manager.getCar_numb());
                    CarPoolDataManager.setCarType(this,manager.getCar_type());
                    CarPoolDataManager.setCarColor(this, manager.getCar_color());
                    CarPoolDataManager.setMyid(this,manager.getMyid());
                    CarPoolDataManager.setIP(this,manager.getIp());
                    CarPoolDataManager.setPORT(this,manager.getPort());

                    // When chat still reports logged in, rImLogin checks again every 100 ms and
                    // performs the same login and navigation once it reports logged out.
                    if( !IMChatHelper.getInstance().isLoggedIn() ) {
                        imchat_login();
                        Intent intent = new Intent(LoginActivity.this, DriverMainActivity.class);
                        intent.putExtra("isNew", true);
                        startActivity(intent);
                        finish();
                    }
                    else{
                        handler.postDelayed(rImLogin,100L);
                    }
                }
            } else {
                // The specific error dialogs are chosen by the E0101, E0105 or E0106 code found in
                // the reply text; any other failure shows the error string as a toast.
                if( sval.contains("E0101") ){
                    CarPoolDialog cpDialog = new CarPoolDialog(this);
                    cpDialog.setType(CarPoolDialog.LOG_FAIL);
                    cpDialog.show();
                }else if( sval.contains("E0105") ){
                    CarPoolDialog cpDialog = new CarPoolDialog(this);
                    cpDialog.setType(CarPoolDialog.LOG_FAIL2);
                    cpDialog.show();
                }else if( sval.contains("E0106") ){
                    CarPoolDialog cpDialog = new CarPoolDialog(this);
                    cpDialog.setType(CarPoolDialog.ERR_106);
                    cpDialog.show();
                }else {
                    Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
                }
            }
        }  else if ("update" == sname) {
            if ( mProcUpdateS0106.Parsing(sval) ) {
                 // An update is offered only when the server version, compared as a double, is
                 // strictly greater than WEBDefine.VER: 1.3 against 1.2 offers one, while 1.2
                 // against 1.2 goes straight to starting.
                 if( manager.getVersion()  > Double.parseDouble(WEBDefine.VER)){
                    // "0" means forced: the dialog cannot be cancelled, and both buttons end the
                    // process, the positive one after opening the site. Any value other than "0"
                    // or "1" shows no dialog and never calls starting.
                    if (manager.isUpdate().equals("0")) {
                        //필수
                        CarPoolDialog cpDialog = new CarPoolDialog(this);
                        cpDialog.setType(CarPoolDialog.UPDATE_FORCE);
                        cpDialog.setCancelable(false);
                        cpDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(manager.getSite()));
                                startActivity(browserIntent);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        cpDialog.setNagativeButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        cpDialog.show();
                    } else if (manager.isUpdate().equals("1")) { //선택
                        CarPoolDialog cpDialog = new CarPoolDialog(this);
                        cpDialog.setType(CarPoolDialog.UPDATE);
                        cpDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(manager.getSite()));
                                startActivity(browserIntent);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        // An optional update that is declined goes on to the start as before.
                        cpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                starting();
                            }
                        });
                        cpDialog.show();
                    }

                } else{
                     starting();
                 }

                // Repeats the logout and auto-login handling from starting without calling
                // setLogin. This keeps the fields in line with stored state even while an update
                // dialog is open.
                logout = getIntent().getBooleanExtra("logout", false);
                if (logout == true) {
                    CarPoolDataManager.setRefID(LoginActivity.this, "");
                    CarPoolDataManager.setRefPw(LoginActivity.this, "");
                    cb_auto.setChecked(false);
                    CarPoolDataManager.setRefLogAuto(LoginActivity.this, false);
                }

                if ( CarPoolDataManager.getRefLogAuto(LoginActivity.this) ) {
                    cb_auto.setChecked(true);
                    tv_phone.setText(CarPoolDataManager.getRefID(LoginActivity.this));
                    et_pass.setText(CarPoolDataManager.getRefPw(LoginActivity.this));
                } else {
                    cb_auto.setChecked(false);
                }
            }
        }
    }

    /**
     * After a login reply that parses, this posts synchronously to the destination endpoint with
     * ProcStart's parameters and lets ProcStart parse the result.
     */
    @Override
    public void OnWebReturnInBackground(String sname, String sval) {
        if( "login" == sname  && mProcLoginS0106.Parsing(sval) ) {
            String result = new SendHttp().postHttpClientToString(WEBDefine.URL + "/proc/ref/destination.php", mProcStart.GetParm());
            mProcStart.Parsing(result);
        }
    }

    /* 채팅 로그인 */
    private void imchat_login() {
        /* 네트워크 체크 */
        if ( !EaseCommonUtils.isNetWorkConnected(this) ) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }

        // The chat name is built by LogicManager from the stored my-id and ref id, with the shared
        // password. When the network is down, the toast above ends the method before any login,
        // but callers still open the main screen.
        String drvA = CarPoolDataManager.getMyid(this);
        String psrA = CarPoolDataManager.getRefID(this);

        final String currentUsername = LogicManager.getInstance().imchat_userNameFormat(drvA, psrA);
        final String currentPassword = LogicManager.getInstance().imchat_password();

        Log.d(TAG, "currentUsername: " + currentUsername);

        if( true ){
            // Runs on every login, before setCurrentUserName switches the user.
            IMChatDBManager.getInstance().closeDB();
        }

        IMChatHelper.getInstance().setCurrentUserName(currentUsername);

        long loginStartTime = System.currentTimeMillis();

        Log.d(TAG, "EMClient.getInstance().login");

        // Login is asynchronous, so callers have already moved on when onSuccess loads groups and
        // conversations and sets the push nickname to the stored name. Errors are posted to the UI
        // thread because a toast is shown there.
        EMClient.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
                Log.d(TAG, "login: onSuccess");
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(
                        CarPoolDataManager.getName(LoginActivity.this));
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(TAG, "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                Log.d(TAG, "login: onError: " + code);
                LoginActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        String notLogin = getApplicationContext().getString(R.string.imchat_notlogin);
                        Toast.makeText(getApplicationContext(), notLogin + " " + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /* 채팅 로그아웃 */
    private void imchat_logout() {
        // Returns at once when chat is not logged in; otherwise it asks IMChatHelper to log out
        // with true as its first argument, and both result callbacks post empty UI-thread
        // runnables.
        if ( !IMChatHelper.getInstance().isLoggedIn() )
            return;

        IMChatHelper.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
            @Override
            public void onError(int i, String s) {
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
            @Override
            public void onProgress(int i, String s) {}
        });
    }
}
