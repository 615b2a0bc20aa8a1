/*
 * Shows a map that follows the device's GPS fix with a car marker and a "my place" label, and
 * overlays area markers for the current driver item, with people counts drawn as custom icons.
 * onCreate sets up the map, web client, GPS listener and socket, then draws the markers. Each GPS
 * change and each socket PLACE message redraws everything through setMarker, which clears the map
 * first. A handler-driven loop calls socket() about once a second, which sends the fix over the
 * socket once the trip is near. Touching the map pauses camera following for 10 seconds.
 */
package com.priterel.carpoold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.priterel.carpoold.SOCKET.DefApp;
import com.priterel.carpoold.SOCKET.SocketManager;
import com.priterel.carpoold.UserUtil.UtilCarPool;
import com.priterel.carpoold.UserUtil.Util_Ui;
import com.priterel.carpoold.dialog.CarPoolDialog;
import com.priterel.carpoold.items.DriverAreaitem;
import com.priterel.carpoold.items.DriverCustRespItem;
import com.priterel.carpoold.items.DriverItem;
import com.priterel.carpoold.items.DriverPositem;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.ProcArrive_Start_S0207;
import com.priterel.carpoold.web.WebProc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MapListActivity extends AppCompatActivity implements View.OnClickListener ,WebProc.OnResultListener, GpsChangeListener{

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Camera-follow flag. When true, the next setMarker recenters on the fix and clears the flag,
     * and setMarker sets it again unless the map is being touched. It starts false, so the first
     * redraw does not move the camera that initMap has already centered.
     */
    private boolean isStart;
    /**
     * True for 10 seconds after the last map touch. While it is set, setMarker does not re-arm
     * isStart, so the camera stays where the user moved it.
     */
    private boolean touchingmap;
    /**
     * Overlays added in the current redraw. setMarker clears it together with the map before
     * adding new ones.
     */
    private ArrayList<OverlayOptions> options = new ArrayList<>();
    /**
     * Ids sent with each location update. While it is empty, socket() sends nothing.
     */
    private ArrayList<DriverCustRespItem> items = new ArrayList<>();
    /**
     * Last position used for the camera or read in socket(). socket() overwrites it even when it
     * sends nothing.
     */
    LatLng latlong;
    private LocationApplication application;


    private String name;
    RelativeLayout back;
    SocketManager socketManager;

    /**
     * Replaced with the data manager's list on each PLACE message.
     */
    ArrayList<DriverPositem> driverPositems=new ArrayList<>();
    WebProc mWebProc;
    ProcArrive_Start_S0207 mProcArrive_Start_S0207;
    int sec;
    Location location1=new Location("Loc1");
    Location location2=new Location("Loc2");

    /**
     * Posted 10 seconds after the last touch to let the camera follow the fix again.
     */
    Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            touchingmap = false;
            Log.e("touch", "off");
        }
    };
    /**
     * Receives socket messages on the main thread. initSocket registers it with the socket
     * manager.
     */
    Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case DefApp.PLACE:
                    CarPoolDataManager manager = CarPoolDataManager.getIntance();
                    // The current list is emptied, then the field takes the manager's list, and
                    // the redraw runs on the main thread.
                    driverPositems.clear();
                    driverPositems=manager.getDriverPositem();
                    setMarker();
                    break;

            }
        }
    };
    final int MSG_START_TIMER = 0;
    final int MSG_STOP_TIMER = 1;
    final int MSG_UPDATE_TIMER = 2;
    /**
     * Tick period in milliseconds, 999, just under one second.
     */
    final int REFRESH_RATE = 999*1;


    /**
     * Drives the send loop. START posts the first tick one period out and runs one redraw and send
     * right away. Each UPDATE tick starts a TimingTask, which posts the next tick itself.
     */
    Handler tHandler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_START_TIMER:
                    tHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE); //don't start immediately
                    setMarker();
                    socket();
                    break;

                // STOP ends the loop and shuts the socket manager down.
                case MSG_STOP_TIMER:
                    tHandler.removeMessages(MSG_UPDATE_TIMER); // no more updates.
                    if (socketManager!=null){
                       socketManager.exit();
                    }
                    break;

                case MSG_UPDATE_TIMER:
                    new TimingTask().execute();
                    break;
            }
        }
    };
    /**
     * Sends off the main thread and posts the next tick itself while the screen lives. The loop
     * ends when pending MSG_UPDATE_TIMER messages are removed at destroy.
     */
    class TimingTask extends AsyncTask<Void, Void, String> {
        int index = 0;
        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, so SendLocation does not block the UI.
            socket();
            // A closed screen posts no next tick, so the loop ends with it.
            if (!isDestroyed())
                tHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE); //don't start immediately
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_list);
        // Keeps the screen on while the map is tracking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initGPS must come before setMarker, which reads the application's coordinates. The timer
        // message posted by initSocket is handled only after onCreate returns, because this
        // handler shares the main looper.
        initMap();
        webInit();
        initGPS();
        initSocket();
        setMarker();
        marker();
        initRes();

    }

    private void initRes() {
        back=(RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
    }
    private void initGPS() {
        application = LocationApplication.getInstance();
        application.onStarting();
        // Each new fix now redraws through onGpsChanged, and onDestroy removes this listener.
        application.setGpsChangeListener(MapListActivity.this);
    }
    private void initSocket() {
        socketManager=SocketManager.getInstance(MapListActivity.this);
        socketManager.setContext(MapListActivity.this);
        socketManager.set_handler(mHandler);
        // Starts the periodic send loop.
        tHandler.sendEmptyMessage(MSG_START_TIMER);
    }
    private void webInit() {
        mWebProc = new WebProc(this, this, false);
        mProcArrive_Start_S0207 = new ProcArrive_Start_S0207();
    }

    /**
     * Sends the current fix and the ids in items once a trip is near. It returns at once if items
     * is empty or there is no previous driver item. For a start time of 10:00:00, sending begins
     * after 09:30:00 and goes on past the start.
     */
    public  void socket(){
        if (items.size()==0){
            return;
        }
        else {
            ArrayList<String> al = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                al.add(items.get(i).getId());
            }
            latlong = new LatLng(application.latitude, application.longitude);
            CarPoolDataManager manager = CarPoolDataManager.getIntance();
            DriverItem di = manager.getProcedingDriverItemPrev();
            if (di == null)
                return;
            String start = di.getTime();
            // The start time must match this pattern. A parse failure is caught below, and nothing
            // is sent.
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // send the location only from 30 minutes before the start time
                Date date = new Date(sdFormat.parse(start).getTime() - (30 * 60 * 1000L));
                if (date.getTime() < System.currentTimeMillis()) {
                    // Coordinates are narrowed to float. The stored user id must parse as a long,
                    // or the exception is caught below.
                    socketManager.SendLocation(Long.parseLong(CarPoolDataManager.getMyid(this)), (float) latlong.latitude, (float) latlong.longitude, al.size(), al);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Opens at zoom 15, centered on the last fix the location application holds.
     */
    private void initMap()
    {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
        LatLng center = new LatLng(LocationApplication.getInstance().latitude,LocationApplication.getInstance().longitude);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
        // Each touch restarts the 10-second window. The pending reset is removed before a new one
        // is posted, so only the last touch counts.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent mEvent) {
                touchingmap = true;
                Log.d("touch","on");
                mHandler.removeCallbacks(myRunnable);
                mHandler.postDelayed(myRunnable, 10000L);
            }
        });
    }



    /**
     * Adds one marker for each start or destination area of the current driver item. Areas with
     * people > 0 get an icon rendered from marker_item that shows the count, and the others get
     * the plain site point icon. It returns without drawing when there is no current driver item.
     */
    private void marker() {
        CarPoolDataManager manager = CarPoolDataManager.getIntance();
        DriverItem drivers;
        if (manager.getProcedingDriverItem()==null){
            return;
        }
        drivers=manager.getProcedingDriverItem();
        String str=drivers.getStart();
        String[] strArray=str.split(",");
        ArrayList<DriverAreaitem> aArrayList=new ArrayList<>();
        Intent intent = getIntent();
        // This local shadows the camera-follow field and only picks the area list. A missing extra
        // means false, so destinations are shown.
        boolean isStart=intent.getBooleanExtra("isStart",false);
        if(isStart){
            aArrayList=manager.getStartItems();
        }else {
            aArrayList=manager.getDesitems();
        }
        for (int i=0; i<aArrayList.size();i++){
            DriverAreaitem areaitem=aArrayList.get(i);
            Log.e("MapList","마크X"+areaitem.getPeople()+" "+i);
            if (areaitem.getPeople()>0) {
                Log.e("MapList","마크1");
                // Coordinates are stored as strings and parsed as float. A malformed value throws
                // out of this method.
                LatLng latLng = new LatLng(Float.parseFloat(areaitem.getLatitude()), Float.parseFloat(areaitem.getLongitude()));
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View convertView = inflater.inflate(R.layout.marker_item, null);
                TextView tv_people = (TextView) convertView.findViewById(R.id.tv_people);
                tv_people.setText(areaitem.getPeople() + getString(R.string.people));
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MapListActivity.this, convertView));

                OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);
                options.add(option);
                mBaiduMap.addOverlay(option);
            }
            else {
                Log.e("MapList","마크2");
                LatLng latLng1 = new LatLng(Float.parseFloat(areaitem.getLatitude()), Float.parseFloat(areaitem.getLongitude()));
                BitmapDescriptor bitmap1 = BitmapDescriptorFactory.fromBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.site_point_icon)));
                OverlayOptions option1 = new MarkerOptions().position(latLng1).icon(bitmap1);
                options.add(option1);
                mBaiduMap.addOverlay(option1);
            }
        }

    }

    /**
     * Lays the inflated view out against the display size, then draws it into an ARGB_8888 bitmap
     * of its measured width and height, so it can serve as a marker icon.
     */
    private Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
    public void onClick(View v) {
        // Opens DriverCurrentActivity and finishes this screen so it is not left underneath.
        if (v==back){
            Intent intent=new Intent(this,DriverCurrentActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
            // Does the same as the back button after the default back handling.
            Intent intent=new Intent(this,DriverCurrentActivity.class);
            startActivity(intent);
            finish();

    }
    public void OnWebReturnInBackground(String strFuncID, String strRet) {

    }
    @Override
    public void OnWebReturn(String strFuncID, String strRet, boolean isFailed, String Orgstr) {
        // Success shows START_ARRIVAL, E0101 or E0402 shows RELOGIN, and any other failure shows
        // SERVER_FAIL.
        if (strFuncID == "arrive_start") {
            if (mProcArrive_Start_S0207.Parsing(strRet)) {
                CarPoolDialog dialog=new CarPoolDialog(MapListActivity.this);
                dialog.setType(CarPoolDialog.START_ARRIVAL);
                dialog.show();
            } else {
                if (strRet.contains("E0101") || strRet.contains("E0402")) {
                    CarPoolDialog dialog=new CarPoolDialog(MapListActivity.this);
                    dialog.setType(CarPoolDialog.RELOGIN);
                    dialog.show();
                } else {
                    CarPoolDialog dialog=new CarPoolDialog(MapListActivity.this);
                    dialog.setType(CarPoolDialog.SERVER_FAIL);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Removes pending ticks so the timer loop stops, and lets the GPS go unless a later screen
     * has taken it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tHandler.removeMessages(MSG_UPDATE_TIMER);
        if (application.gpsChangeListener == this) application.setGpsChangeListener(null);
    }

    /**
     * Redraws the whole map. It clears overlays, adds the car icon and a 16 dp black label at the
     * fix, moves the camera if following is on, and ends by re-adding area markers through
     * marker(). It runs on each GPS change, each PLACE message and the timer start.
     */
    public void setMarker(){

        if(mBaiduMap!=null){
            options.clear();
            mBaiduMap.clear();
            // Converts the 16 dp label size to pixels for this screen.
            int size = (int) Util_Ui.convertDpToPixel(16, MapListActivity.this);
            LatLng a = new LatLng((float)application.latitude,(float)application.longitude);
            BitmapDescriptor bdA = BitmapDescriptorFactory
                    .fromResource(R.drawable.car);
            OverlayOptions opt = new MarkerOptions()
                    .position(a)
                    .icon(bdA);
            OverlayOptions textOption = new TextOptions()
                    .fontSize(size)
                    .fontColor(0xFF000000)
                    .text(getResources().getString(R.string.my_place))
                    .position(a);
            options.add(opt);
            options.add(textOption);
            mBaiduMap.addOverlays(options);
            if(isStart) {
                // A fix of exactly (0,0) counts as no fix yet. The camera then uses the current
                // driver item's start area, or stays at the fix when there is no current item.
                if(a.latitude == 0 && a.longitude ==0 && CarPoolDataManager.getIntance().getProcedingDriverItem() != null){
                    a=UtilCarPool.getAreaPosition(CarPoolDataManager.getIntance().getProcedingDriverItem().getStart());
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(a));
                    isStart = false;
                    latlong = a;
                }
                else {

                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(a));
                    isStart = false;
                    latlong = a;
                }
            }

            // After any branch, latlong holds the position just drawn or centered on.
            latlong = a;
            // Re-arms following so the next redraw recenters, unless the map was touched within
            // the last 10 seconds.
            if (!touchingmap)
                isStart=true;
        }
        marker();

    }
    @Override
    public void onGpsChanged(double latitude, double longitude) {
        // The parameters are not read, because setMarker takes the fix from the location
        // application.
        setMarker();
    }

}
