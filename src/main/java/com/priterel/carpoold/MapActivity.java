/*
 * Shows a driver's ride with one passenger: the map with car and passenger markers, the
 * passenger's details, and buttons that move the ride forward through server requests. The
 * passenger, the ride and the passengers' positions are read from the shared CarPoolDataManager
 * instance on each use, not cached. A 5-second timer started in onStart sends the driver's
 * location over the socket, and GPS changes and socket PLACE messages redraw the markers. Each
 * server reply is routed by its proc name and sets a flag that switches which buttons are visible.
 * The unread-chat badge is refreshed by a message listener that is registered only between
 * onResume and onPause.
 */
package com.priterel.carpoold;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.priterel.carpoold.SOCKET.DefApp;
import com.priterel.carpoold.SOCKET.SocketManager;
import com.priterel.carpoold.UserUtil.UtilCarPool;
import com.priterel.carpoold.UserUtil.UtilImgTask;
import com.priterel.carpoold.UserUtil.Util_Ui;
import com.priterel.carpoold.dialog.CallDialog;
import com.priterel.carpoold.dialog.CancelDialog;
import com.priterel.carpoold.dialog.CarPoolDialog;
import com.priterel.carpoold.dialog.WonDialog;
import com.priterel.carpoold.items.CustmerItem;
import com.priterel.carpoold.items.DriverAreaitem;
import com.priterel.carpoold.items.DriverItem;
import com.priterel.carpoold.items.DriverPositem;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.ProcArrive_Start_S0207;
import com.priterel.carpoold.web.ProcCancel_Driving_S0208;
import com.priterel.carpoold.web.ProcReq_Accumpany_S0205;
import com.priterel.carpoold.web.WEBDefine;
import com.priterel.carpoold.web.WebProc;
import com.priterel.imchat.ui.ChatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles its own clicks, web results and GPS callbacks, so every view listener, WebProc reply and
 * GPS change ends in a method of this class.
 */
