/*
 * Shows the driver's current carpool trip and keeps it up to date. The screen has a header with
 * the trip details and a paged list of riders, lets the driver pick riders up, cancel the trip or
 * share it, and sends the driver's position over a socket while the screen is visible. onCreate
 * builds the views and web request objects and posts socket setup; each onStart reloads page 1 of
 * riders into CarPoolDataManager's shared customer list. OnWebReturn routes each reply by its tag
 * ("consumers", "req_accompany", "cancel") and redraws the header and the list. The
 * tHandler/TimingTask chain calls socket() about every 5 s between onStart and onStop, onDestroy
 * releases both socket managers, and a chat listener held from onResume to onPause refreshes the
 * list when messages arrive.
 */
package com.priterel.carpoold;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.priterel.carpoold.SOCKET.DefApp;
import com.priterel.carpoold.SOCKET.SocketManager;
import com.priterel.carpoold.SOCKET.SocketManager_02;
import com.priterel.carpoold.UserUtil.UtilCarPool;
import com.priterel.carpoold.adapter.CustmerListAdapter;
import com.priterel.carpoold.dialog.CallDialog;
import com.priterel.carpoold.dialog.CarPoolDialog;
import com.priterel.carpoold.dialog.ShareDialog;
import com.priterel.carpoold.items.CustmerItem;
import com.priterel.carpoold.items.DriverAreaitem;
import com.priterel.carpoold.items.DriverItem;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.ProcCancel_S0206;
import com.priterel.carpoold.web.ProcCustomerList_S0204;
import com.priterel.carpoold.web.ProcReq_Accumpany_S0205;
import com.priterel.carpoold.web.WEBDefine;
import com.priterel.carpoold.web.WebProc;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements WebProc.OnResultListener so that the one mWebProc delivers every server reply to
 * OnWebReturn, and View.OnClickListener so that onClick handles the header buttons, the header
 * trip row and the back area.
 */
public class DriverCurrentActivity extends AppCompatActivity implements WebProc.OnResultListener, View.OnClickListener {
    TextView tv_time,tv_seat,tv_start,tv_destination,tv_remark,tv_road;
    RelativeLayout back;
    Button btn_cancel,btn_reload;
    ImageView iv_share;
    WebProc mWebProc;
    CustmerListAdapter custmerListAdapter;
    ListView list;
    ProcCustomerList_S0204 mProcCustomerList_S0204;
    ProcReq_Accumpany_S0205 mProcReq_Accumpany_S0205;
    ProcCancel_S0206 mProcCancel_S0206;
    LinearLayout layout_current;
    /**
     * When true at onStart, that start only clears the flag and skips the rider reload, so the
     * list and page counter stay as they were.
     */
    public static boolean isDial = false;
    int sec;
    /**
     * Next page number to request. Every request passes page++, so after the page 1 request page
     * holds 2, and OnWebReturn reads "page - 1 == 1" as "the last request was page 1".
     */
    int page=1;
    /**
     * Set when a scroll starts a page load and cleared by any "consumers" reply, success or not,
     * so only one scroll-triggered load is in flight.
     */
    private boolean isMoreLoading = false;
    /**
     * Written by onScroll and read when scrolling stops, to decide whether to load the next page.
     */
    boolean lastitemVisibleFlag;
    private LocationApplication application;
    /**
     * Set in onDestroy so that any MSG_UPDATE_TIMER still queued starts no new TimingTask.
     */
    private boolean isNoLife=false;
    /**
     * Taken from the "isNew" extra; getData opens the share dialog once after the first successful
     * list load, then clears it.
     */
    private boolean isNewTest=false;

    private SocketManager socketManager;
    private SocketManager_02 socketManager_02;

