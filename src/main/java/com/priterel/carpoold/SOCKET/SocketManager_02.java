/*
 * Singleton front end for SocketThread_02 that sends driver frames from AsyncTasks, reusing
 * SocketFrame and the shared constants. SendConn sends a numeric id and waits for the server's
 * answer. SendNotification sends a CMD_NOTIFICATION frame without waiting for a reply. SendCMD
 * sends any command and dispatches the single reply. Each task calls Connect(true) first, sends
 * only when that returns SUCCESS, and takes its outcome from getLastError. Success goes to the
 * Handler given to set_handler; onPostExecute null-checks it, but the reply dispatch methods do
 * not.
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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager_02 {
    public static final String TAG = "SOCKETMANAGER";
    /**
     * Created on the first getInstance call with that caller's Context; later calls ignore their
     * argument until setContext replaces it.
     */
    private static SocketManager_02 instance;

    SocketThread_02 _socketThread;
    /**
     * Passed to SocketThread_02 at construction and handles its MSG_ERROR messages.
     */
    private final SocketManager_02.SocketReceiveHandler _handler;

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

    public static SocketManager_02 getInstance(Context context) {
        if (instance == null) {
            instance = new SocketManager_02(context);
        }
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    private SocketManager_02(Context context) {
        mContext = context;

        _handler = new SocketReceiveHandler();

        _socketThread = SocketThread_02.getInstance(mContext, _handler);
    }

    /**
     * Stops the thread and drops the manager singleton. No release call is made on
     * SocketThread_02, so a new manager gets whatever SocketThread_02.getInstance then returns.
     */
    public void exit() {
        if (_socketThread != null)
            _socketThread.Exit();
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
     * The 4-byte payload is the id in the order set by isBigEndian. _payloadSize stays 0, but
     * MakeFrame takes the length from the array. For id 7 in big-endian order the frame is 02 00
     * 03 00 00 00 04 00 00 00 07 03.
     */
    public void SendConn(int id) {
        SocketFrame sf = new SocketFrame();
        sf._mkind = DefSocketFrame.ID_DRIVER;
        sf._cmd = DefSocketFrame.CMD_CONN;
        byte[] buf = new byte[4];
        ByteBuffer btbuf = ByteBuffer.wrap(buf);
        btbuf.order(DefSocketFrame.isBigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        btbuf.putInt(id);
        sf._payload = buf;
        new SendConnection(mContext,sf).execute();
    }

    /**
     * Sends a CMD_NOTIFICATION frame with no payload.
     */
    public void SendNotification(){
        SocketFrame sf = new SocketFrame();
        sf._mkind = DefSocketFrame.ID_DRIVER;
        sf._cmd = DefSocketFrame.CMD_NOTIFICATION;

        new SendNotification(mContext,sf).execute();
    }

    /**
     * Connects, sends the CMD_CONN frame and waits for one reply with SendSync using a fixed
     * timeout of 5000.
     */
    class SendConnection extends AsyncTask<Object, Integer, Object> {

        private Context mContext;
        SocketFrame _sf;

        public SendConnection(Context context, SocketFrame sf){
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
            if (rtn == DefError.SUCCESS) {
                byte[] buf = _sf.MakeFrame();
                Util_Byte.LogToHexString("가나다",buf,buf.length);
                // Both MakeFrame calls refill the same internal buffer with the same bytes, so the
                // logged bytes equal the ones sent.
                SocketFrame sf = _socketThread.SendSync(_sf.MakeFrame(),5000);
                err = _socketThread.getLastError();
                Log.e(TAG,"rtn = "+err);
                switch (err) {
                    case DefError.SOCKET_SEND_FAIL:
                        // Only a send failure closes the socket; a timeout or parse error leaves
                        // it open.
                        _socketThread.Close();
                        break;
                }
                // Only a reply that arrived with SUCCESS is inspected. A CMD_ERROR reply with an
                // empty payload still counts as SUCCESS.
                if(sf != null && err == DefError.SUCCESS){
                    if(sf._cmd == DefSocketFrame.CMD_ERROR){
                        if(sf != null && sf._payload != null && sf._payload.length != 0){
                            // The byte is sign-extended, so 0x10 becomes 16, the value of
                            // ERR_VAL_FAIL.
                            err = sf._payload[0];
                        }
                    }
                }
            }
            return err;
        }

        protected void onPostExecute(final Object res) {
            super.onPostExecute(res);

            System.out.println("progress exit");
            int err = (Integer) res;
            Log.d(TAG, "err = " + err);
            // Success is signalled with message code 0 instead of the PLACE code the other tasks
            // post.
            if (err == DefError.SUCCESS) {
                if(handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Fire-and-forget send: it writes with Send instead of SendSync and posts PLACE on success,
     * but only when a handler is set.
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
            if (rtn == DefError.SUCCESS) {
                _socketThread.Send(_sf.MakeFrame());
                Util_Byte.LogToHexString("패킷2", _sf.MakeFrame(), _sf.MakeFrame().length);
                // Each MakeFrame call refills the same internal buffer with the same bytes.
                err = _socketThread.getLastError();
                switch (err) {

                    case DefError.SOCKET_SEND_FAIL:
                        // A failed send closes the socket; other codes leave it open.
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
                if(handler != null) {
                    handler.sendEmptyMessage(DefApp.PLACE);
                }
            }
        }
    }

    /**
     * Request/response send, like SocketManager's task, but SendSync waits with a fixed timeout of
     * 5000 instead of DefSocketFrame.sendWaitTimeOut.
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
                SocketFrame sf = _socketThread.SendSync(_sf.MakeFrame(), 5000);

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
                // Maps FAIL_LOGIN from either Connect or a server error byte to NO_CCTV.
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
                // Other commands return SUCCESS.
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
         * PLACE. On a JSONException nothing is stored or posted. Unlike onPostExecute, it posts to
         * the handler without a null check, so the handler must be set before a CMD_LOC_RES reply
         * arrives.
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
            // This runs on the background thread, and sendEmptyMessage queues REFRESH for the
            // handler's own thread. The handler is not null-checked here.
            handler.sendEmptyMessage(DefApp.REFRESH);
        }

        private int Receive_ERROR(SocketFrame sf) {
            // An error frame without a payload reports success, as SendConnection reads it.
            // Otherwise the byte is sign-extended, so 0xFF gives -1.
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
            // The code is only logged here; replies reach the caller through the messages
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
}
