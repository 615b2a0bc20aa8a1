/*
 * Shows the driver's home screen: a list with a section for the ongoing route and one for
 * favourite routes, a start and an arrival button, and an event banner. onCreate builds the views
 * and the web client, then checks the stored profile data (image, gender, cash, daily counter).
 * Each onStart asks the server for the driver's current routes. OnWebReturn parses the reply and
 * calls setData, which rebuilds both sections. The isIng and isDrawer flags, set there and by the
 * drawer listener, decide which clicks onClick acts on.
 */
package com.priterel.carpoold;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priterel.carpoold.SOCKET.DefApp;
import com.priterel.carpoold.UserUtil.UtilCarPool;
import com.priterel.carpoold.adapter.RouteAdapter;
import com.priterel.carpoold.dialog.CarPoolDialog;
import com.priterel.carpoold.items.DriverItem;
import com.priterel.carpoold.items.RouteItem;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.ProcDriver_S0201;
import com.priterel.carpoold.web.WEBDefine;
import com.priterel.carpoold.web.WebProc;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DriverMainActivity extends BaseActivity implements
		View.OnClickListener, WebProc.OnResultListener {

	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private SectionedRecyclerViewAdapter sectionAdapter;
	/**
	 * Ongoing route as RouteItem rows; setData clears it and adds at most one entry.
	 */
	private ArrayList<RouteItem> alRoute1 = new ArrayList<>();
	/**
	 * Favourite routes as RouteItem rows; setData rebuilds it from the data manager on each server
	 * reply.
	 */
	private ArrayList<RouteItem> alRoute2 = new ArrayList<>();
	LinearLayout layout_start;
	RelativeLayout layout_event;
	LinearLayout layout_arrival;
	DrawerLayout drawer;
	private TextView tv_name;
	ImageView iv_event;
	TextView tv_event;
	private CircleImageView iv_driver;
	/**
	 * True while the side drawer is open; onClick then ignores every click.
	 */
	boolean isDrawer = false;
	/**
	 * True when the server reports an ongoing route; onClick then blocks the start and arrival
	 * buttons.
	 */
	boolean isIng = false;
	/**
	 * Taken from the "isNew" extra; setData clears it after opening UseActivity once.
	 */
	boolean isNewTest = false;
	private WebProc mWebProc;
	ProcDriver_S0201 mProcDriver;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DefApp.PLACE:
				CarPoolDataManager.getIntance();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_main);
		initRes();
		initWeb();
		setList();
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				isDrawer = true;
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				isDrawer = false;
			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});
		// The profile image is fetched in the background only when a stored image value exists.
		if (!CarPoolDataManager.getImg(this).equals("")) {
			ImgTask task = new ImgTask();
			task.setImv(iv_driver);

			task.execute(CarPoolDataManager.getImg(this));
		}
		// An empty or "0" gender sends the driver to JoinDriverActivity with the change and
		// nogender flags, so the profile can be completed.
		if (CarPoolDataManager.getIntance().getGender().equals("") || CarPoolDataManager.getIntance().getGender().equals("0")) {

			Intent intent = new Intent(this, JoinDriverActivity.class);
			intent.putExtra("change", true);
			intent.putExtra("nogender", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		// The start/arrival counter is kept per calendar day: when the stored day (yyyyMMdd)
		// differs from today, the day is saved and the counter goes back to 0.
		String strToday = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (!CarPoolDataManager.getDateLimit(this).equals(strToday)) {
			CarPoolDataManager.setDateLimit(this, strToday);
			CarPoolDataManager.setNoLimit(this, 0);
		}

		try {

			// A cash value of 500.0 or more shows a dialog that can open MoneyActivity; a value
			// that does not parse lands in the catch and shows nothing.
			if (Double.parseDouble(CarPoolDataManager.getIntance().getCash()) >= 500.0) {
				CarPoolDialog dlg = new CarPoolDialog(this);
				dlg.setType(CarPoolDialog.CASH_500);
				dlg.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent(DriverMainActivity.this, MoneyActivity.class);
						startActivity(intent);
					}
				});
				dlg.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Read last in onCreate; setData runs only after the server reply, so the flag is already
		// set when setData checks it.
		isNewTest = getIntent().getBooleanExtra("isNew", false);

	}

	/**
	 * Removes the notification posted with id 1.
	 */
	private void clearNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
	}

	/**
	 * The route request runs on every onStart, so the list is refreshed each time the screen
	 * becomes visible again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		setmProcDriver();
		clearNotification();
	}

	private void initWeb() {
		mWebProc = new WebProc(this, this, false);
		mProcDriver = new ProcDriver_S0201();
	}

	/**
	 * Sends the driver token from CarPoolDataManager to /proc/driver/ under the tag "proceeding";
	 * the reply comes back through OnWebReturn.
	 */
	public void setmProcDriver() {
		String webUrl = WEBDefine.URL + "/proc/driver/";

		HashMap<String, String> params = mProcDriver.GetParm(CarPoolDataManager
				.getLtk(this));
		mWebProc.setURL(webUrl);
		mWebProc.SendWeb("proceeding", params, "");

	}

	/**
	 * Rebuilds the list from the parsed data in CarPoolDataManager: the ongoing section comes
	 * first, then the favourites section. Both sections are always added, even when empty.
	 */
	private void setData() {

		CarPoolDataManager cpdm = CarPoolDataManager.getIntance();

		DriverItem ing = cpdm.getProcedingDriverItem();

		// All sections and the ongoing list are cleared first, because setData runs again after
		// each onStart request and would otherwise add duplicate rows.
		sectionAdapter.removeAllSections();
		alRoute1.clear();
		if (ing != null) {
			alRoute1.add(new RouteItem(ing.getTime(), ing.getSit()
					+ getString(R.string.sit), UtilCarPool.strArea(this,
							ing.getStart()), UtilCarPool.strArea(this,
							ing.getDestination()), ing.getStart(), ing
							.getDestination(), true, ing.getRoad(), ing
							.getRemark()));

			UtilCarPool.strTime(this, ing.getTime());
			RouteAdapter tempAdapter = new RouteAdapter(this,
					getString(R.string.list_ing), alRoute1);
			isIng = true;
			tempAdapter.setIng(isIng);
			sectionAdapter.addSection(tempAdapter);

			set3Hourafter(ing);

		} else {
			// With no ongoing route, the section is still added with an empty list, and isIng is
			// cleared so the buttons work again.
			RouteAdapter tempAdapter = new RouteAdapter(this,
					getString(R.string.list_ing), alRoute1);
			isIng = false;
			tempAdapter.setIng(isIng);
			sectionAdapter.addSection(tempAdapter);
		}

		alRoute2.clear();
		ArrayList<DriverItem> oftenList = cpdm.getAlOftenDriverItem();

		if (oftenList != null && oftenList.size() > 0) {

			for (DriverItem driverItem : oftenList) {

				alRoute2.add(new RouteItem(driverItem.getTime(), driverItem
						.getSit() + getString(R.string.sit), UtilCarPool
						.strArea(this, driverItem.getStart()), UtilCarPool
						.strArea(this, driverItem.getDestination()),
						driverItem.getStart(), driverItem.getDestination(),
						false, driverItem.getRoad(), driverItem.getRemark()));
			}

			RouteAdapter tempAdapter2 = new RouteAdapter(this,
					getString(R.string.list_fav), alRoute2);
			tempAdapter2.setIng(isIng);

			sectionAdapter.addSection(tempAdapter2);
		} else {

			// A new driver with no ongoing and no favourite routes is shown UseActivity once;
			// clearing isNewTest keeps later refreshes from opening it again.
			if(isNewTest && alRoute1.size() == 0) {
				isNewTest = false;
				startActivity(new Intent(this, UseActivity.class));
			}

			RouteAdapter tempAdapter2 = new RouteAdapter(this,
					getString(R.string.list_fav), alRoute2);
			tempAdapter2.setIng(isIng);
			sectionAdapter.addSection(tempAdapter2);
		}

		sectionAdapter.notifyDataSetChanged();

	};

	/**
	 * Parses the ongoing route's time as yyyy-MM-dd HH:mm:ss and compares it with now. If the
	 * route is stale, a dialog offers to finish it in DriverCurrentActivity. A time in another
	 * format is only logged by the ParseException catch.
	 */
	private void set3Hourafter(final DriverItem di) {

		final CarPoolDataManager cpdm = CarPoolDataManager.getIntance();

		String strTime = di.getTime();
		Log.e("item.getTime()", di.getTime());

		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdFormat.parse(strTime);
			// 1000 * 60 * 60 * 3 is 10,800,000 ms; a route at 09:00:00 triggers the dialog at
			// 12:00:01 but not at 11:59:59.
			Date dateNow = new Date();

			// the ongoing route started more than three hours ago
			if (date.getTime() + 1000 * 60 * 60 * 3 < dateNow.getTime()) {
				CarPoolDialog dlg = new CarPoolDialog(DriverMainActivity.this);
				dlg.setType(CarPoolDialog.PUB_12HOURAFTER);
				dlg.setNagativeButton(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();

					}
				});

				dlg.setPositiveButton(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();

						// The item is stored as the previous ongoing route before
						// DriverCurrentActivity opens with isFinish set.
						cpdm.setProcedingDriverItemPrev(di);
						Intent intent = new Intent(DriverMainActivity.this,
								DriverCurrentActivity.class);
						intent.putExtra("isFinish", true);
						startActivity(intent);
					}
				});
				dlg.show();
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	}

	private void initRes() {
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mLayoutManager = new LinearLayoutManager(this);
		iv_driver = (CircleImageView) findViewById(R.id.iv_driver);

		mRecyclerView.setLayoutManager(mLayoutManager);
		sectionAdapter = new SectionedRecyclerViewAdapter();

		mRecyclerView.setAdapter(sectionAdapter);

		layout_start = (LinearLayout) findViewById(R.id.layout_start);
		layout_start.setOnClickListener(this);

		layout_arrival = (LinearLayout) findViewById(R.id.layout_arrival);
		layout_arrival.setOnClickListener(this);

		String strName = CarPoolDataManager.getName(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(String.format(getResources().getString(
				R.string.wallet_name), strName));

		// Both spans cover the first strName.length() + 3 characters; a 4-character name gives 7.
		// The formatted wallet_name text must be at least that long, or setSpan throws.
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(
				tv_name.getText().toString());
		ForegroundColorSpan nameSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.menu_bg));
		ssBuilder.setSpan(nameSpan, 0, strName.length() + 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ssBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0,
				strName.length() + 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_name.setText(ssBuilder);

		layout_event = (RelativeLayout) findViewById(R.id.layout_event);
		layout_event.setOnClickListener(this);

		iv_event = (ImageView) findViewById(R.id.iv_event);
		iv_event.setOnClickListener(this);
		Glide.with(this)
				.load(R.drawable.gift_icon2)
				.into(iv_event);

		tv_event = (TextView) findViewById(R.id.tv_event);
		tv_event.setOnClickListener(this);
	}

	/**
	 * Clicks are ignored while the drawer is open. The event views work in any state, but start
	 * and arrival work only when no route is ongoing.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (!isDrawer) {
			if (!isIng) {
				if (v == layout_start) {
					// The counter allows values 0, 1 and 2; at 3 the LIMIT dialog appears instead.
					// Before DeployAreaActivity opens with type 1, the previous ongoing route is
					// cleared.
					if (CarPoolDataManager.getNoLimit(this) < 3) {
						Intent intent = new Intent(this,
								DeployAreaActivity.class);
						intent.putExtra("type", 1);
						CarPoolDataManager.getIntance()
								.setProcedingDriverItemPrev(null);
						startActivity(intent);
					} else {
						CarPoolDialog dialog = new CarPoolDialog(this);
						dialog.setType(CarPoolDialog.LIMIT);
						dialog.show();
					}
				} else if (v == layout_arrival) {
					if (CarPoolDataManager.getNoLimit(this) < 3) {
						Intent intent = new Intent(this,
								DeployAreaActivity.class);
						intent.putExtra("type", 2);
						CarPoolDataManager.getIntance()
								.setProcedingDriverItemPrev(null);
						startActivity(intent);
					} else {
						CarPoolDialog dialog = new CarPoolDialog(this);
						dialog.setType(CarPoolDialog.LIMIT);
						dialog.show();
					}
				}
			}

			// The image, the text and the layout of the banner all open DriverEventActivity;
			// CLEAR_TOP with SINGLE_TOP reuses a running instance.
			if (v == iv_event || v == tv_event || v == layout_event) {
				Intent i = new Intent(this, DriverEventActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
		}
	}

	/**
	 * Handles the "proceeding" reply. A successful parse rebuilds the list. A reply containing
	 * E0101 asks for a new login, and any other failure shows the server-error dialog.
	 */
	@Override
	public void OnWebReturn(String tag, String xmlData, boolean isNext,
							String ver) {
		if ("proceeding" == tag) {

			if (mProcDriver.Parsing(xmlData))
				setData();
			else if (xmlData.contains("E0101")) {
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

	@Override
	public void OnWebReturnInBackground(String tag, String xmlData) {

	}

}