    /**
     * Posted from onCreate so that socket setup runs on the main looper after the current
     * lifecycle callbacks, which means the first onStart still sees socketManager as null.
     */
    Runnable initSocketR = new Runnable() {
        @Override
        public void run() {
            initSocket();
        }
    };
    /**
     * Both socket managers are given this handler. Only REFRESH is handled, and it reveals the
     * reload button in the list header.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if( msg.what == DefApp.REFRESH ){
                btn_reload.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_current);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isNoLife=false;
        initRes();
        initGPS();
        initWeb();
        // Because this is posted rather than called, the first timer start comes from initSocket
        // and not from onStart.
        mHandler.post(initSocketR);
        isNewTest = getIntent().getBooleanExtra("isNew",false);
    }

    private void initGPS() {
        application = LocationApplication.getInstance();
    }

    private void initSocket() {
        socketManager = SocketManager.getInstance(this);
        socketManager.setContext(this);
        socketManager.set_handler(mHandler);
        // Only socketManager is used by socket(), and it is assigned just above, so the queued
        // MSG_START_TIMER can send a location even though socketManager_02 is set up after it.
        tHandler.sendEmptyMessage(MSG_START_TIMER);
        socketManager_02 = SocketManager_02.getInstance(this);
        socketManager_02.setContext(this);
        socketManager_02.set_handler(mHandler);
        // The id must be a decimal integer string, or Integer.parseInt throws. Without an id, no
        // connect is sent and the RELOGIN dialog is shown.
        if (CarPoolDataManager.getIntance().getMyid() != null)
            socketManager_02.SendConn(Integer.parseInt(CarPoolDataManager.getIntance().getMyid()));
        else {
            CarPoolDialog carPoolDialog = new CarPoolDialog(DriverCurrentActivity.this);
            carPoolDialog.setType(CarPoolDialog.RELOGIN);
            carPoolDialog.show();
        }

    }

    /**
     * Reload order: clear the area counts, bind a fresh adapter to the shared customer list, empty
     * that list, then request page 1 (page becomes 2).
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The first start leaves the chain to initSocket; a later one restarts what onStop paused.
        if (socketManager != null) tHandler.sendEmptyMessage(MSG_START_TIMER);
        if(isDial) {
            isDial = false;
        }else {
            page = 1;
            getItemClear();
            getList();
            // Emptying the list before the page 1 request means the reply builds the list from
            // nothing rather than adding to riders left from an earlier visit.
            CarPoolDataManager.getIntance().getAlCustmer().clear();
            setCustomerList_S0204(page++);

            // A null or empty start-area list shows the RELOGIN dialog. The page 1 request above
            // has already been sent.
            if (CarPoolDataManager.getIntance().getStartItems() == null || CarPoolDataManager.getIntance().getStartItems().size() == 0) {
                CarPoolDialog carPoolDialog = new CarPoolDialog(DriverCurrentActivity.this);
                carPoolDialog.setType(CarPoolDialog.RELOGIN);
                carPoolDialog.show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending start and update messages pauses the 5 s chain while the screen is
        // not visible. onStart restarts the chain.
        tHandler.sendEmptyMessage(MSG_STOP_TIMER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before exitSocket is queued. The socket release then runs on tHandler after any
        // timer messages already waiting, and those messages start no task because of this flag.
        isNoLife = true;
        tHandler.post(new Runnable() {
            @Override
            public void run() {
                exitSocket();
            }
        });
    }
    /**
     * What codes for tHandler. The chain runs START, then UPDATE repeatedly; STOP cancels whatever
     * is pending.
     */
    final int MSG_START_TIMER = 0;
    final int MSG_STOP_TIMER = 1;
    final int MSG_UPDATE_TIMER = 2;
    final int REFRESH_RATE = 5000;
    /** Set while the screen is stopped, so a TimingTask still running posts no next update. */
    volatile boolean timerStopped;
    /**
     * Drives the periodic location send on the main looper. START clears timerStopped, queues an
     * immediate UPDATE and calls socket() once on this thread. Each UPDATE launches a TimingTask,
     * which sends again in the background and queues the next UPDATE. STOP marks the chain stopped
     * and drops the queued messages.
     */
    Handler tHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_START_TIMER:
                    timerStopped = false;
                    tHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
                    // At start, the location is therefore sent here and again moments later by the
                    // first TimingTask; after that it is sent about every 5 s.
                    socket();

                    break;

                case MSG_UPDATE_TIMER:
                    // Both checks are needed: isNoLife covers a destroyed screen, and timerStopped
                    // covers one that is stopped but not yet destroyed.
                    if (!isNoLife && !timerStopped) {
                        new TimingTask().execute();
                    }
                    break;

