/*
 * Keeps session state in one lazily created shared instance, and keeps login, server and
 * advertising settings in one private SharedPreferences file. Instance fields hold in-memory
 * values, such as the driver's details, the call being processed and the start and destination
 * area lists, and are reached through getIntance and plain getters and setters. Static methods
 * take a Context and read or write one key of the preferences file each, so they work without the
 * instance and their values outlive the process, while instance fields are lost with it.
 * Same-named static and instance methods, such as setMyid or setLtk, touch separate storage and
 * never update each other.
 */
package com.priterel.carpoold.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.priterel.carpoold.items.CustmerItem;
import com.priterel.carpoold.items.DriverAreaitem;
import com.priterel.carpoold.items.DriverCustRespItem;
import com.priterel.carpoold.items.DriverItem;
import com.priterel.carpoold.items.DriverPositem;
import com.priterel.carpoold.items.MoneyItem;

import java.util.ArrayList;
import java.util.HashMap;

public class CarPoolDataManager {
	/**
	 * The one shared instance. It is null until getIntance first runs, or after setManager stores
	 * null; in that case the next getIntance builds a fresh object with every field back at its
	 * default.
	 */
	private static CarPoolDataManager manager;

	/**
	 * Replaces the shared instance outright, so later getIntance calls return the object given
	 * here. Passing null makes the next getIntance create a new empty manager, dropping all
	 * in-memory state.
	 */
	public static void setManager(CarPoolDataManager manager) {
		CarPoolDataManager.manager = manager;
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * caller reads and mutates one set of fields.
	 */
	public static CarPoolDataManager getIntance() {
		if (manager == null)
			manager = new CarPoolDataManager();

		return manager;
	}

	/**
	 * Private, so outside code can only get an instance through getIntance, and setManager can
	 * only be handed one obtained that way.
	 */
	private CarPoolDataManager() {
	}

	int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/*
	 * ****************************************** 객체 정보
	 * *********************************
	 */
	// 운전자 정보
	String img_url = "";
	/**
	 * Like the other driver fields except img_url, this has no initializer, so its getter returns
	 * null until its setter runs. The instance setters only change memory and write nothing to
	 * preferences.
	 */
	String myid;
	String ltk;
	String name;
	String ip;
	String port;

	String gender;
	String idx_call;
	int sit;
	boolean isSitted;
	String car_numb;
	String car_color;
	String car_type;
	String cash;
	String cash2;
	/**
	 * Starts as an empty list. setAlMoney stores the caller's list object itself, not a copy, so
	 * later changes made through either reference show up in both.
	 */
	ArrayList<MoneyItem> alMoney = new ArrayList<MoneyItem>();

	// 손님 정보
	String id;
	/**
	 * The guest fields below are null until set. version is kept as text and parsed on every
	 * getVersion call.
	 */
	String clientid;
	String version;
	String update;
	String site;
	String auth_numb;

	// 개인 정보
	String where;
	String pw;

	// 운전자의 프로세스 중인 콜 아이템
	DriverItem procedingDriverItem, procedingDriverItemPrev;
	// 드라이버 위치 아이템
	ArrayList<DriverPositem> driverPositem = new ArrayList<DriverPositem>();
	// 고객 정보
	CustmerItem custmerItem;
	/**
	 * Starts empty. getAlCustmer hands out this same list, so adding to the returned list changes
	 * the manager's state directly.
	 */
	ArrayList<CustmerItem> alCustmer = new ArrayList<CustmerItem>();

	// 운전자의 자주 가는 장소 아이템
	ArrayList<DriverItem> alOftenDriverItem = new ArrayList<DriverItem>();

	// 출발지 정보
	ArrayList<DriverAreaitem> startItems = new ArrayList<DriverAreaitem>();
	/**
	 * Maps string keys to lists of area items. setStartItemMaps replaces the whole map rather than
	 * merging it, so keys present only in the old map are gone after the call.
	 */
	HashMap<String, ArrayList<DriverAreaitem> > startMaps = new HashMap<String, ArrayList<DriverAreaitem> >();

	// 목적지정보
	ArrayList<DriverAreaitem> desitems = new ArrayList<DriverAreaitem>();
	HashMap<String, ArrayList<DriverAreaitem> > destMaps = new HashMap<String, ArrayList<DriverAreaitem> >();
	/**
	 * The title lists start empty and are replaced whole by their setters, just like the area
	 * lists above.
	 */
	ArrayList<String> alStartTitle = new ArrayList<String>();
	ArrayList<String> alDestTitle = new ArrayList<String>();
	// 손님 요청 정보
	ArrayList<DriverCustRespItem> driverCustRespItems = new ArrayList<DriverCustRespItem>();

	//운전자 로그인 유무
	Boolean isSit = false;
	//콜 null 유무
	Boolean iscatch = false;
	//운전자 로그 아웃 유무
	Boolean isLogout;

	/**
	 * Keys inside the preferences file. Each static getter and setter pair shares one key, and two
	 * pairs using the same key string would overwrite each other's value.
	 */
	private static final String IP = "ip";
	private static final String PORT = "port";
	private static final String PREFNAME_IDX_CALL = "idx_call";
	private static final String PREFNAME_START = "start";
	private static final String PREFNAME_DESTINATION = "destination";
	
	/**
	 * commit writes synchronously on the calling thread before returning, so a getIP call made
	 * right after sees the new value.
	 */
	public static void setIP(Context cont, String ip) {
		// PREFNAME_CARPOOL is declared further down, but it is a compile-time constant, so every
		// static method here opens the same file.
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(IP, ip);
		edit.commit();
	}

	/**
	 * Returns the empty string when the key was never stored, so callers test for "" rather than
	 * null to detect an unset address.
	 */
	public static String getIP(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(IP, "");
	}

	/**
	 * The parameter is named ip, but the value goes under the port key and is kept as text, not as
	 * a number.
	 */
	public static void setPORT(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PORT, ip);
		edit.commit();
	}

