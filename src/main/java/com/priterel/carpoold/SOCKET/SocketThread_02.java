package com.priterel.carpoold.SOCKET;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priterel.carpoold.UserUtil.Util_Byte;
import com.priterel.carpoold.UserUtil.WaitEvent;
import com.priterel.carpoold.items.DriverPositem;
import com.priterel.carpoold.services.CarPoolDataManager;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SocketThread_02 {
    /**
     * Takes SocketThread's name, so both classes log under one tag.
     */
    private final String TAG = SocketThread.class.getSimpleName();
    int rtn;
    boolean _isSendSync = false;
    WaitEvent _waitEvent = new WaitEvent();
    //tcp Socket
    private Socket _client = new Socket();
    UserProtocol _up = new UserProtocol();
    SocketFrame _sendFrame = new SocketFrame();
    SocketFrame _rcvFrame = new SocketFrame();
    int _lastErr = DefError.SUCCESS;
    boolean _isExit = false;
    Context _context = null;
    Handler _handler = null;

    private static volatile SocketThread_02 singletonInstance = null;

    /**
     * Double-checked locking on the volatile field. Only the first call's Context and Handler are
     * kept, so use SetReceiveHandler to change the handler.
     */
    public static SocketThread_02 getInstance(Context c, Handler h){
        if(singletonInstance == null){
            synchronized (SocketThread_02.class){
                if(singletonInstance == null){
                    singletonInstance = new SocketThread_02("PetsaferSocketThread", c, h);
                }
            }
        }
        return singletonInstance;
    }

    public static void releaseInstance() {
        // Locks the same monitor as getInstance, so a release cannot interleave with creation.
        synchronized (SocketThread_02.class) {
            singletonInstance = null;
        }
    }


    private SocketThread_02(final String strThreadName, Context c, Handler h){
        _context =c;
        _handler = h;
    }

    public void SetReceiveHandler(Handler h){
        _handler = h;
    }

    //----------------------
    // Functions
    //---------------
    //접속 소켓 여부
    public boolean IsConnected(){
        if (_client == null) return false;
        return _client.isConnected();
    }
    //접속
    public int Connect(boolean isBlockingSocket) {
        // Returns SUCCESS while a socket is connected. Otherwise it returns SOCKET_CNNT_FAIL on a
        // failed connect or any exception.
        if(IsConnected())return DefError.SUCCESS;
        int err = DefError.SOCKET_CNNT_FAIL;
        try{
            _client = new Socket();
            // The port is fixed at 15434, and only the host comes from CarPoolDataManager.
            InetSocketAddress socketAddress = new InetSocketAddress(CarPoolDataManager.getIntance().getIp(), 15434);
            _client.connect(socketAddress,DefApp.cnntTimeOut);
            if(_client.isConnected()){
                // A new connection reports its own outcome, not that of an earlier SendSync.
                err = DefError.SUCCESS;
                _up.Clear();
                _isSendSync = isBlockingSocket;
                // Each successful connect starts one receive thread. That thread ends when the
                // socket closes or a read fails.
                new Thread(null, ReceiveRunnable, "ReceiveRunnable").start();
            }else {
                err =  DefError.SOCKET_CNNT_FAIL;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return err;
    }

    public void Close(){
        if(_client !=null){
            try{
                _client.close();
                // Every Close drops the singleton, so the next getInstance builds a new instance
                // with fresh state. Callers still holding this object keep the closed one.
                releaseInstance();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        _client = null;
    }
    public void Exit(){
        // Nothing in this class clears _isExit, so after Exit every SocketSend returns
        // SOCKET_CNNT_FAIL.
        _isExit = true;
        Close();
    }


    //Runnable
    Runnable ReceiveRunnable = new Runnable() {
        @Override
        public void run() {
            ReceiveWhile();
        }
    };

    private void ReceiveWhile(){
        Log.d(TAG,"run");
        final int bufSize = DefSocketFrame.RECEIVE_BUF_SIZE;
        byte[] buf = new byte[bufSize];
        try{
            while(_client.isConnected()){
                Log.e(TAG,"연결중 데이터 대기중 02");
                int nRcv = _client.getInputStream().read(buf);
                Log.e(TAG,"nRcv = "+nRcv+" ");
                if( nRcv < 0 ){
                    // The server closed the connection, so the next Connect opens a new one.
                    Close();
                    break; //Disconnect;
                }else {
                    // SUCCESS means exactly one complete packet, and SOCKET_OVER_PACKET means a
                    // complete packet followed by more bytes, which are handled in turn.
                    int err = _up.Receive(buf, nRcv);
                    Util_Byte.LogToHexString("커맨드recvDriver",buf,nRcv);
                    Log.d(TAG,"err = "+err);
                    while(err == DefError.SUCCESS|| err ==DefError.SOCKET_OVER_PACKET){
                        //정상적인 패킷
                        //파싱후 분석
                        // PopPacket below removes the packet, so it is read here without erasing.
                        byte[] pack = _up.GetPacket(false);
                        //Rrecive psrse
                        // Each packet gets its own frame, so a frame that SendSync returned stays as
                        // it was.
                        _rcvFrame = new SocketFrame();
                        _rcvFrame.Parsing(pack);
                        Log.e("_rcvFrame",_rcvFrame._cmd+"커맨드");
                        // CMD_NOTIFICATION posts REFRESH here.
                        if(_rcvFrame._cmd == DefSocketFrame.CMD_NOTIFICATION){
                            if(_handler != null) {
                                _handler.sendEmptyMessage(DefApp.REFRESH);
                            }
                        }else if(_rcvFrame._cmd == DefSocketFrame.CMD_LOC_RES){
                            //드라이버 위치 목록: 개수, (id, lat, lon) 반복
                            ByteBuffer byteBuffer = ByteBuffer.wrap(_rcvFrame._payload);
                            CarPoolDataManager carPoolDataManager =  CarPoolDataManager.getIntance();
                            ArrayList<DriverPositem> driverPositems = new ArrayList<>();
                            // Big-endian payload: a 4-byte count, then 12 bytes per driver (int
                            // id, float lat, float lon). A count of 3 needs 4 + 3*12 = 40 bytes. A
                            // shorter payload throws BufferUnderflowException and ends this loop.
                            int size = byteBuffer.getInt();
                            for (int i = 0; i <size ; i++){
                                int id = byteBuffer.getInt();
                                float lat = byteBuffer.getFloat();
                                float lon = byteBuffer.getFloat();
                                Log.d("완성?","id :"+id+" lat :"+ lat + "lon :" + lon);
                                DriverPositem item = new DriverPositem(id,lat,lon);
                                driverPositems.add(item);
                            }
                            carPoolDataManager.setDriverPositem(driverPositems);
                        }

                        _up.PopPacket();
                        // Any complete packet wakes a SendSync waiter, which then reads _rcvFrame.
                        _waitEvent.setEvent();
                        // The bytes that followed the handled packet may hold the next one.
                        err = _up.CheckReceivePacket();
                    }
                }
                if(_client.isClosed())break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void Receive(byte[] packet) {
        _rcvFrame.Parsing(packet);
        if(_isSendSync) {
            _waitEvent.setEvent();
        }else {
            ReceiveApp(_rcvFrame);
        }
    }

    //----------------------
    // Send Functions
    //---------------
    private int SocketSend( byte[] buf ){
        //보내겠지
        if(_isExit)return DefError.SOCKET_CNNT_FAIL;
        // Return codes: SUCCESS when written, SOCKET_CNNT_FAIL after Exit or when not connected,
        // SOCKET_SEND_FAIL when the write throws.
        if(IsConnected() ==false)return DefError.SOCKET_CNNT_FAIL;
        rtn = DefError.SOCKET_SEND_FAIL;
        try{
            //packet 을 보내는 거 같언
            _client.getOutputStream().write(buf);
            rtn = DefError.SUCCESS;
        }catch (Exception e){
            e.printStackTrace();
        }
        return rtn;
    }

    //----------------------
    // Receive Functions
    //---------------
    private void ReceiveApp(SocketFrame rcvFrame){
        switch (rcvFrame._cmd){
            case DefSocketFrame.CMD_LOC:
                ReceiveApp_Loc_R(rcvFrame);
                break;
            case DefSocketFrame.CMD_ERROR:
                Receive_ERROR(rcvFrame);
                break;
            default:
                break;
        }
    }
    private void ReceiveApp_Loc_R(SocketFrame rcvframe){
        Log.d(TAG,rcvframe.GetPayloadToString(0,rcvframe._payloadSize));
    }
    private void Receive_ERROR(SocketFrame rcvFrame){
        // The first payload byte is the signed error code, and an empty payload throws here.
        Log.d(TAG,"return err = "+rcvFrame._payload[0]);
        if(_handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(DefApp.KEY_ERR,rcvFrame._payload[0]);
            Message msg = new Message();
            msg.what = DefApp.MSG_ERROR;
            msg.setData(bundle);
            _handler.sendMessage(msg);
        }
    }
    //----------------------
    // Command Send Functions
    //---------------
    //Send Functions
    private void Send(byte cmdtype, byte cmd, byte payload){
        byte[] b = {payload};
        Send(cmdtype, cmd, b);
    }
    public int Send(byte cmdtype, byte cmd, byte[] payload) {
        byte[] buf = _sendFrame.MakeFrame(cmdtype, cmd, payload);
        return Send(buf);
    }
    //보내는 곳 , buf는 payload가 포함된
    public int Send(byte[] buf) {
        _isSendSync = false;
        int nRtn = SocketSend(buf);
        // Callers read this send's outcome through getLastError.
        _lastErr = nRtn;
        return nRtn;
    }
    //응답을 동기식을 기다린다
    public SocketFrame SendSync(byte[] buf, int waitTime) {
        _isSendSync = true;
        // Drops bytes still collected from earlier reads, so the reply is assembled starting from
        // its STX.
        _up.Clear();
        // Reset before sending, so a reply that arrives at once still wakes the wait.
        _waitEvent.resetEvent();
        _lastErr = SocketSend(buf);
        if(_lastErr == DefError.SUCCESS){
            if(_waitEvent.waitEvent(waitTime)){
                _lastErr = DefError.SUCCESS;
            }else {
                // Timeout gives SOCKET_TIME_OUT and a null result.
                _lastErr = DefError.SOCKET_TIME_OUT;
            }
        }else{
            return null;
        }
        if(_lastErr == DefError.SUCCESS){
            // This is _rcvFrame, which the next received packet replaces with a new frame.
            return _rcvFrame;
        }
        return null;
    }

    public SocketFrame SendSync(byte cmdtype, byte cmd, byte[] payload, int timeout) {
        byte[] buf = _sendFrame.MakeFrame(cmdtype, cmd, payload);
        return SendSync(buf, timeout);
    }

    public int getLastError(){
        return _lastErr;
    }
}