                case MSG_STOP_TIMER:
                    timerStopped = true;
                    tHandler.removeMessages(MSG_UPDATE_TIMER);
                    tHandler.removeMessages(MSG_START_TIMER);
                    break;

            }
        }

    };

    /**
     * Runs socket() off the main thread, then schedules the next tick. The next send comes 5 s
     * after this one finishes, so the real period is 5 s plus the send time.
     */
    class TimingTask extends AsyncTask<Void, Void, String> {
        int i=0;
        @Override
        protected String doInBackground(Void... params) {
            Log.e("TIME","sec"+System.currentTimeMillis());
            socket();
            // One update at most is pending, so a restart while this task runs keeps one chain.
            if (!timerStopped) {
                tHandler.removeMessages(MSG_UPDATE_TIMER);
                tHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 5000);
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Sends the driver's position only when the customer list is non-empty, the earlier driver
     * item exists, and departure is less than 30 minutes away or already past. The ids of riders
     * whose status is "21" or "33" go along with their count. For example, riders 11 ("21"), 12
     * ("70") and 13 ("33") give ids [11, 13] and a count of 2. An empty customer list sends
     * nothing, not even the position.
     */
    public void socket() {
        CarPoolDataManager carPoolDataManager = CarPoolDataManager.getIntance();
        ArrayList<CustmerItem> custmerItems = carPoolDataManager.getAlCustmer();
        if(custmerItems.size() != 0) {
            ArrayList<String> bdIds = new ArrayList<>();
            for (int i = 0; i < custmerItems.size(); i++){
                if ("21".equals(custmerItems.get(i).getFlg_proc()) || "33".equals(custmerItems.get(i).getFlg_proc()))
                    bdIds.add(custmerItems.get(i).getId());
            }
            // Latitude and longitude come from the LocationApplication singleton fetched in
            // initGPS, as last stored there.
            LatLng latlng = new LatLng(application.latitude, application.longitude);
            DriverItem item = carPoolDataManager.getProcedingDriverItemPrev();
            if(item != null) {
                String travleTime = item.getTime();
                // The trip time must match this pattern in the device's default time zone. A parse
                // failure, or a non-numeric id in Long.parseLong, lands in the catch below and
                // skips this send only.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date travle = format.parse(travleTime);
                    Date now = new Date(System.currentTimeMillis());
                    // send the location from 30 minutes before departure on
                    if (travle.getTime() - 1800000 < now.getTime()) {
                        socketManager.SendLocation(Long.parseLong(CarPoolDataManager.getMyid(this)), (float) latlng.latitude, (float) latlng.longitude, bdIds.size(), bdIds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The people on board ("70"), counted anew by getData from the whole customer list.
     */
    int compleatePeople = 0;
    /**
     * Refills the header from the current driver item, then recounts the people at status "70"
     * across the whole list. The cancel button is hidden when that count equals the seat count.
     * For example, with 3 seats, riders of 2 and 1 people at "70" total 3 and hide it, while 2
     * leaves it visible. With no driver item, the button stays visible.
     */
    private void getData(){
        CarPoolDataManager carPoolDataManager = CarPoolDataManager.getIntance();
        DriverItem item = carPoolDataManager.getProcedingDriverItem();
        if(item != null) {
            tv_time.setText(UtilCarPool.strTime(this,item.getTime()));
            tv_seat.setText(item.getSit() + getString(R.string.sit));
            tv_start.setText(UtilCarPool.strArea(this,item.getStart()) + "");
            tv_destination.setText(UtilCarPool.strArea(this,item.getDestination()) + "");
            if (item.getRoad() == 0)
                tv_road.setText(getString(R.string.ex_road));
            else
                tv_road.setText(getString(R.string.nat_road));
            tv_remark.setText(item.getRemark());
        }
        ArrayList<CustmerItem> custmerItems = carPoolDataManager.getAlCustmer();
        compleatePeople = 0;
        for (CustmerItem i : custmerItems){
            if (i.getFlg_proc().equals("70")){
                compleatePeople += i.getPeople();
            }
        }
        if(item != null && item.getSit() == compleatePeople){
            btn_cancel.setVisibility(View.GONE);
        }else{
            btn_cancel.setVisibility(View.VISIBLE);
        }
        if(isNewTest){
            isNewTest = false;
            shareDialogShow();
        }
        // The adapter was built over the shared customer list, so notifying it redraws from
        // whatever the parse left in that list.
        custmerListAdapter.notifyDataSetChanged();
    }

    /**
     * Called on every onStart, so each start binds a new adapter. Its call listener reads the
     * rider at pos from the shared list, shows that rider's time and areas in a CallDialog, and on
     * confirm sends the pickup request with that rider's boarding index.
     */
    public void getList(){

        custmerListAdapter = new CustmerListAdapter(DriverCurrentActivity.this, CarPoolDataManager.getIntance().getAlCustmer());
        custmerListAdapter.setOnCallListener(new CustmerListAdapter.OnCallListener() {
            @Override
            public void onCall(int pos) {
                final CustmerItem item = CarPoolDataManager.getIntance().getAlCustmer().get(pos);
                CallDialog callDialog = new CallDialog(DriverCurrentActivity.this,UtilCarPool.strTime(DriverCurrentActivity.this,item.getTrandate()),UtilCarPool.strArea(DriverCurrentActivity.this,item.getStart()),UtilCarPool.strArea(DriverCurrentActivity.this,item.getDestination()));
                callDialog.setCallListener(new CallDialog.CallListener() {
                    @Override
                    public void onCall() {
                        setProcReq_Accumpany_S0205(item.getIdx_boarding());
                    }
                });
                callDialog.show();
            }
        });
        list.setAdapter(custmerListAdapter);
    }
    /**
     * Wires all clicks to onClick. Header views are looked up in the inflated header, while back
     * and list come from the activity layout. The header is pre-filled from the earlier driver
     * item so it shows something before the first server reply; getData later overwrites it from
     * the current item.
     */
    private void initRes(){
        // Inflating with a null parent leaves the header without layout params until ListView
        // attaches it through addHeaderView.
        View header = getLayoutInflater().inflate(R.layout.activity_driver_current_header,null,false);
        btn_reload = (Button)header.findViewById(R.id.btn_reload);
        // Hidden until a socket REFRESH message, and hidden again by the next successful
        // "consumers" reply.
        btn_reload.setVisibility(View.GONE);
        btn_reload.setOnClickListener(this);
        back = (RelativeLayout)findViewById(R.id.back);
        back.setOnClickListener(this);
        tv_time = (TextView)header.findViewById(R.id.tv_time);
        tv_seat = (TextView)header.findViewById(R.id.tv_seat);
        tv_road = (TextView)header.findViewById(R.id.tv_road);
        tv_start = (TextView)header.findViewById(R.id.tv_start);
        tv_destination = (TextView)header.findViewById(R.id.tv_destination);
        tv_remark = (TextView)header.findViewById(R.id.tv_remark);
        layout_current = (LinearLayout)header.findViewById(R.id.layout_current);
        layout_current.setOnClickListener(this);
        iv_share = (ImageView)header.findViewById(R.id.iv_share);
        Glide.with(this).load(R.drawable.btn_share_img_y).into(iv_share);
        iv_share.setOnClickListener(this);

        btn_cancel = (Button)header.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        DriverItem item = CarPoolDataManager.getIntance().getProcedingDriverItemPrev();

        if(item != null) {
            tv_time.setText(UtilCarPool.strTime(this,item.getTime()));
            tv_seat.setText(item.getSit() + getString(R.string.sit));
            tv_start.setText(UtilCarPool.strArea(this,item.getStart()) + "");
            tv_destination.setText(UtilCarPool.strArea(this,item.getDestination()) + "");
            if (item.getRoad() == 0)
                tv_road.setText(getString(R.string.ex_road));
            else
                tv_road.setText(getString(R.string.nat_road));
            tv_remark.setText(item.getRemark());
        }




        list = (ListView)findViewById(R.id.list);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Loads the next page when scrolling comes to rest with the last row in view and
                // no page load pending.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastitemVisibleFlag && !isMoreLoading){
                    setCustomerList_S0204(page++);
                    // Set after the request is sent, but replies arrive through WebProc's
                    // callback, so a reply cannot clear it before this line runs.
                    isMoreLoading = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // For example, first visible 5, visible count 6 and total 11 gives 11 ≥ 11, so the
                // last row is in view. The total includes the header row, and an empty list (total
                // 0) never counts.
                lastitemVisibleFlag = (i2 > 0) && (i + i1 >= i2);
            }
        });
        // The header is added here during onCreate, while setAdapter happens later in onStart
        // through getList. Older ListView versions require headers to be added before an adapter
        // is set.
        list.addHeaderView(header);
    }
    /**
     * One WebProc serves all three requests. Each request method therefore sets the URL just
     * before SendWeb, and the tag passed to SendWeb is what OnWebReturn uses to tell the replies
     * apart.
     */
    private void initWeb(){
        mWebProc = new WebProc(DriverCurrentActivity.this,this,false);
        mProcCustomerList_S0204 = new ProcCustomerList_S0204();
        mProcReq_Accumpany_S0205 = new ProcReq_Accumpany_S0205();
        mProcCancel_S0206 = new ProcCancel_S0206();
    }

    /**
     * Asks for one page of riders for the current call, identified by the stored ltk and idx_call;
     * the page number is sent as a string. The reply comes back tagged "consumers".
     */
    public void setCustomerList_S0204(int page){
        Log.e("time",System.currentTimeMillis()+"time");
        CarPoolDataManager carPoolDataManager = CarPoolDataManager.getIntance();
        String url = WEBDefine.URL + "/proc/driver/consumers.php";
        HashMap<String,String> params = mProcCustomerList_S0204.GetParm(carPoolDataManager.getLtk(),carPoolDataManager.getIdx_call(),page+"");
        mWebProc.setURL(url);
        mWebProc.SendWeb("consumers",params,"");
    }
    /**
     * Asks the server to cancel the current call. The reply comes back tagged "cancel".
     */
    public void setmProcCancel_S0206(){
        CarPoolDataManager carPoolDataManager = CarPoolDataManager.getIntance();
        String url = WEBDefine.URL + "/proc/driver/publish_cancel.php";
        HashMap<String,String> params = mProcCancel_S0206.GetParm(carPoolDataManager.getLtk(),carPoolDataManager.getIdx_call());
        mWebProc.setURL(url);
        mWebProc.SendWeb("cancel",params,"");
    }

    /**
     * Asks the server to record pickup of the given boarding. The reply comes back tagged
     * "req_accompany".
     */
    public void setProcReq_Accumpany_S0205(String idx_boarding){
        CarPoolDataManager carPoolDataManager = CarPoolDataManager.getIntance();
        String url = WEBDefine.URL + "/proc/driver/pickup.php";
        HashMap<String,String> params = mProcReq_Accumpany_S0205.GetParm(carPoolDataManager.getLtk(),idx_boarding,carPoolDataManager.getIdx_call());
        mWebProc.setURL(url);
        mWebProc.SendWeb("req_accompany",params,"");
    }

    @Override
    public void OnWebReturnInBackground(String what, String result) {

    }

    /**
     * Success is decided only by each request object's Parsing(result); isOk and etc are not
     * consulted. Error dialogs are chosen by searching the raw result text for error codes.
     */
    @Override
    public void OnWebReturn(String what, String result, boolean isOk, String etc) {
        if( what == "consumers" ){
            Log.e("time",System.currentTimeMillis()+"time2");
            isMoreLoading = false;
            if(mProcCustomerList_S0204.Parsing(result)) {
                btn_reload.setVisibility(View.GONE);
                getData();

                // With the "isFinish" extra, each successful page 1 reply (from onStart, reload or
                // a pickup) runs the automatic cancel. Replies to later pages, with page at 3 or
                // more, do not.
                if (page - 1 == 1 && getIntent().getBooleanExtra("isFinish", false)) {
                        cancel(true);
                }
            }else{
                CarPoolDialog carPoolDialog = new CarPoolDialog(DriverCurrentActivity.this);
                carPoolDialog.setType(CarPoolDialog.RELOGIN);
                carPoolDialog.show();
            }
        }else if(what =="req_accompany"){
            // After a pickup succeeds, the whole list is reloaded from page 1 so that rider
            // statuses and counts come from the server again.
            if (mProcReq_Accumpany_S0205.Parsing(result)) {
                page = 1;
                compleatePeople=0;
                CarPoolDataManager.getIntance().getAlCustmer().clear();
                getItemClear();
                setCustomerList_S0204(page++);
            } else {

                // Codes are matched by substring in this order, so a reply containing both "E0101"
                // and "E0401" gets the RELOGIN dialog.
                if (result.contains("E0101") || result.contains("E0402")) {
                    CarPoolDialog carPoolDialog = new CarPoolDialog(DriverCurrentActivity.this);
                    carPoolDialog.setType(CarPoolDialog.RELOGIN);
                    carPoolDialog.show();

                } else if (result.contains("E0401")) {
                    CarPoolDialog carPoolDialog = new CarPoolDialog(DriverCurrentActivity.this);
                    carPoolDialog.setType(CarPoolDialog.PULLSEAT);
                    carPoolDialog.show();

                } else if (result.contains("E0403")){
                    CarPoolDialog carPoolDialog = new CarPoolDialog(DriverCurrentActivity.this);
                    carPoolDialog.setType(CarPoolDialog.PICKUP_FAIL2);
                    carPoolDialog.show();

                }else{
                    CarPoolDialog carPoolDialog = new CarPoolDialog(DriverCurrentActivity.this);
                    carPoolDialog.setType(CarPoolDialog.SERVER_FAIL);
                    carPoolDialog.show();
                }
            }
        }else if(what =="cancel"){
            // On success the current trip and call index are cleared in the data manager, and
            // DriverMainActivity starts in a fresh task, replacing this one.
            if (mProcCancel_S0206.Parsing(result)){
                CarPoolDataManager carPoolDataManager = CarPoolDataManager.getIntance();
                carPoolDataManager.setProcedingDriverItem(null);
                carPoolDataManager.setIdx_call(null);
                Toast.makeText(DriverCurrentActivity.this,getString(R.string.publish_cancel2),Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(DriverCurrentActivity.this,DriverMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }else {
                if (result.contains("E0101") || result.contains("E0402")) {
                    CarPoolDialog carPoolDialog = new CarPoolDialog(DriverCurrentActivity.this);
                    carPoolDialog.setType(CarPoolDialog.RELOGIN);
                    carPoolDialog.show();

                } else {
                    CarPoolDialog carPoolDialog = new CarPoolDialog(DriverCurrentActivity.this);
                    carPoolDialog.setType(CarPoolDialog.SERVER_FAIL);
                    carPoolDialog.show();
                }
            }

        }

    }


    /**
     * Calls clearPeople on every start-area and destination-area item, so per-area counts can be
     * rebuilt by the page 1 reload that always follows.
     */
    private void getItemClear(){
        CarPoolDataManager carPoolDataManager = CarPoolDataManager.getIntance();
        for (int i=0;i<carPoolDataManager.getStartItems().size();i++){
            carPoolDataManager.getStartItems().get(i).clearPeople();
        }
        for (int i=0;i<carPoolDataManager.getDesitems().size();i++){
            carPoolDataManager.getDesitems().get(i).clearPeople();
        }

    }

    @Override
    public void onClick(View v) {
        if(v==btn_cancel){
            cancel(false);
        }
        else if(v==layout_current){
            Intent intent = new Intent(this,MapListActivity.class);
            // Requires a current driver item; the "isStart" extra is UtilCarPool.isArea applied to
            // its start field.
            intent.putExtra("isStart",UtilCarPool.isArea(CarPoolDataManager.getIntance().getProcedingDriverItem().getStart()));
            startActivity(intent);
        }else if(v==back){
            Intent intent = new Intent(this,DriverMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else if(v == btn_reload){
            // Same reload as onStart, except that the existing adapter is kept because it already
            // wraps the shared list.
            getItemClear();
            page=1;
            CarPoolDataManager.getIntance().getAlCustmer().clear();
            setCustomerList_S0204(page++);

        }else if(v == iv_share){
            shareDialogShow();
        }
    }

    /**
     * Requires a current driver item. Choice 0 in the share dialog sends a chat link through the
     * WeChat SDK; any other choice shares to QQ. Both carry the same title, summary and link to
     * URL2 plus the call index.
     */
    public void shareDialogShow() {
        final CarPoolDataManager carPoolDataManager = CarPoolDataManager.getIntance();
        final DriverItem driverItem = carPoolDataManager.getProcedingDriverItem();

        ShareDialog shareDialog = new ShareDialog(DriverCurrentActivity.this,carPoolDataManager.getName() + getString(R.string.share_title),
                driverItem.getTime(),driverItem.getStart(),driverItem.getDestination());
        shareDialog.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0){
                    sendTextMessage();
                }else{
                    CarPoolDataManager carPoolDataManager = CarPoolDataManager.getIntance();
                    DriverItem driverItem = carPoolDataManager.getProcedingDriverItem();
                    Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", DriverCurrentActivity.this);
                    Bundle params = new Bundle();
                    params.putInt("req_type", 1);

                    params.putString("title", carPoolDataManager.getName() + " " + getString(R.string.share_title));// 标题
                    params.putString("summary", getString(R.string.share_time)+" : "+ UtilCarPool.strTime(DriverCurrentActivity.this,driverItem.getTime())+"\n"+ strArea(DriverCurrentActivity.this,driverItem.getStart())
                            +" -> "+strArea(DriverCurrentActivity.this,driverItem.getDestination())+"\n"+getString(R.string.share_people)+" : "+driverItem.getSit()+getString(R.string.people)+"\n"+getString(R.string.share_ment));// 摘要
                    // The same link that sendTextMessage builds, so both share targets open the
                    // same page.
                    params.putString("targetUrl", WEBDefine.URL2 + driverItem.getIdx_call());

                    mTencent.shareToQQ(DriverCurrentActivity.this, params, qqShareListener);
                }
            }
        });

        shareDialog.show();
    }

    /**
     * Shows a toast with the outcome of the QQ share: cancelled, the completion response, or the
     * error message.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(DriverCurrentActivity.this, "onCancel",
                    Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onComplete(Object response) {
            Toast.makeText(DriverCurrentActivity.this, "onComplete: " + response.toString(),
                    Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(UiError e) {
            Toast.makeText(DriverCurrentActivity.this, "onError: " + e.errorMessage,
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Asks about cancelling the trip, or cancels outright. Riders at "70" are counted into
     * conterPeople, and riders at "21" or "33" into a local compleatePeople that hides the field
     * of the same name. When b is true and riders exist, the same dialogs are shown as for a
     * manual cancel. For example, with 3 seats and riders totalling 3 at "70" and none at
     * "21"/"33", no branch applies and nothing happens.
     */
    private void cancel(boolean b){
        CarPoolDataManager carPoolDataManager = CarPoolDataManager.getIntance();
        final DriverItem item = carPoolDataManager.getProcedingDriverItem();

        int conterPeople = 0;
        int compleatePeople = 0;
        ArrayList<CustmerItem> custmerItems = carPoolDataManager.getAlCustmer();
        for (CustmerItem i : custmerItems){
            if (i.getFlg_proc().equals("70")){
                conterPeople += i.getPeople();
            }
            if(i.getFlg_proc().equals("21") || i.getFlg_proc().equals("33")){
                compleatePeople += i.getPeople();
            }
        }
        // No riders at any of these statuses gives the CANCEL_TYPE_0 dialog, or a direct cancel
        // when automatic.
        if(conterPeople ==0  && compleatePeople==0){
            if (b){//자동취소
                setmProcCancel_S0206();
            }else {
                CarPoolDialog carPoolDialog = new CarPoolDialog(DriverCurrentActivity.this);
                carPoolDialog.setType(CarPoolDialog.CANCEL_TYPE_0);
                carPoolDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setmProcCancel_S0206();
                    }
                });
                carPoolDialog.setNagativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                carPoolDialog.show();
            }
        }else{
            // Any rider at "21" or "33" gives the CANCEL_TYPE_1 dialog. Otherwise, riders at "70"
            // short of the seat count give CANCEL_TYPE_2.
            if(compleatePeople > 0){
                CarPoolDialog carPoolDialog = new CarPoolDialog(DriverCurrentActivity.this);
                carPoolDialog.setType(CarPoolDialog.CANCEL_TYPE_1);
                carPoolDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setmProcCancel_S0206();
                    }
                });
                carPoolDialog.setNagativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                carPoolDialog.show();
            }else if(item.getSit() != conterPeople){
                CarPoolDialog carPoolDialog = new CarPoolDialog(DriverCurrentActivity.this);
                carPoolDialog.setType(CarPoolDialog.CANCEL_TYPE_2);
                carPoolDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setmProcCancel_S0206();
                    }
                });
                carPoolDialog.setNagativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                carPoolDialog.show();
            }
        }
    }

    /**
     * Builds a webpage message (link, title, multi-line description of time, areas and seats) and
     * sends it to a chat session. An API object is created on each call.
     */
    public void sendTextMessage(){
        CarPoolDataManager carPoolDataManager = CarPoolDataManager.getIntance();
        final DriverItem driverItem = carPoolDataManager.getProcedingDriverItem();

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = WEBDefine.URL2 + driverItem.getIdx_call();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = carPoolDataManager.getName() + " " + getString(R.string.share_title);
        msg.description =  getString(R.string.share_time)+" : "+ UtilCarPool.strTime(this,driverItem.getTime())+"\n"+ strArea(this,driverItem.getStart())
                +" -> "+strArea(this,driverItem.getDestination())+"\n"+getString(R.string.share_people)+" : "+driverItem.getSit()+getString(R.string.people)+"\n"+getString(R.string.share_ment);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        IWXAPI api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true);
        api.sendReq(req);
    }
    /**
     * Gives each request a unique transaction tag: the type followed by the current time in
     * milliseconds, or the bare milliseconds when the type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Turns a comma-separated list of area codes into titles. Codes are first looked up among the
     * start areas; if any code matches there, the result gets the start_name prefix and the
     * destination list is never consulted. Otherwise the codes are looked up among the destination
     * areas and the dest_name prefix is used. For example, "3,7" with start titles A and B gives
     * start_name + ". A, B". Codes found in neither list add nothing.
     */
    public static String strArea(Context context,String area) {

        String[] StartStr = area.split(",");
        StringBuffer stringBuffer = new StringBuffer();
        boolean isStart = false;
        for (int j = 0; j < StartStr.length; j++) {
            for (DriverAreaitem areaitem : CarPoolDataManager.getIntance().getStartItems()) {
                if (areaitem.getIdx_code().equals(StartStr[j])) {
                    if (j == StartStr.length - 1)
                        stringBuffer.append(areaitem.getTitle());
                    else
                        stringBuffer.append(areaitem.getTitle() + ", ");
                    isStart = true;
                    break;
                }
            }
        }

        if (!isStart) {
            for (int j = 0; j < StartStr.length; j++) {
                for (DriverAreaitem areaitem : CarPoolDataManager.getIntance().getDesitems()) {
                    if (areaitem.getIdx_code().equals(StartStr[j])) {
                        if (j == StartStr.length - 1)
                            stringBuffer.append(areaitem.getTitle());
                        else
                            stringBuffer.append(areaitem.getTitle() + ", ");
                        break;
                    }
                }
            }
            return context.getString(R.string.dest_name) + ". " + stringBuffer.toString();
        } else
            return context.getString(R.string.start_name) + ". " + stringBuffer.toString();


    }

    /**
     * super finishes this activity; the main screen is then started in a cleared task, the same as
     * tapping back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(this,DriverMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    /**
     * Detaching the handlers first stops REFRESH messages from reaching this screen's mHandler
     * before both managers exit. Runs on tHandler, posted from onDestroy.
     */
    public void exitSocket() {
        socketManager.set_handler(null);
        socketManager_02.set_handler(null);
        if (socketManager != null)
            socketManager.exit();
        if (socketManager_02 != null)
            socketManager_02.exit();
    }
    /**
     * Chat callbacks move to the UI thread before touching the adapter. Received, command and
     * recalled messages refresh the chat data and redraw the list; read, delivered and changed
     * events are ignored.
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            DriverCurrentActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    custmerListAdapter.imchat_refreshChatData();
                    custmerListAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            DriverCurrentActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    custmerListAdapter.imchat_refreshChatData();
                    custmerListAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {

        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {

        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {
            DriverCurrentActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    custmerListAdapter.imchat_refreshChatData();
                    custmerListAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so chat events only redraw the list while this
        // screen is in the foreground.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }
}
