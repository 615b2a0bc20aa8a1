/*
 * Shows a title-less dialog listing areas grouped under section headers, and hands the adapter's
 * rows to a StateListener when OK is pressed. A caller builds the dialog and sets the title. It
 * fills the list through setAlArea or setAlAreaForBj, may register a listener, then shows the
 * dialog. Each fill replaces the adapter, and OK reads whichever adapter was built last.
 */
package com.priterel.carpoold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.priterel.carpoold.R;
import com.priterel.carpoold.adapter.Area2Adapter;
import com.priterel.carpoold.items.DriverAreaitem;

import java.util.ArrayList;
import java.util.HashMap;

public class DeployareaDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView tv_title;
    private ListView list;
    Button btn_cancel, btn_ok;

    private Area2Adapter driverAreaAdapter;
    ArrayList<DriverAreaitem> alArea = new ArrayList<>();

    private int nType = 1;
    StateListener listener;

    public DeployareaDialog(Context context) {
        super(context);
        mContext = context;

        // The no-title feature must be requested before setContentView. The transparent background
        // leaves only the layout's own drawing visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.popup_area_sel);
        initResource();
    }

    private void initResource() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        list = (ListView) findViewById(R.id.list);

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
    }

    public void setTVTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Builds a fresh adapter in the order of keys, adding a header row made from each key string
     * and then every item in that key's list. For example, keys [A, B] with two items under A and
     * one under B give five rows: A, a1, a2, B, b1. Each key needs a list in data.
     */
    public void setAlArea(HashMap<String, ArrayList<DriverAreaitem>> data, ArrayList<String> keys) {
        System.out.println("alArea"+data.size());

        driverAreaAdapter = new Area2Adapter(mContext);

        for (int i = 0; i < keys.size(); i++) {

            ArrayList<DriverAreaitem> list = data.get(keys.get(i));

            driverAreaAdapter.addSectionHeaderItem(new DriverAreaitem(keys.get(i)));

            for (DriverAreaitem areaitem : list) {
                driverAreaAdapter.addItem(areaitem);
            }
        }

        this.list.setAdapter(driverAreaAdapter);
        driverAreaAdapter.notifyDataSetChanged();
    }

    /**
     * Groups rows the same way as setAlArea, but the keys argument is not read. Seven fixed string
     * resources serve as keys in this order, so data must hold a list under each of those strings.
     */
    public void setAlAreaForBj(HashMap<String, ArrayList<DriverAreaitem>> data, ArrayList<String> keys) {
        System.out.println("alArea"+data.size());

        driverAreaAdapter = new Area2Adapter(mContext);

        ArrayList<String> a_keys = new ArrayList<>();
        a_keys.add(getContext().getString(R.string.baejing_1));
        a_keys.add(getContext().getString(R.string.baejing_2));
        a_keys.add(getContext().getString(R.string.baejing_3));
        a_keys.add(getContext().getString(R.string.baejing_4));
        a_keys.add(getContext().getString(R.string.baejing_5));
        a_keys.add(getContext().getString(R.string.baejing_6));
        a_keys.add(getContext().getString(R.string.baejing_7));

        for (int i = 0; i < a_keys.size(); i++) {

            ArrayList<DriverAreaitem> list = data.get(a_keys.get(i));

            driverAreaAdapter.addSectionHeaderItem(new DriverAreaitem(a_keys.get(i)));

            for (DriverAreaitem areaitem : list) {
                driverAreaAdapter.addItem(areaitem);
            }
        }

        this.list.setAdapter(driverAreaAdapter);
        driverAreaAdapter.notifyDataSetChanged();
    }

    public void setType(int nType) {
        this.nType = nType;
    }

    /**
     * OK passes the adapter's data to the listener before dismissing. One of the fill methods must
     * run first, because only they create driverAreaAdapter. Cancel only dismisses, and any other
     * view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == btn_ok) {
            if(listener != null)
                listener.onState(driverAreaAdapter.getmData());

            dismiss();
        }
        else if (v == btn_cancel) {
            dismiss();
        }
    }

    /**
     * Callback for the OK button; it receives the list the adapter holds at that moment.
     */
    public interface StateListener {
        void onState(ArrayList<DriverAreaitem> alArea);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;

    }
}