public class MapActivity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener, GpsChangeListener {
    private LocationApplication application;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Overlay list rebuilt on each redraw: setMarker clears it, setMarker and notPosition fill it,
     * and it is handed to the map in one addOverlays call.
     */
    private ArrayList<OverlayOptions> options = new ArrayList<>();
    TextView tv_start, tv_des, tv_name, tv_gender, tv_dist, tv_time, tv_people, tv_won, tv_gasawon, tv_count;
    Button btn_call, btn_accom, btn_arrive, btn_cancel;
    CircleImageView iv_photo;
    ImageView btn_im;
    LinearLayout layout_42, layout_51;
    WebProc mWebProc;
    ProcReq_Accumpany_S0205 mProcReq_Accumpany_S0205;
    ProcCancel_Driving_S0208 mProcCancel_Driving_S0208;
    ProcArrive_Start_S0207 mProcArrive_Start_S0207;
    String flg_proc = "30";
    RelativeLayout back;
    /**
     * Replaced from the data manager on each PLACE message and again inside setMarker; entries are
     * matched to the passenger by numeric id.
     */
    ArrayList<DriverPositem> driverPositems = new ArrayList<>();
    /**
     * While true, the next setMarker recenters the map on the driver. setMarker clears it after
     * centering and sets it again whenever touchingmap is false, so the map follows the driver
     * except during the 10 seconds after a touch.
     */
    private boolean isStart = true;
    SocketManager socketManager;
    /**
     * Last driver position read from the application; overwritten by both setMarker and socket.
     */
    LatLng latlong;
    int sec;
    /**
     * Set by the map touch listener and cleared by myRunnable 10 seconds after the last touch;
     * setMarker reads it to decide whether to recenter.
     */
    private boolean touchingmap;
    private String name;
    /**
     * Scratch points reused for distanceTo instead of allocating two Locations on every redraw.
     */
    Location location1 = new Location("Loc1");
    Location location2 = new Location("Loc2");
    /**
     * Posted on mHandler with a delay; the touch listener removes any pending copy first, so each
     * touch restarts the 10-second countdown.
     */
    Runnable myRunnable = new Runnable() {
        public void run() {
            touchingmap = false;
            Log.e("touch", "off");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initMap runs before initGPS so mBaiduMap exists for any GPS callback that reaches
        // setMarker, and initRes must run before onStart's getData fills the views.
        initMap();
        webInit();
        initRes();
        // Sets the application field that setMarker and socket read; both first run from onStart,
        // after this.
        initGPS();
        chkGpsService();
        // Cleared again when the call button opens the dialer and in onDestroy.
        LocationApplication.getInstance().isMapActivityTop = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground and pairs with onStop; the START message draws
        // markers and sends a location at once, then schedules the 5-second cycle.
        initSocket();
        // Refills the passenger panel each time, so changes made on other screens show up when
        // this one returns.
        getData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the timer is stopped here; the socket handler registration stays in place.
        tHandler.sendEmptyMessage(MSG_STOP_TIMER);
    }

    private void initSocket() {
        // The manager is a shared instance, so the context and handler are set again on each start
        // to point PLACE messages at this screen.
        socketManager = SocketManager.getInstance(this);
        socketManager.setContext(this);
        socketManager.set_handler(mHandler);
        tHandler.sendEmptyMessage(MSG_START_TIMER);
    }

    private void initGPS() {
        application = LocationApplication.getInstance();
        application.onStarting();
        application.setGpsChangeListener(this);
    }

    private void webInit() {
        // One WebProc serves all three requests; each request sets its own URL right before
        // SendWeb.
        mWebProc = new WebProc(this, this, false);
        mProcReq_Accumpany_S0205 = new ProcReq_Accumpany_S0205();
        mProcCancel_Driving_S0208 = new ProcCancel_Driving_S0208();
        mProcArrive_Start_S0207 = new ProcArrive_Start_S0207();
    }

    // 출발 30분 전부터 내 위치를 승객들에게 전송
    public void socket() {
        // Sends nothing when there are no passengers, when no previous in-progress driver item
        // exists, or before the send window opens. A time that fails to parse, or an id from
        // getMyid that is not numeric, is caught and printed, and nothing is sent. It runs on the
        // main thread from MSG_START_TIMER and on a background thread from TimingTask.
        CarPoolDataManager mgr = CarPoolDataManager.getIntance();
        ArrayList<CustmerItem> customers = mgr.getAlCustmer();
        if (customers.size() != 0) {
            ArrayList<String> ids = new ArrayList<>();
            for (int i = 0; i < customers.size(); i++) {
                ids.add(customers.get(i).getId());
            }
            // Taken straight from the application at each call, so the coordinates sent are the
            // newest GPS values, not the ones last drawn.
            latlong = new LatLng(application.latitude, application.longitude);
            DriverItem item = mgr.getProcedingDriverItemPrev();
            if (item != null) {
                String str = item.getTime();
                String pattern = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                Date date;
                try {
                    date = format.parse(str);
                    // 1800000 ms is 30 × 60 × 1000. For a departure of 2000-01-01 10:00:00, dd
                    // falls at 09:30:00 and locations go out once the clock passes it, after
                    // departure as well.
                    long dd = date.getTime() - 1800000L;
                    long cd = System.currentTimeMillis();
                    if (dd < cd) {
                        // The coordinates are narrowed to float, and the count of ids is passed
                        // along with the list itself.
                        socketManager.SendLocation(Long.parseLong(mgr.getMyid(this)), (float) latlong.latitude, (float) latlong.longitude, ids.size(), ids);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created on the main thread, so PLACE redraws run there; it also carries the delayed
     * myRunnable posts from the touch listener.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // PLACE comes from the socket manager when new passenger positions have arrived.
            // The list is taken again from the data manager before redrawing.
            if (msg.what == DefApp.PLACE) {
                CarPoolDataManager mgr = CarPoolDataManager.getIntance();
                driverPositems = mgr.getDriverPositem();
                setMarker();
            }
        }
    };

    /**
     * Message codes for tHandler only; they do not overlap with the socket codes that mHandler
     * handles.
     */
    final int MSG_START_TIMER = 0;
    final int MSG_STOP_TIMER = 1;
    final int MSG_UPDATE_TIMER = 2;

    /**
     * Delay in ms before the first update; TimingTask schedules later updates with its own literal
     * 5000.
     */
    final int REFRESH_RATE = 5000;
    /** Set while the screen is stopped, so a TimingTask still running posts no next update. */
    volatile boolean timerStopped;

    /**
     * All cases run on the main thread. START draws and sends once right away and schedules the
     * first UPDATE; each UPDATE starts a TimingTask whose background thread schedules the next
     * one. Started at t=0, sends go out at 0 s, about 5 s, about 10 s and so on until STOP.
     */
    Handler tHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_TIMER:
                    timerStopped = false;
                    tHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE);// 5초 후
                    // Draws at once so the map has markers without waiting for the first 5-second
                    // tick.
                    setMarker();
                    socket();
                    break;
                case MSG_STOP_TIMER:
                    // Each update reschedules itself, so removing the pending message and the flag
                    // end the cycle started in onStart.
                    timerStopped = true;
                    tHandler.removeMessages(MSG_UPDATE_TIMER);// 메세지 제거
                    break;
                case MSG_UPDATE_TIMER:
                    if (!timerStopped) {
                        TimingTask timingTask = new TimingTask();
                        // A new AsyncTask is required each time, because an AsyncTask instance can
                        // execute only once.
                        timingTask.execute();
                    }
                    break;
            }
        }
    };

