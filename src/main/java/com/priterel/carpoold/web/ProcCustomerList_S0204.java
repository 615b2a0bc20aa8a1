/*
 * Loads one page of passengers for a call. Parsing first stores the optional in-progress trip from
 * the current object as a DriverItem. It then appends one CustmerItem per entry in items to the
 * list CarPoolDataManager already holds. Each item also gets the chat id, the nickname, the unread
 * count and the last message from the chat client's conversations. Bookings in states 21, 33 or 70
 * are also passed with their passenger count to UtilCarPool.addAreaCode.
 */
package com.priterel.carpoold.web;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.priterel.carpoold.LocationApplication;
import com.priterel.carpoold.LogicManager;
import com.priterel.carpoold.UserUtil.UtilCarPool;
import com.priterel.carpoold.items.CustmerItem;
import com.priterel.carpoold.items.DriverItem;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.imchat.IMChatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcCustomerList_S0204 extends ProcBase {
	public static final String CMD = "consumers";
	public static final String URL = "/proc/driver/consumers.php";
	
	public HashMap<String, String> GetParm(String ltk, String idx_call, String page) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ltk", ltk);
		hm.put("idx_call", idx_call);
		hm.put("page",page);
		return hm;
	}

	// 응답문서 분석
	@Override
	public boolean Parsing(String data) {
		// A failed flag check returns before the shared trip or passenger list is touched.
		boolean ret = super.Parsing(data);
		if (ret == false) {
			return false;
		}

		try {
			JSONObject jso = new JSONObject(data);
			try {
				// The current object is optional: if it or any of its fields is missing, this
				// inner block is skipped and the passenger items are still read.
				JSONObject current = jso.getJSONObject(WEBDefine.RES_PRM_CURRENT); // 운행중이 나올경우 그리는 부분
				String my_idx = current.getString(WEBDefine.RES_PRM_IDX);    //고객 호출 아디딩 트랜젝션키

				String my_trandate = current.getString(WEBDefine.RES_PRM_TRANDATE);
				String my_start = current.getString(WEBDefine.RES_PRM_STARTS);
				String my_destination = current.getString(WEBDefine.RES_PRM_DESTINATIONS);
				int my_sit = current.getInt(WEBDefine.RES_PRM_SIT);
				int my_people = current.getInt(WEBDefine.RES_PRM_PEOPLE);
				int my_rood = current.getInt(WEBDefine.RES_PRM_ROAD);
				String my_remark = current.getString((WEBDefine.RES_PRM_REMARK));
				DriverItem di = new DriverItem(my_idx, my_trandate, my_start, my_destination, my_sit, my_people, my_rood, my_remark);
				CarPoolDataManager.getIntance().setProcedingDriverItem(di);
			}catch (Exception e)
			{
				e.printStackTrace();
			}

			// New items are appended to the list the manager already holds, and nothing here
			// clears it first, so each page adds to earlier ones.
			CarPoolDataManager pmanage = CarPoolDataManager.getIntance();
			ArrayList<CustmerItem> alci = pmanage.getAlCustmer();

			// items parsed before a failure are kept; the list is always stored back
			try {
				// Conversations are fetched once and looked up by chat id for every item.
				Map<String, EMConversation> conversations=EMClient.getInstance().chatManager().getAllConversations();


				JSONArray ja1 = jso.getJSONArray(WEBDefine.RES_PRM_ITEMS); // 예정 운행 부분 그리는 부분
				for (int i = 0; i < ja1.length(); i++) {
					JSONObject jo1 = ja1.getJSONObject(i);
					String idx = jo1.getString(WEBDefine.RES_PRM_IDX_BOARDING);
					String tranDate = jo1.getString(WEBDefine.RES_PRM_TRANDATE);
					int people = jo1.getInt(WEBDefine.RES_PRM_PEOPLE);
					String start = jo1.getString(WEBDefine.RES_PRM_START);
					String destination = jo1.getString(WEBDefine.RES_PRM_DESTINATION);
					double pay = jo1.getDouble(WEBDefine.RES_PRM_PAY);
					double bonus = jo1.getDouble(WEBDefine.RES_PRM_BONUS);
					double tax = jo1.getDouble(WEBDefine.RES_PRM_TAX);
					String flg_proc = jo1.getString(WEBDefine.RES_PRM_FLG_PROC);
					// The remark is optional and defaults to an empty string when absent.
					String remark = "";
					try {
						remark = jo1.getString(WEBDefine.RES_PRM_REMARK);
					}catch (Exception ignored) {}


					// Every field of the consumer object is required; a missing one ends the loop
					// at this item.
					JSONObject jo2 = jo1.getJSONObject(WEBDefine.RES_PRM_CONSUMER);
					String photo = jo2.getString(WEBDefine.RES_PRM_FPATH);
					String id = jo2.getString(WEBDefine.RES_PRM_ID);
					String phone = jo2.getString(WEBDefine.RES_PRM_PHONE);
					String name = jo2.getString(WEBDefine.RES_PRM_NAME);
					String gender = jo2.getString(WEBDefine.RES_PRM_GENDER);

					// The chat id is built from the consumer id and phone, then registered with
					// the name as its nickname.
					String easeMobID = LogicManager.getInstance().imchat_contactNameFormat(id, phone);
					IMChatHelper.getInstance().addNicknameForUsername(name, easeMobID);

					int NotReadCnt = 0;
					String lastMsgConten = "";
					// With no conversation, the unread count stays 0 and the last message stays
					// empty.
					synchronized(conversations) {
						EMConversation conv = conversations.get(easeMobID);
						if (conv != null) {
							NotReadCnt = conv.getUnreadMsgCount();
							EMMessage lastMsg = conv.getLastMessage();
							if (lastMsg != null)
								lastMsgConten = EaseCommonUtils.getMessageDigest(lastMsg, LocationApplication.getInstance().getApplicationContext());
						}
					}

					// For example, a booking in state "33" with 2 people calls addAreaCode(start,
					// 2), while state "10" does not.
					if (flg_proc.equals("21") || flg_proc.equals("33") || flg_proc.equals("70")) {
						UtilCarPool.addAreaCode(start, people);
					}

					alci.add(new CustmerItem(idx, tranDate, people, start, destination, pay,bonus,tax,flg_proc, photo, id, phone, name, gender, remark, easeMobID, NotReadCnt, lastMsgConten));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				pmanage.setAlCustmer(alci);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
}
