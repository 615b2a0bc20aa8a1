/*
 * Singleton front end for driver-side socket traffic, bound at construction to a SocketThread and
 * an internal receive handler. Callers register their own Handler through set_handler. The tasks
 * post PLACE or REFRESH to that Handler, and set_handler also passes it to the thread. Each send
 * method builds a SocketFrame and runs an AsyncTask that calls Connect(true), sends only when that
 * returns SUCCESS, and reads the outcome from getLastError. exit stops the thread, releases it and
 * clears the singleton, so the next getInstance builds everything again.
 */
package com.priterel.carpoold.SOCKET;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priterel.carpoold.UserUtil.Util_Byte;
import com.priterel.carpoold.items.DriverPositem;
import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {
	public static final String TAG = "SOCKETMANAGER";
	/**
	 * Created on the first getInstance call with that caller's Context. Later calls ignore their
	 * argument, and only setContext replaces the Context.
	 */
	private static SocketManager instance;

	SocketThread _socketThread;
	/**
	 * Passed to SocketThread at construction and handles its MSG_ERROR messages.
	 */
	private final SocketReceiveHandler _handler;

	/**
	 * The tasks' onPostExecute and ReceiveApp_Loc_R use this handler without a null check, so
	 * set_handler must be called before a task succeeds or a reply arrives.
	 */
	Handler handler;
	boolean stop = false;

	boolean use = false;

	CarPoolDataManager manager;

	public void setstop(boolean b) {
		this.stop = b;
	}

	public void set_handler(Handler handler) {
		this.handler = handler;
		// If the thread already exists, it receives the new handler as well.
		if (_socketThread != null)
			_socketThread.SetReceiveHandler(this.handler);
	}

	public static SocketManager getInstance(Context context) {
		if (instance == null) {
			instance = new SocketManager(context);
		}
		return instance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	private SocketManager(Context context) {
		mContext = context;

		_handler = new SocketReceiveHandler();

		_socketThread = SocketThread.getInstance(mContext, _handler);
	}

	public void exit() {
		if (_socketThread != null)
			_socketThread.Exit();
		// The thread is stopped before its instance is released, and clearing the manager's own
		// singleton makes the next getInstance construct a manager that asks SocketThread for an
		// instance again.
		SocketThread.releaseInstance();
		instance = null;
	}

	public Context mContext;

	/**
	 * Sends any command with the driver kind and waits for one reply through SocketSendAsyncTask.
	 * A null payload produces an 8-byte frame.
	 */
	public void SendCMD(byte cmd, byte[] payload) {

		SocketFrame sf = new SocketFrame();
		sf._mkind = DefSocketFrame.ID_DRIVER;
		sf._cmd = cmd;
		if (payload != null) {
			sf._payloadSize = payload.length;
			sf._payload = payload;
		} else {
			sf._payloadSize = 0;
			sf._payload = null;
		}
		use = false;
		SendCMD(sf);
	}

	public void SendCMD(SocketFrame sf) {
		// A new task is created on each call because an AsyncTask instance can be executed only
		// once.
		SocketSendAsyncTask send = new SocketSendAsyncTask(mContext);
		send.setSocketFrame(sf);
		send.execute();
	}

	/**
	 * Only the packet and the frame header are prepared here. The payload is serialized in
	 * SetLocation once the connection succeeds.
	 */
	public void SendLocation(long id, float lat, float lng, int pass_cnt, ArrayList<String> pass_id) {
		LocationPacket lp = new LocationPacket();
		lp.Init(id, lat, lng, pass_cnt, pass_id);
		Log.d(TAG, String.valueOf(id));

		SocketFrame sf = new SocketFrame();
		sf._mkind = DefSocketFrame.ID_DRIVER;
		sf._cmd = DefSocketFrame.CMD_LOC;
		new SetLocation(mContext, lp, sf).execute();
	}

	/**
	 * This no-argument overload sends a CMD_NOTIFICATION frame with no payload and does not wait
	 * for a reply.
	 */
	public void SendLocation(){
		SocketFrame sf = new SocketFrame();
		sf._mkind = DefSocketFrame.ID_DRIVER;
		sf._cmd = DefSocketFrame.CMD_NOTIFICATION;

		new SendNotification(mContext,sf).execute();
	}

	public void connect() {
		// Connect runs on a plain thread so the caller is not blocked, and its result is only
		// logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "rtn = " + _socketThread.Connect(true));
			}
		}).start();
	}

	/**
	 * Fire-and-forget send: it writes the frame with Send instead of SendSync and posts PLACE when
	 * getLastError reports SUCCESS.
	 */
	class SendNotification extends AsyncTask<Object, Integer, Object> {

		ProgressDialog mProgressDialog;
		private Context mContext;
		SocketFrame _sf;

		public SendNotification(Context context, SocketFrame sf) {
			mContext = context;
			_sf = sf;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Object doInBackground(Object... params) {

			int rtn = _socketThread.Connect(true);
			Log.d(TAG, "rtn = " + rtn);
			int err = rtn;
			// Connect returning SUCCESS means connected; any other value is returned as the error.
			if (rtn == DefError.SUCCESS) {
				_socketThread.Send(_sf.MakeFrame());
				// Each MakeFrame call refills the same internal buffer with the same bytes, so the
				// logged bytes match the ones sent.
				Util_Byte.LogToHexString("패킷", _sf.MakeFrame(), _sf.MakeFrame().length);
				err = _socketThread.getLastError();
				switch (err) {

				case DefError.SOCKET_SEND_FAIL:
					// A failed send closes the socket; any other error code leaves it open.
					_socketThread.Close();
					break;
				}
			}
			return err;
		}

		protected void onPostExecute(final Object res) {
			super.onPostExecute(res);
			System.out.println("progress exit");
			int err = (Integer) res;
			Log.d(TAG, "err = " + err);
			if (err == DefError.SUCCESS) {
				handler.sendEmptyMessage(DefApp.PLACE);
			}
		}
	}

	/**
	 * Request/response send: SendSync waits up to sendWaitTimeOut for one reply frame, which
	 * ReceiveApp then dispatches.
	 */
	class SocketSendAsyncTask extends AsyncTask<Object, Integer, Object> {

		ProgressDialog mProgressDialog;
		private Context mContext;
		SocketFrame _sf;

		public void setSocketFrame(SocketFrame sf) {
			_sf = sf;
		}

		public SocketSendAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Object doInBackground(Object... params) {

			int rtn = _socketThread.Connect(true);
			Log.d(TAG, "rtn = " + rtn);
			int err = rtn;
			if (rtn == DefError.SUCCESS) {
				publishProgress(1);
				SocketFrame sf = _socketThread.SendSync(_sf.MakeFrame(), DefSocketFrame.sendWaitTimeOut);

				// The outcome comes from getLastError, so a reply is dispatched only when a frame
				// arrived and the last error is SUCCESS.
				err = _socketThread.getLastError();
				switch (err) {
				case DefError.SOCKET_SEND_FAIL:
					break;

				case DefError.SOCKET_TIME_OUT:
					break;

				case DefError.PASING_FAIL:
					break;

				case DefError.SOCKET_UNABLE_DATA:
					break;
				}
				if (sf != null) {

					if (err == DefError.SUCCESS) {
						err = ReceiveApp(sf);
					}
				}
			}

			//예외처리
			if (err == DefError.FAIL_LOGIN) {
				// This catches FAIL_LOGIN both from Connect and from a server error byte, and
				// reports it as NO_CCTV.
				err = DefError.NO_CCTV;
			}

			Log.d(TAG, String.valueOf(err));

			return err;
		}

		/**
		 * Chooses the action for the reply's command and returns the code the task reports.
		 */
		private int ReceiveApp(SocketFrame sf) {
			int err = DefError.SUCCESS;
			switch (sf._cmd) {
				// Any other command leaves the result at SUCCESS.
				case DefSocketFrame.CMD_NOTIFICATION:
					Receive_Notification();
					break;
				case DefSocketFrame.CMD_LOC_RES:
					ReceiveApp_Loc_R(sf);
					break;
				case DefSocketFrame.CMD_ERROR:
					err = Receive_ERROR(sf);
					break;
			}
			return err;
		}

		/**
		 * Decodes the whole payload as UTF-8 JSON and builds pass_cnt DriverPositem entries from
		 * its id, latitude and longitude fields. It stores them in CarPoolDataManager and posts
		 * PLACE. On a JSONException the stack trace is printed and nothing is stored or posted. A
		 * NumberFormatException from the number parsing is not caught here.
		 */
		private void ReceiveApp_Loc_R(SocketFrame sf){
			int psize = sf._payloadSize;										
			String res = sf.GetPayloadToString(0, psize);
			Log.d(TAG,res);

			manager = CarPoolDataManager.getIntance();
			ArrayList<DriverPositem> li = new ArrayList<>();
			try {
				JSONObject json = new JSONObject(res);
				int cnt = json.getInt("pass_cnt");

				for(int i= 0 ; i<cnt ; i++) {
					String id = json.getString("id");
					String latitude = json.getString("latitude");
					String longitude = json.getString("longitude");

					float lati = Float.parseFloat(latitude);
					float longi = Float.parseFloat(longitude);
					li.add(new DriverPositem(Integer.parseInt(id), lati, longi));
				}
				manager.setDriverPositem(li);
				handler.sendEmptyMessage(DefApp.PLACE);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}

		private void Receive_Notification() {
			// This runs on the task's background thread, and sendEmptyMessage queues REFRESH for
			// the handler's own thread.
			handler.sendEmptyMessage(DefApp.REFRESH);
		}

		private int Receive_ERROR(SocketFrame sf) {
			// An error frame without a payload reports success, as SendConnection reads it. Otherwise
			// the byte is sign-extended, so 0xFF returns -1.
			if (sf._payloadSize == 0) return DefError.SUCCESS;
			Log.d(TAG, "return err = " + sf._payload[0]);
			return sf._payload[0];
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			switch (values[0]) {
				case 1:
					break;

				case 404:
					break;
				case 401:
					break;

				case 500:
					break;
			}
		}

		protected void onPostExecute(final Object res) {
			super.onPostExecute(res);

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// The code is only logged here; the caller learns of replies through the messages
			// ReceiveApp posted.
			int err = (Integer) res;
			Log.d(TAG, "err = " + err);
		}
	}

	/**
	 * For MSG_ERROR it reads the error code stored under KEY_ERR in the message's Bundle.
	 */
	class SocketReceiveHandler extends Handler {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == DefApp.MSG_ERROR) {
				int err = msg.getData().getInt(DefApp.KEY_ERR);
				switch (err) {
				case DefError.SOCKET_CNNT_FAIL:

					break;
				default:

					break;
				}
			}
		}
	}

	/**
	 * Connects, serializes the LocationPacket into the frame's payload and sends it without
	 * waiting for a reply. It posts PLACE when getLastError reports SUCCESS.
	 */
	class SetLocation extends AsyncTask<Object, Integer, Object> {

		ProgressDialog mProgressDialog;
		private Context mContext;
		SocketFrame _sf;
		LocationPacket _packet;

		public SetLocation(Context context, LocationPacket packet, SocketFrame sf) {
			mContext = context;
			_packet = packet;
			_sf = sf;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Object doInBackground(Object... params) {

			int rtn = _socketThread.Connect(true);
			Log.d(TAG, "rtn = " + rtn);
			int err = rtn;
			if (rtn == DefError.SUCCESS) {
				// The payload is built only after Connect succeeds, so LocationPacket.Make is not
				// called when the connection fails.
				_sf._payload = _packet.Make();
				_sf._payloadSize = _sf._payload.length;
				Util_Byte.LogToHexString("sendLocation", _sf.MakeFrame(), _sf.MakeFrame().length);
				_socketThread.Send(_sf.MakeFrame());
				err = _socketThread.getLastError();
				switch (err) {
				case DefError.SOCKET_SEND_FAIL:
					// Only a send failure closes the socket.
					_socketThread.Close();
					break;
				}
			}
			return err;
		}

		protected void onPostExecute(final Object res) {
			super.onPostExecute(res);
			System.out.println("progress exit");
			int err = (Integer) res;
			Log.d(TAG, "err = " + err);
			if (err == DefError.SUCCESS) {
				handler.sendEmptyMessage(DefApp.PLACE);
			}
		}
	}
}