    /**
     * Only sends the location; redraws come from GPS changes and socket PLACE messages, not from
     * this task.
     */
    class TimingTask extends AsyncTask<Void, Void, String> {
        int i = 0;

        @Override
        protected String doInBackground(Void... voids) {
            Log.e("TIME", "sec" + System.currentTimeMillis());
            socket();
            // Same period as REFRESH_RATE. This repeats until MSG_STOP_TIMER stops it. One update
            // at most is pending, so a restart while this task runs keeps a single cycle.
            if (!timerStopped) {
                tHandler.removeMessages(MSG_UPDATE_TIMER);
                tHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 5000);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    private void getData() {
        CarPoolDataManager manager = CarPoolDataManager.getIntance();
        // A null passenger leaves every view as it was, including the buttons set by setFlag.
        CustmerItem item = manager.getCustmerItem();
        if (item != null) {
            tv_name.setText(item.getName());
            // A gender other than "1" or "2" hides the label instead of showing a blank.
            if (item.getGender().equals("1"))
                tv_gender.setText(getString(R.string.gender_small1));
            else if (item.getGender().equals("2"))
                tv_gender.setText(getString(R.string.gender_small2));
            else
                tv_gender.setVisibility(View.GONE);
            tv_time.setText(UtilCarPool.strTime(this, item.getTrandate()));
            tv_start.setText(UtilCarPool.strArea(this, item.getStart()));
            tv_des.setText(UtilCarPool.strArea(this, item.getDestination()));
            // Shows the sum, so a pay of 10000 with a bonus of 2000 shows "12000"; the breakdown
            // is in WonDialog on tap.
            tv_won.setText((item.getPay() + item.getBonus()) + "");
            tv_won.setOnClickListener(this);
            // A bonus of 0 hides the extra line; otherwise the bonus is formatted into the gamsabi
            // string.
            if (item.getBonus() == 0) {
                tv_gasawon.setVisibility(View.GONE);
            } else {
                tv_gasawon.setVisibility(View.VISIBLE);
                tv_gasawon.setText(String.format(getString(R.string.gamsabi), item.getBonus()));

            }
            tv_people.setText(item.getPeople() + getString(R.string.people));
            setFlag(item.getFlg_proc());
            UtilImgTask task = new UtilImgTask();
            // A photo is loaded only for a non-empty path that does not contain "fpath.png";
            // otherwise the view is cleared so an earlier passenger's photo does not remain.
            if (!item.getFpath().equals("") && !item.getFpath().contains("fpath.png")) {
                task.setImg(this, iv_photo, item.getFpath());
            } else {
                iv_photo.setImageDrawable(null);
            }
            // The accompany button is disabled when the passenger's phone equals the stored
            // reference id.
            if (item.getPhone().equals(manager.getRefID(this)))
                btn_accom.setEnabled(false);
            else
                btn_accom.setEnabled(true);
            // Refreshes the unread badge for this passenger's chat on each getData.
            imchat_getData(item);
        }
    }

    /**
     * Maps a ride flag to a button set. "30" and "20" give the same layout. The call button is
     * made visible in each of the five branches. Any other flag leaves the previous visibility
     * unchanged. OnWebReturn moves to "21" after an accompany request succeeds and to "33" after
     * an arrive request succeeds.
     */
    private void setFlag(String flag) {
        if (flag.equals("30")) {
            btn_accom.setVisibility(View.VISIBLE);
            btn_arrive.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            layout_42.setVisibility(View.GONE);
            btn_call.setVisibility(View.VISIBLE);
            layout_51.setVisibility(View.GONE);
        } else if (flag.equals("20")) {
            btn_accom.setVisibility(View.VISIBLE);
            btn_arrive.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            layout_42.setVisibility(View.GONE);
            btn_call.setVisibility(View.VISIBLE);
            layout_51.setVisibility(View.GONE);
        } else if (flag.equals("21")) {
            btn_accom.setVisibility(View.GONE);
            btn_arrive.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
            layout_42.setVisibility(View.GONE);
            btn_call.setVisibility(View.VISIBLE);
            layout_51.setVisibility(View.GONE);
        } else if (flag.equals("33")) {
            btn_accom.setVisibility(View.GONE);
            btn_arrive.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            layout_42.setVisibility(View.VISIBLE);
            btn_call.setVisibility(View.VISIBLE);
            layout_51.setVisibility(View.GONE);
        } else if (flag.equals("70")) {
            btn_accom.setVisibility(View.GONE);
            btn_arrive.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            layout_42.setVisibility(View.GONE);
            btn_call.setVisibility(View.VISIBLE);
            layout_51.setVisibility(View.VISIBLE);
        }
    }

    private void initRes() {
        // Binds every view and click listener; getData and setFlag write to these fields, so this
        // must run before onStart.
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_dist = (TextView) findViewById(R.id.tv_dist);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_people = (TextView) findViewById(R.id.tv_people);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_des = (TextView) findViewById(R.id.tv_des);
        tv_won = (TextView) findViewById(R.id.tv_won);
        tv_won.setOnClickListener(this);
        tv_gasawon = (TextView) findViewById(R.id.tv_gamsawon);
        tv_gasawon.setOnClickListener(this);
        btn_call = (Button) findViewById(R.id.btn_call);
        btn_call.setOnClickListener(this);
        btn_im = (ImageView) findViewById(R.id.btn_im);
        btn_im.setOnClickListener(this);
        tv_count = (TextView) findViewById(R.id.tv_count);
        btn_accom = (Button) findViewById(R.id.btn_accom);
        btn_accom.setOnClickListener(this);
        btn_arrive = (Button) findViewById(R.id.btn_arrive);
        btn_arrive.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        layout_42 = (LinearLayout) findViewById(R.id.layout_42);
        layout_51 = (LinearLayout) findViewById(R.id.layout_51);
        iv_photo = (CircleImageView) findViewById(R.id.iv_photo);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Starts at zoom level 15; later redraws change only the center, never the zoom.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
        // Each touch marks the map as being moved by the user and restarts the 10-second countdown
        // that allows recentering again.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                touchingmap = true;
                Log.d("touch", "on");
                mHandler.removeCallbacks(myRunnable);
                mHandler.postDelayed(myRunnable, 10000);
            }
        });
    }

    /**
     * Adds one passenger marker at a fixed point and centers there, without clearing options; the
     * next setMarker clears both the list and the map.
     */
    private void testMap() {
        LatLng point = new LatLng(37.450f, 127.30f);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.posi_pass_icon);
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        options.add(option);
        mBaiduMap.addOverlays(options);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
    }

    /**
     * Renders a view into a bitmap of its measured size. The context is cast to Activity to read
     * the screen metrics, so it has to be one.
     */
    private Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Screen width and height in pixels are passed as the measure specs, and the layout is set
        // to the whole screen before drawing.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // Branches by view identity, so each listener set in initRes ends up in exactly one
        // branch.
        if (v == btn_cancel) {
            CarPoolDataManager manager = CarPoolDataManager.getIntance();
            DriverItem item = manager.getProcedingDriverItem();
            final CustmerItem citem = manager.getCustmerItem();
            // The time shown is the in-progress driver item's, not the passenger's trandate;
            // substring(3) drops the first three characters of the formatted string.
            final CancelDialog dialog = new CancelDialog(this, UtilCarPool.strTime(this, item.getTime()).substring(3), 0);
            dialog.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the boarding index of the passenger captured when the button was
                    // tapped, not the one current when the dialog is confirmed.
                    setmProcCancel_S0208(citem.getIdx_boarding());
                }
            });
            dialog.show();
        } else if (v == btn_arrive) {
            setmProcArrive_Start_S0207();
        } else if (v == btn_call) {
            // Set before the dialer opens, so other code reading the flag treats this screen as no
            // longer on top during the call.
            LocationApplication.getInstance().isMapActivityTop = false;// 통화버튼 눌렀을 경우에는 맵액티비티가 맨위에 있지 않은 것으로 간주!
            CarPoolDataManager manager = CarPoolDataManager.getIntance();
            CustmerItem item = manager.getCustmerItem();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + item.getPhone()));
            startActivity(intent);
        } else if (v == tv_won || v == tv_gasawon) {
            CarPoolDataManager manager = CarPoolDataManager.getIntance();
            CustmerItem item = manager.getCustmerItem();
            new WonDialog(this, item.getPay(), item.getBonus(), item.getTax()).show();
        } else if (v == btn_accom) {
            CarPoolDataManager manager = CarPoolDataManager.getIntance();
            final CustmerItem item = manager.getCustmerItem();
            CallDialog dialog = new CallDialog(this, UtilCarPool.strTime(this, item.getTrandate()), UtilCarPool.strArea(this, item.getStart()), UtilCarPool.strArea(this, item.getDestination()));
            dialog.setCallListener(new CallDialog.CallListener() {
                @Override
                public void onCall() {
                    // The request goes out only after the dialog's call action; closing the dialog
                    // sends nothing.
                    setProcReq_Accumpany_S0205(item.getIdx_boarding());
                }
            });
            dialog.show();
        } else if (v == back) {
            // Opens the ride list and closes this screen, the same as the system back key does.
            Intent intent = new Intent(this, DriverCurrentActivity.class);
            startActivity(intent);
            finish();
        } else if (v == btn_im) {
            imchat_onClickIMChat();
        }
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity; the explicit start and finish send the driver to
        // the ride list instead of an earlier screen.
        super.onBackPressed();
        Intent intent = new Intent(this, DriverCurrentActivity.class);
        startActivity(intent);
        finish();
    }

    // web
    /** 동승요청 */
    public void setProcReq_Accumpany_S0205(String ridx)
    {
        // The proc string comes back as callerName in OnWebReturn and must match the literal
        // checked there exactly.
        String proc = "req_accompany";
        CarPoolDataManager mgr = CarPoolDataManager.getIntance();
        String force_ltk = mgr.getLtk();
        String Idx_call 	= mgr.getIdx_call();
        String url = WEBDefine.URL + "/proc/driver/pickup.php";
        // The login token, the call index and the passenger's boarding index together identify the
        // request to pickup.php.
        HashMap<String, String> Param = mProcReq_Accumpany_S0205.GetParm(force_ltk,ridx,Idx_call);
        mWebProc.setURL(url);
        mWebProc.SendWeb(proc, Param, "");
    }

    public void setmProcCancel_S0208(String ridx)
    {
        // Reply handled under "cancel_driving_208"; on success the stored passenger is cleared and
        // the screen closes.
        String proc = "cancel_driving_208";
        CarPoolDataManager mgr = CarPoolDataManager.getIntance();
        String force_ltk = mgr.getLtk();
        String Idx_call 	= mgr.getIdx_call();
        String url = WEBDefine.URL + "/proc/driver/reject.php";
        HashMap<String, String> Param = mProcCancel_Driving_S0208.GetParm(force_ltk,ridx,Idx_call);
        mWebProc.setURL(url);
        mWebProc.SendWeb(proc, Param, "");
    }

    /**
     * Reads the boarding index from the stored passenger itself, unlike the other two requests,
     * which receive it from the caller.
     */
    public void setmProcArrive_Start_S0207()
    {
        String proc = "arrive_start";
        CarPoolDataManager mgr = CarPoolDataManager.getIntance();
        String force_ltk = mgr.getLtk();
        String Idx_call 	= mgr.getIdx_call();
        CustmerItem item = mgr.getCustmerItem();
        String ridx = item.getIdx_boarding();
        String url = WEBDefine.URL + "/proc/driver/reach.php";
        HashMap<String, String> Param = mProcArrive_Start_S0207.GetParm(force_ltk,ridx,Idx_call);
        mWebProc.setURL(url);
        mWebProc.SendWeb(proc, Param, "");
    }

    /**
     * Nothing is done off the main thread; all replies are handled in OnWebReturn.
     */
    @Override
    public void OnWebReturnInBackground(String callerName, String ret) {

    }

    @Override
    public void OnWebReturn(String callerName, String ResultStr, boolean UseLoadingDialog, String ProcFlag) {
        // Routed by the proc name given to SendWeb. On success, arrive moves to flag 33. E0101 and
        // E0402 show RELOGIN, E0401 and E0403 show PULLSEAT, and anything else shows SERVER_FAIL.
        if (callerName == "arrive_start") {
            // Parsing decides success; the raw reply is searched for error codes only when it
            // fails.
            if (mProcArrive_Start_S0207.Parsing(ResultStr)) {
                // Flag 33 hides the accompany, arrive and cancel buttons and shows layout_42.
                setFlag("33");
            } else {
                if (ResultStr.contains("E0101") || ResultStr.contains("E0402")) {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.RELOGIN);
                    dialog.show();
                } else if (ResultStr.contains("E0401")) {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.PULLSEAT);
                    dialog.show();
                } else if (ResultStr.contains("E0403")) {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.PULLSEAT);
                    dialog.show();
                } else {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.SERVER_FAIL);
                    dialog.show();
                }
            }
        }
        if (callerName == "req_accompany") {
            if (mProcReq_Accumpany_S0205.Parsing(ResultStr)) {
                // Flag 21 hides the accompany button and shows the arrive and cancel buttons.
                setFlag("21");
            } else {
                if (ResultStr.contains("E0101") || ResultStr.contains("E0402")) {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.RELOGIN);
                    dialog.show();
                } else {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.SERVER_FAIL);
                    dialog.show();
                }
            }
        }
        if (callerName == "cancel_driving_208") {
            if (mProcCancel_Driving_S0208.Parsing(ResultStr)) {
                // With the passenger cleared, a later getData shows nothing and a later setMarker
                // passes to notPosition, which finishes.
                CarPoolDataManager.getIntance().setCustmerItem(null);
                Toast.makeText(this,R.string.publish_cancel, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (ResultStr.contains("E0101") || ResultStr.contains("E0402")) {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.RELOGIN);
                    dialog.show();
                } else {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.SERVER_FAIL);
                    dialog.show();
                }
            }
        }
    }

    public void setMarker() {
        // Rebuilds all overlays from scratch on every call. The driver's point is the
        // application's GPS value narrowed to float. A missing passenger passes to notPosition,
        // which closes the screen. A position whose id matches the passenger draws the passenger
        // marker and name and the distance; otherwise the pickup area is drawn. The car marker and
        // its label are added last, in the same addOverlays call.
        if (mBaiduMap != null) {
            options.clear();
            mBaiduMap.clear();
            // Text size for both labels: 16 dp converted to pixels for this screen.
            int size = (int) Util_Ui.convertDpToPixel(16, this);
            LatLng one = new LatLng((float) application.latitude,
                    (float) application.longitude);
            CarPoolDataManager mgr = CarPoolDataManager.getIntance();
            driverPositems = mgr.getDriverPositem();
            CustmerItem item = mgr.getCustmerItem();
            if (item == null) {
                notPosition();
                return;
            }
            Log.e("driverPositems",driverPositems.size()+" 개수");
            if (driverPositems.size() != 0) {
                boolean flag = false;
                for (int i = 0; i < driverPositems.size(); i++) {
                    Log.e("driverPositems", i+" " + driverPositems.get(i).getLatitude() +" "+ driverPositems.get(i).getLongitude());
                    // The passenger id string must parse as an integer; "42" matches a position
                    // entry whose id is 42.
                    int id = Integer.parseInt(item.getId());
                    if (driverPositems.get(i).getId() == id) {// 위치 항목 아이디와 승객 아이디가 같을경우
                        // Either coordinate being exactly 0 counts as no fix and draws the area
                        // marker instead.
                        if (driverPositems.get(i).getLatitude() != 0 && driverPositems.get(i).getLongitude() != 0) {
                            name = item.getName();
                            Log.d("ids", driverPositems.get(i).getId() + "/" + item.getId());
                            LatLng one2 = new LatLng(driverPositems.get(i).getLatitude(), driverPositems.get(i).getLongitude());
                            location1.setLatitude(one.latitude);
                            location1.setLongitude(one.longitude);
                            location2.setLatitude(one2.latitude);
                            location2.setLongitude(one2.longitude);
                            // distanceTo returns meters along the earth's surface; setDis turns
                            // that into the label.
                            double dis = location1.distanceTo(location2);
                            setDis(dis);
                            BitmapDescriptor bitmap = BitmapDescriptorFactory
                                    .fromResource(R.drawable.posi_pass_icon);
                            // 화살표
                            MarkerOptions overlayOptions = new MarkerOptions()
                                    .position(one2)
                                    .icon(bitmap);
                            options.add(overlayOptions);
                            //이름
                            OverlayOptions textOption = new TextOptions()
                                    .fontSize(size)
                                    .fontColor(Color.BLACK)
                                    .text(name)
                                    .position(one2);
                            options.add(textOption);
                        } else {
                            notPosition();
                        }
                        // Set for a matching id even when the fix is missing, so the area marker
                        // is not added a second time after the loop.
                        flag = true;
                    }
                }
                if (!flag) {
                    notPosition();
                }
            } else {
                // No passenger position yet: the pickup area stands in for it.
                notPosition();
            }
            //자기위치
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.car);
            MarkerOptions overlayOptions = new MarkerOptions()
                    .position(one)
                    .icon(bitmap);
            OverlayOptions textOption = new TextOptions()
                    .fontSize(size)
                    .fontColor(Color.BLACK)
                    .text(getResources().getString( R.string.my_place))
                    .position(one);
            options.add(overlayOptions);
            options.add(textOption);
            mBaiduMap.addOverlays(options);
            if (isStart) {
                // A driver point of 0,0 means no GPS fix yet, so the map centers on the start area
                // of the in-progress driver item instead.
                if (one.latitude == 0 && one.longitude == 0) {
                    one = UtilCarPool.getAreaPosition(mgr.getProcedingDriverItem().getStart());
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(one));
                    isStart = false;
                    latlong = one;
                } else {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(one));
                    isStart = false;
                    latlong = one;
                }
            }
            // Overwritten on every call, whether or not the map was recentered.
            latlong = one;
            // Recentering is allowed again on the next redraw unless a touch happened within the
            // last 10 seconds.
            if (!touchingmap) {
                isStart = true;
            }
        }
    }

    public void setDis(double dis){
        String s;
        // Above 1000 m the value is shown in km with one decimal, e.g. 2345.6 gives " 2.3km"; up
        // to and including 1000 it stays in meters, e.g. 850.0 gives " 850.0m". String.format uses
        // the default locale, so the decimal separator can differ.
        if (dis > 1000) {
            s = String.format("%.1f", (dis / 1000));
            tv_dist.setText(" " + s + "km");
        } else {
            s = String.format("%2.1f", dis);
            tv_dist.setText(" " + s + "m");
            System.out.println(" " + s +"m");
        }
    }

    private void notPosition() {
        // Closes the screen when there is no passenger. An area-type start looks up the start
        // list, otherwise the destination list, and each entry whose idx_code equals the
        // passenger's start gets a marker and the name. With no matching entry, no passenger
        // marker is drawn.
        int size = (int) Util_Ui.convertDpToPixel(16, this);
        CarPoolDataManager mgr = CarPoolDataManager.getIntance();
        CustmerItem item = mgr.getCustmerItem();
        if (item == null) {
            finish();
            return;
        }
        name = item.getName();
        ArrayList<DriverAreaitem> items;
        if (UtilCarPool.isArea(item.getStart())) {
            items = mgr.getStartItems();
        } else {
            items = mgr.getDesitems();
        }
        for (int j = 0; j < items.size(); j++) {
            if (item.getStart().equals(items.get(j).getIdx_code())) {
                // Coordinates are stored as strings and parsed here; a value that does not parse
                // throws out of the redraw.
                LatLng one3 = new LatLng(Double.parseDouble(items.get(j).getLatitude()), Double.parseDouble(items.get(j).getLongitude()));
                location2.setLatitude(one3.latitude);
                location2.setLongitude(one3.longitude);
                double dis = location1.distanceTo(location2);
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.posi_pass_icon);
                // 화살표
                MarkerOptions overlayOptions = new MarkerOptions()
                        .position(one3)
                        .icon(bitmap);
                options.add(overlayOptions);
                //이름
                OverlayOptions textOption = new TextOptions()
                        .fontSize(size)
                        .fontColor(Color.BLACK)
                        .text(name)
                        .position(one3);
                options.add(textOption);
            }
        }
    }

    //GPS
    @Override
    public void onGpsChanged(double lati, double timl) {
        // The arguments are ignored; setMarker reads the newest position from the application
        // itself.
        setMarker();
    }

    private void chkGpsService() {

        // Reads the comma-separated list of enabled location providers from the system settings.
        String gps = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // The dialog shows unless both "gps" and "network" appear, so "gps,network" passes while
        // "network" alone prompts.
        if (!(gps.matches(".*gps.*") && gps.matches(".*network.*"))) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.gps_title);
            alertDialog.setMessage(R.string.gps_content);
            alertDialog.setPositiveButton(R.string.gps_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system location settings; nothing here rechecks the
                            // setting when the user returns.
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            MapActivity.this.startActivity(intent);
                        }
                    });
            alertDialog.setNegativeButton(R.string.gps_close,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.create().show();
        }
    }
    //GPS END


    //IM chat
    private void imchat_refreshChatData(CustmerItem citem){
        // Finds the conversation keyed by the passenger's chat username while holding the
        // conversation map's lock. With no conversation, the count is 0 and the last message
        // empty, and both values are stored on the item.
        int unreadCount = 0;
        String lastMessage = "";
        Map<String, EMConversation> mConversations;
        mConversations = EMClient.getInstance().chatManager().getAllConversations();
        synchronized (mConversations) {
            EMConversation conversation = mConversations.get(citem.imchat_getUsername());
            if (conversation != null) {
                unreadCount = conversation.getUnreadMsgCount();
                EMMessage lastmsg = conversation.getLastMessage();
                if (lastmsg != null) {
                    lastMessage = EaseCommonUtils.getMessageDigest(lastmsg, LocationApplication.getInstance().getApplicationContext());
                }
            }
        }
        citem.imchat_setUnreadCount(unreadCount);
        citem.imchat_setLastMessage(lastMessage);
    }
    private void imchat_getData(CustmerItem citem){
        imchat_refreshChatData(citem);
        int count = citem.imchat_getUnreadCount();
        // The badge is hidden at 0, shows the number from 1 to 99, and shows "99+" from 100 on,
        // e.g. 150.
        if(count == 0){
            tv_count.setVisibility(View.GONE);
            tv_count.setText("");
        }else if(count < 100){
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText(count+"");
        }else{
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("99+");
        }
    }
    private void imchat_onClickIMChat(){
        // Does nothing when the chat client has never logged in on this device.
        if(!EMClient.getInstance().isLoggedInBefore()){
            return;
        }
        CarPoolDataManager mgr = CarPoolDataManager.getIntance();
        CustmerItem citem = mgr.getCustmerItem();

        Intent intent = new Intent(this, ChatActivity.class);
        // chatType 1 with the passenger's chat username, name and photo path is what the chat
        // screen receives.
        intent.putExtra("chatType", 1);
        intent.putExtra("userId", citem.imchat_getUsername());
        intent.putExtra("nickname", citem.getName());
        intent.putExtra("fpath", citem.getFpath());
        startActivity(intent);
        LocationApplication.getInstance().isChatActivityFromList = false;
    }
    /**
     * The received, command and recalled callbacks arrive off the UI thread and refresh the badge
     * on it; read, delivered and changed events do not touch the badge.
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            //여기서부터 UI작업!
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CarPoolDataManager mgr = CarPoolDataManager.getIntance();
                    CustmerItem customer = mgr.getCustmerItem();
                    imchat_getData(customer);
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            //여기서부터 UI작업!
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CarPoolDataManager mgr = CarPoolDataManager.getIntance();
                    CustmerItem customer = mgr.getCustmerItem();
                    imchat_getData(customer);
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
            //여기서부터 UI작업!
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CarPoolDataManager mgr = CarPoolDataManager.getIntance();
                    CustmerItem customer = mgr.getCustmerItem();
                    imchat_getData(customer);
                }
            });

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while visible, so the badge updates only when this screen is in front;
        // getData in onStart covers what arrived in between.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Removed in the matching pause, so the listener does not keep this activity alive after
        // it leaves the screen.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationApplication.getInstance().isMapActivityTop = false;// 화면 종료하였으므로 top class가 아니라는것을 알림
        // The GPS goes on to a later screen that took it; a closed screen lets it go.
        if (application.gpsChangeListener == this) application.setGpsChangeListener(null);
    }
}
