/*
 * Lets a driver review and adjust a pending trip (departure time, seat count, remark) and publish
 * it to the server. onCreate finds the views, fills them from the pending DriverItem held by
 * CarPoolDataManager, prepares the web request helper and opens the socket connection. It then
 * opens the time picker, whose first choice leads into the seat picker. The picked values are kept
 * in the fields time and sit. The OK button checks that time is in the future, asks for
 * confirmation and posts the trip through setPublish. The reply arrives in OnWebReturn, which on
 * success notifies over the socket and restarts the task at DriverCurrentActivity.
 */
package com.priterel.carpoold;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priterel.carpoold.SOCKET.SocketManager_02;
import com.priterel.carpoold.UserUtil.UtilCarPool;
import com.priterel.carpoold.dialog.AccomPrev2Dialog;
import com.priterel.carpoold.dialog.AccomPrevDialog;
import com.priterel.carpoold.dialog.CarPoolDialog;
import com.priterel.carpoold.items.DriverItem;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.ProcPublish_S0203;
import com.priterel.carpoold.web.WEBDefine;
import com.priterel.carpoold.web.WebProc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DeployDetailActivity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener {

    TextView tv_start, tv_destination, tv_people, tv_time, tv_road;
    RelativeLayout back;
    Button btn_ok;
    EditText et_remark;
    /**
     * sit holds the seat count as text and starts at 4 until getData or the seat picker sets it;
     * time holds the departure as yyyy-MM-dd HH:mm:00 and is written only by setTime.
     */
    String sit = "4", time;
    private WebProc mWebProc;
    ProcPublish_S0203 mProcPublish_s0203;
    LinearLayout layout_people, layout_time;
    /**
     * OnWebReturn uses this after a successful publish, so initSocket must have run before any
     * reply arrives.
     */
    private SocketManager_02 socketManager_02;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deploy_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initRes must run before getData, because getData writes into the views that initRes
        // looks up.
        initRes();
        getData();
        webInit();
        initSocket();
        // Passing false makes the time picker open the seat picker after a choice, so a new trip
        // walks through both settings.
        timeDialogshow(false);
    }

    /**
     * Connects the shared socket manager under the user's id; the id string must parse as an
     * integer or parseInt throws.
     */
    private void initSocket() {
        socketManager_02 = SocketManager_02.getInstance(this);
        socketManager_02.setContext(this);
        socketManager_02.SendConn(Integer.parseInt(CarPoolDataManager.getIntance().getMyid()));
    }

    /**
     * Copies the pending trip into the views and derives time from its stored time, keeping only
     * hour and minute: it picks today at that clock time, or tomorrow if that moment has already
     * passed today.
     */
    private void getData() {
        DriverItem mItem = CarPoolDataManager.getIntance().getProcedingDriverItemPrev();
        tv_start.setText(UtilCarPool.strAreaName(mItem.getStart()));
        tv_destination.setText(UtilCarPool.strAreaName(mItem.getDestination()));
        // An empty stored time is first filled in through initTime, so the parsing below has a
        // value to read.
        if (mItem.getTime().equals("")) {
            initTime();
        }


        if (mItem.getRoad() == 0) {
            tv_road.setText(getString(R.string.ex_road));
        } else {
            tv_road.setText(getString(R.string.nat_road));
        }

        // A five-character value is read as HH:mm; for example 07:30 read at 09:00 gives today
        // 07:30, which isTimeCheck rejects, so tomorrow 07:30 is used.
        if (mItem.getTime().length() == 5) {
            setTime(0, Integer.parseInt(mItem.getTime().substring(0, 2)), Integer.parseInt(mItem.getTime().substring(3, 5)));
            if (!isTimeCheck()) {
                setTime(1, Integer.parseInt(mItem.getTime().substring(0, 2)), Integer.parseInt(mItem.getTime().substring(3, 5)));
            }
        } else {
            // Otherwise the value is taken as yyyy-MM-dd HH:mm:ss, and characters 11 to 16 give
            // its HH:mm; the stored date itself is not used.
            setTime(0, Integer.parseInt(mItem.getTime().substring(11, 16).substring(0, 2)), Integer.parseInt(mItem.getTime().substring(11, 16).substring(3, 5)));
            if (!isTimeCheck()) {
                setTime(1, Integer.parseInt(mItem.getTime().substring(11, 16).substring(0, 2)), Integer.parseInt(mItem.getTime().substring(11, 16).substring(3, 5)));
            }
        }

        et_remark.setText(mItem.getRemark());
        tv_time.setText(UtilCarPool.strTime(this, time));

        // The trip's own seat count replaces the default of 4.
        sit = mItem.getSit() + "";
        tv_people.setText(mItem.getSit() + getString(R.string.sit));
    }

    private void initTime() { // 10 minutes from now, rounded down to a multiple of 10
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 10);
        int minute = calendar.get(Calendar.MINUTE);
        // Example: at 14:37 the clock moves to 14:47, minute % 10 is 7, and the result is 14:40;
        // seconds are left as they are.
        calendar.add(Calendar.MINUTE, -(minute % 10));
        // The value is written back in the seconds-bearing format that getData's longer branch
        // reads.
        CarPoolDataManager.getIntance().getProcedingDriverItemPrev().setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));
    }

    public void webInit() {
        // This activity is passed as the result listener, so replies come back through
        // OnWebReturn.
        mWebProc = new WebProc(this, this, false);
        mProcPublish_s0203 = new ProcPublish_S0203();
    }

    private void initRes() {
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        tv_people = (TextView) findViewById(R.id.tv_people);
        tv_people.setOnClickListener(this);
        layout_people = (LinearLayout) findViewById(R.id.layout_people);
        layout_people.setOnClickListener(this);
        tv_road = (TextView) findViewById(R.id.tv_road);
        setUnderLine(tv_people, tv_people.getText().toString());
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setOnClickListener(this);
        layout_time = (LinearLayout) findViewById(R.id.layout_time);
        layout_time.setOnClickListener(this);
        setUnderLine(tv_time, tv_time.getText().toString());
        tv_start = (TextView) findViewById(R.id.tv_start);
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_destination = (TextView) findViewById(R.id.tv_destination);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
    }

    /**
     * Sets str on tv; the picker dialogs later read this shown text back to preselect the current
     * value.
     */
    public void setUnderLine(TextView tv, String str) {
        SpannableString SpanString = new SpannableString(str);
        tv.setText(SpanString);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == tv_people || v == layout_people) {
            peopleDialogshow();
        } else if (v == tv_time || v == layout_time) {
            // true stops the time picker from leading into the seat picker, since the user opened
            // it directly.
            timeDialogshow(true);
        } else if (v == btn_ok) {
            // Publishing is refused while the chosen time is not later than now, because the time
            // can pass while the screen stays open.
            if (isTimeCheck()) {
                CarPoolDialog dialog = new CarPoolDialog(this);
                // TODAY_SET is the confirmation shown before publishing; the upload runs only on
                // its positive button.
                dialog.setType(CarPoolDialog.TODAY_SET);
                dialog.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPublish();
                    }
                });
                dialog.show();
            } else {
                Toast.makeText(this, getString(R.string.time_check), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setPublish() { // upload the trip registration
        String mURL = WEBDefine.URL + "/proc/driver/publish.php";
        DriverItem item = CarPoolDataManager.getIntance().getProcedingDriverItemPrev();
        // The chosen time is copied into the pending item before the parameters are built, so the
        // item matches what is sent.
        item.setTime(time);
        String remark = et_remark.getText().toString();
        HashMap<String, String> params = mProcPublish_s0203.GetParm(CarPoolDataManager.getLtk(this), item.getStart(), item.getDestination(), "" + sit, "" + time, "" + item.getRoad(), remark);
        mWebProc.setURL(mURL);
        // OnWebReturn matches the proc name publish to recognise this reply.
        mWebProc.SendWeb("publish", params, "");
    }

    /**
     * Builds a three-column picker: a day offset (three labels), the hour from 0 to 23 and the
     * minute in steps of ten.
     */
    private void timeDialogshow(final boolean isClick) {
        final ArrayList<String> alString = new ArrayList<>();
        alString.add(getString(R.string.day1));
        alString.add(getString(R.string.day2));
        alString.add(getString(R.string.day3));
        final ArrayList<String> alString2 = new ArrayList<>();
        for (int i = 0; i <= 23; i++) {
            alString2.add("" + i);
        }
        final ArrayList<String> alString3 = new ArrayList<>();
        // i stops at 55, so the minute column holds 0, 10, 20, 30, 40 and 50; a column index times
        // ten gives the minute.
        for (int i = 0; i <= 55; i = i + 10) {
            alString3.add("" + i);
        }
        final AccomPrevDialog dialog = new AccomPrevDialog(this, alString, alString2, alString3, tv_time.getText().toString());
        dialog.setListener(new AccomPrevDialog.StateComListener() {
            @Override
            public void onState(int position, int position2, int position3) {
                // The hour index equals the hour because that list starts at 0. Example: positions
                // 1, 8 and 3 show the second day label with 08:30 and set time to tomorrow 08:30.
                setUnderLine(tv_time, String.format("%s %02d:%02d", alString.get(position), position2, position3 * 10));
                setTime(position, position2, position3 * 10);
                if (!isClick) peopleDialogshow();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                String str = tv_time.getText().toString();
                // The dialog is given the label shown now, so it opens on the current choice.
                dialog.getData(str);
            }
        });
        dialog.show();
    }

    /**
     * Sets time to today plus date days at hour:minute, with seconds fixed at 00; Calendar rolls
     * into the next month or year when the added days cross one.
     */
    public void setTime(int date, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(cal.DATE, date);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(cal.getTime());
        System.out.println("time" + time + " " + date + " " + hour + " " + minute);
    }

    /**
     * Returns true only when time parses and lies strictly after the current moment; a parse
     * failure is logged and returns false.
     */
    public boolean isTimeCheck() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        boolean issBool = false;
        try {
            java.util.Date mData = format.parse(time);
            if (mData.getTime() > System.currentTimeMillis()) {
                issBool = true;
            } else {
                issBool = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return issBool;
    }

    /**
     * Offers one to four seats; the chosen label becomes both sit and the shown text, so position
     * 0 gives "1".
     */
    private void peopleDialogshow() {
        final ArrayList<String> alString = new ArrayList<>();
        alString.add("1");
        alString.add("2");
        alString.add("3");
        alString.add("4");
        final AccomPrev2Dialog dialog = new AccomPrev2Dialog(this, alString, tv_people.getText().toString());
        dialog.setListener(new AccomPrev2Dialog.StateComListener() {
            @Override
            public void onState(int position) {
                setUnderLine(tv_people, String.format("%s" + getString(R.string.sit), alString.get(position)));
                sit = alString.get(position);
            }
        });
        dialog.show();
    }

    @Override
    public void OnWebReturn(String proc, String result, boolean isCache, String otherHash) {
        if (proc == "publish") {
            if (mProcPublish_s0203.Parsing(result)) {

                int clickNum = CarPoolDataManager.getIntance().getNoLimit(this) + 1;
                CarPoolDataManager.getIntance().setNoLimit(this, clickNum);
                socketManager_02.SendNotification(); //운행시작.

                Intent intent = new Intent(this, DriverCurrentActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity of the task, so Back
                // cannot return to this screen; the started screen also gets isNew set to true.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("isNew", true);
                startActivity(intent);
            } else {
                // Each known server error code maps to its own dialog type. Any other failure
                // shows SERVER_FAIL.
                if (result.contains("E0101")) {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.RELOGIN);
                    dialog.show();
                } else if (result.contains("E0103")) {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.PUBLISH_FAIL);
                    dialog.show();
                } else if (result.contains("E0404")) {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.ERR_404);
                    dialog.show();
                } else if (result.contains("E0405")) {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.ERR_405);
                    dialog.show();
                } else {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.SERVER_FAIL);
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void OnWebReturnInBackground(String proc, String result) {

    }

}