	/**
	 * Static overload that reads the file. The instance getPort() returns the field set by
	 * setPort, and the two are unrelated.
	 */
	public static String getPort(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PORT, "");
	}
	
	/**
	 * Saves under the idx_call key, which is separate from the instance field of the same name
	 * that setIdx_call changes.
	 */
	public static void setCall(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_IDX_CALL, ip);
		edit.commit();
	}

	public static String getCall(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_IDX_CALL, "");
	}
	
	/**
	 * The start and destination values are kept as plain strings under their own keys, and each
	 * read gives "" when nothing was saved.
	 */
	public static void setStart(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_START, ip);
		edit.commit();
	}

	public static String getStart(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_START, "");
	}

	public static void setDes(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_DESTINATION, ip);
		edit.commit();
	}

	public static String getDes(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_DESTINATION, "");
	}
	
	public String getMyid() {
		return myid;
	}

	public void setMyid(String myid) {
		this.myid = myid;
	}

	public String getLtk() {
		return ltk;
	}

	public void setLtk(String ltk) {
		this.ltk = ltk;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getIdx_call() {
		return idx_call;
	}

	public void setIdx_call(String idx_call) {
		this.idx_call = idx_call;
	}

	public int getSit() {
		return sit;
	}

	public void setSit(int sit) {
		this.sit = sit;
	}

	public String getCar_numb() {
		return car_numb;
	}

	public void setCar_numb(String car_numb) {
		this.car_numb = car_numb;
	}

	public String getCar_color() {
		return car_color;
	}

	public void setCar_color(String car_color) {
		this.car_color = car_color;
	}

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getCash2() {
		return cash2;
	}

	public void setCash2(String cash2) {
		this.cash2 = cash2;
	}

	public ArrayList<MoneyItem> getAlMoney() {
		return alMoney;
	}

	public void setAlMoney(ArrayList<MoneyItem> alMoney) {
		this.alMoney = alMoney;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	/**
	 * Parses the stored text on every call: "1.2" gives 1.2. A non-numeric string throws
	 * NumberFormatException, and a version never set (null) throws NullPointerException, so
	 * setVersion must run first with a number.
	 */
	public double getVersion() {
		return Double.parseDouble(version);
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Despite the is prefix, this returns the raw stored string, not a boolean, and it is null
	 * until setUpdate runs.
	 */
	public String isUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getAuth_numb() {
		return auth_numb;
	}

	public void setAuth_numb(String auth_numb) {
		this.auth_numb = auth_numb;
	}

	public String getPw() {
		return pw;
	}

	public void setPw(String pw) {
		this.pw = pw;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	/**
	 * isSitted is a primitive flag that defaults to false, and it is kept apart from the int sit
	 * and the boxed isSit.
	 */
	public boolean isSitted() {
		return isSitted;
	}

	public void setSitted(boolean isSitted) {
		this.isSitted = isSitted;
	}

	/*
	 * ****************************************** 프리퍼런스 정보부터
	 * *********************************
	 */
	// 기사님 아이디
	private static final String PREFNAME_MYID = "myid";
	/**
	 * Static overload of setMyid that writes the myid key and leaves the instance field alone, so
	 * getMyid() and getMyid(Context) can return different values.
	 */
	public static void setMyid(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_MYID, ip);
		edit.commit();
	}
	public static String getMyid(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_MYID, "");
	}
	
	// 기사님 참조 아이디
	private static final String PREFNAME_REFID = "refid";
	/**
	 * Uses the key refid. setRefID, which differs only in case, writes the separate key uid, so
	 * the two never share a value.
	 */
	public static void setRefid(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_REFID, ip);
		edit.commit();
	}
	public static String getRefid(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_REFID, "");
	}
	
	private static final String PREFNAME_LTK = "ltk";
	/**
	 * Static overload that writes the ltk key. The instance field changed by setLtk(String) keeps
	 * its own value.
	 */
	public static void setLtk(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_LTK, ip);
		edit.commit();
	}
	public static String getLtk(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_LTK, "");
	}
	
	/**
	 * Declared here but used only by setOpenid and getOpenId further down.
	 */
	private static final String PREFNAME_OPENID = "openid";

	// 자동 로그인 여부
	private static final String PREFNAME_REF_LOG_AUTO = "log_auto";
	/**
	 * The boxed Boolean is unboxed for putBoolean, so passing null throws NullPointerException
	 * before anything is written.
	 */
	public static void setRefLogAuto(Context cont, Boolean ip) {

		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(PREFNAME_REF_LOG_AUTO, ip);
		edit.commit();
	}

	/**
	 * Returns false when the flag has never been stored, so a fresh install starts with it off.
	 */
	public static Boolean getRefLogAuto(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getBoolean(PREFNAME_REF_LOG_AUTO, false);
	}
	
	// 자동 로그인 아이디
	private static final String PREFNAME_REF_ID = "uid";
	/**
	 * Writes the key uid. getRefID returns "" until this has run once.
	 */
	public static void setRefID(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_REF_ID, ip);
		edit.commit();
	}
	public static String getRefID(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_REF_ID, "");
	}
	
	// 자동 로그인 패스워드
	private static final String PREFNAME_REF_PW = "upw";
	/**
	 * Stores the text exactly as given under the key upw in the private preferences file.
	 */
	public static void setRefPw(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_REF_PW, ip);
		edit.commit();
	}
	public static String getRefPw(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_REF_PW, "");
	}

	// 자동 로그인 자동차번호
	private static final String PREFNAME_REF_CARNUMB = "car_numb";
	/**
	 * The key string matches the instance field car_numb by name only; this method never touches
	 * that field, and setCar_numb never touches this key.
	 */
	public static void setCarNumb(Context cont, String ip) {

		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_REF_CARNUMB, ip);
		edit.commit();
	}
	public static String getCarNumb(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_REF_CARNUMB, "");
	}
	
	// 자동 로그인 자동차색
	private static final String PREFNAME_CARCOLOR = "car_color";

	/**
	 * Stored under car_color, and read back as "" when absent.
	 */
	public static void setCarColor(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_CARCOLOR, ip);
		edit.commit();
	}
	public static String getCarColor(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_CARCOLOR, "");
	}
	
	// 자동 로그인 차종
	private static final String PREFNAME_CARTYPE = "car_type";
	/**
	 * Stored under car_type, with "" returned when absent.
	 */
	public static void setCarType(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_CARTYPE, ip);
		edit.commit();
	}
	public static String getCarType(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_CARTYPE, "");
	}
	
	// 자동 로그인 이름
	private static final String PREFNAME_NAME = "name";
	/**
	 * Static overload that writes the name key. The instance name field set by setName(String) is
	 * independent of it.
	 */
	public static void setName(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_NAME, ip);
		edit.commit();
	}
	public static String getName(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_NAME, "");

	}
	
	// 자동 로그인 이미지
	private static final String PREFNAME_IMG = "img";
	/**
	 * Stores the text under the key img. The instance field img_url is unrelated to this key and
	 * starts as "" instead of null.
	 */
	public static void setImg(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_IMG, ip);
		edit.commit();
	}
	public static String getImg(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_IMG, "");

	}
	
	private static final String PREFNAME_REF_PID = "pid";
	/**
	 * Saved under pid. The getter returns "" until this has run.
	 */
	public static void setPid(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_REF_PID, ip);
		edit.commit();
	}
	public static String getPid(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_REF_PID, "");

	}
	
	private static final String PREFNAME_REF_BUID = "buid";
	/**
	 * Saved under buid. The getter returns "" until this has run.
	 */
	public static void setBuid(Context cont, String ip) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_REF_BUID, ip);
		edit.commit();
	}
	public static String getBuid(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_REF_BUID, "");

	}
	
	// 프리퍼런스 파일 이름
	private static final String PREFNAME_CARPOOL = "carpoold";

	/**
	 * Writes the openid key declared earlier, in the same file as every other setting here.
	 */
	public static void setOpenid(Context cont, String ip) {

		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFNAME_OPENID, ip);
		edit.commit();
	}

	public static String getOpenId(Context cont) {
		SharedPreferences sp = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return sp.getString(PREFNAME_OPENID, "");
	}

	/*
	 * ************************ 광고가져오기용 index 가져오기
	 */
	private static final String PREFNAME_ADVERTISE = "advertise";

	/**
	 * The index is stored as an int, so it is read back with getInt rather than as text.
	 */
	public static void setPrefAdvertise(Context cont, int index) {
		SharedPreferences pref = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);

		Editor edit = pref.edit();
		edit.putInt(PREFNAME_ADVERTISE, index);
		edit.commit();

	}

	/**
	 * Returns -1 when no index has been saved, which lets callers tell an unset index apart from a
	 * stored 0.
	 */
	public static int getPrefAdvertise(Context cont) {
		SharedPreferences pref = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return pref.getInt(PREFNAME_ADVERTISE, -1);

	}
	
	// 광고 기간 제한용
	private static final String DATE_LIMIT = "date_limit";

	/**
	 * The limit is kept as an unparsed string, and getDateLimit gives "" until it is set.
	 */
	public static void setDateLimit(Context cont, String date_limit) {
		SharedPreferences pref = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);

		Editor edit = pref.edit();
		edit.putString(DATE_LIMIT, date_limit);
		edit.commit();
	}

	public static String getDateLimit(Context cont) {
		SharedPreferences pref = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return pref.getString(DATE_LIMIT, "");
	}
	
	private static final String NO_LIMIT = "no_limit";

	/**
	 * Saved as an int under no_limit, overwriting any earlier value.
	 */
	public static void setNoLimit(Context cont, int mNoLimit) {
		SharedPreferences pref = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);

		Editor edit = pref.edit();
		edit.putInt(NO_LIMIT, mNoLimit);
		edit.commit();
	}

	/**
	 * Returns 0 when nothing has been stored, so an unset value reads the same as a stored 0.
	 */
	public static int getNoLimit(Context cont) {
		SharedPreferences pref = cont.getSharedPreferences(PREFNAME_CARPOOL, Context.MODE_PRIVATE);
		return pref.getInt(NO_LIMIT, 0);
	}

	/**
	 * Returns the live list, not a copy. Callers that change it change the manager's state, and
	 * setDriverPositem swaps in a new list object.
	 */
	public ArrayList<DriverPositem> getDriverPositem() {
		return driverPositem;
	}

	public void setDriverPositem(ArrayList<DriverPositem> driverPositem) {
		this.driverPositem = driverPositem;
	}

	/**
	 * Null until setCustmerItem runs. The single item is kept separate from the alCustmer list,
	 * and neither setter updates the other.
	 */
	public CustmerItem getCustmerItem() {
		return custmerItem;
	}

	public void setCustmerItem(CustmerItem custmerItem) {
		this.custmerItem = custmerItem;
	}

	public ArrayList<CustmerItem> getAlCustmer() {
		return alCustmer;
	}

	public void setAlCustmer(ArrayList<CustmerItem> alCustmer) {
		this.alCustmer = alCustmer;
	}

	/**
	 * Null until set. The previous item lives in its own field, and neither setter copies into the
	 * other, so callers decide when to move one value into the other.
	 */
	public DriverItem getProcedingDriverItem() {
		return procedingDriverItem;
	}

	public void setProcedingDriverItem(DriverItem procedingDriverItem) {
		this.procedingDriverItem = procedingDriverItem;
	}

	public DriverItem getProcedingDriverItemPrev() {
		return procedingDriverItemPrev;
	}

	public void setProcedingDriverItemPrev(DriverItem procedingDriverItemPrev) {
		this.procedingDriverItemPrev = procedingDriverItemPrev;
	}

	public ArrayList<DriverItem> getAlOftenDriverItem() {
		return alOftenDriverItem;
	}

	public void setAlOftenDriverItem(ArrayList<DriverItem> alOftenDriverItem) {
		this.alOftenDriverItem = alOftenDriverItem;
	}

	public ArrayList<DriverAreaitem> getStartItems() {
		return startItems;
	}

	public void setStartItems(ArrayList<DriverAreaitem> startItems) {
		this.startItems = startItems;
	}
	
	/**
	 * Returns the startMaps field itself, so entries put into the returned map become part of the
	 * shared state.
	 */
	public HashMap<String, ArrayList<DriverAreaitem>> getStartItemMaps() {
		return startMaps;
	}

	public void setStartItemMaps(HashMap<String, ArrayList<DriverAreaitem>> startMaps) {
		this.startMaps = startMaps;
	}

	public ArrayList<DriverAreaitem> getDesitems() {
		return desitems;
	}

	public void setDesitems(ArrayList<DriverAreaitem> desitems) {
		this.desitems = desitems;
	}

	/**
	 * Returns the destMaps field itself, which works the same way as the start map.
	 */
	public HashMap<String, ArrayList<DriverAreaitem>> getDestItemMaps() {
		return destMaps;
	}

	public void setDestItemMaps(HashMap<String, ArrayList<DriverAreaitem>> destMaps) {
		this.destMaps = destMaps;
	}

	/**
	 * The returned title list is the stored object, not a copy.
	 */
	public ArrayList<String> getAlStartTitle() {
		return alStartTitle;
	}

	public void setAlStartTitle(ArrayList<String> alStartTitle) {
		this.alStartTitle = alStartTitle;
	}

	public ArrayList<String> getAlDestTitle() {
		return alDestTitle;
	}

	public void setAlDestTitle(ArrayList<String> alDestTitle) {
		this.alDestTitle = alDestTitle;
	}

	public ArrayList<DriverCustRespItem> getDriverCustRespItems() {
		return driverCustRespItems;
	}

	public void setDriverCustRespItems(ArrayList<DriverCustRespItem> driverCustRespItems) {
		this.driverCustRespItems = driverCustRespItems;
	}

	/**
	 * isSit starts at false, so getIsSit never returns null unless null is passed in here.
	 */
	public void setIsSit(Boolean isSit) {
		this.isSit = isSit;
	}

	public Boolean getIsSit() {
		return isSit;
	}

	/**
	 * Starts at false, and a null passed to setIscatch is stored as given.
	 */
	public Boolean getIscatch() {
		return iscatch;
	}

	public void setIscatch(Boolean iscatch) {
		this.iscatch = iscatch;
	}

	/**
	 * isLogout has no initializer, so this returns null until setLogout runs, and unboxing that
	 * result into a boolean throws NullPointerException.
	 */
	public Boolean getLogout() {
		return isLogout;
	}

	public void setLogout(Boolean isLogout) {
		this.isLogout = isLogout;
	}


}
