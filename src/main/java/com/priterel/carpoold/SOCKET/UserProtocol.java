package com.priterel.carpoold.SOCKET;

import com.priterel.carpoold.UserUtil.Util_Byte;

/**
 * Collects TCP chunks until one frame is complete. A frame is STX 2, a kind byte, a command byte,
 * a 4-byte length at offset 3, the payload, then ETX 3, so its total size is length + 8.
 */
public class UserProtocol {
    protected byte[] _receiveBuf = new byte[DefSocketFrame.RECEIVE_BUF_SIZE];
    protected int	_nBufSize = DefSocketFrame.RECEIVE_BUF_SIZE;
    protected int	_nReceive = 0;

    public UserProtocol() {

    }

    //수집 초기화
    public void Clear() {
        _nReceive = 0;
    }

    //받은 데이터 확인
    public int Receive( byte[] rcvBuf, int rcvLen ){
        //수신 버퍼 사이즈보다 크면
        if(rcvLen > (_nBufSize - _nReceive)){
            int blockSize	= DefSocketFrame.RECEIVE_BUF_SIZE;
            // Grows by whole 512512-byte blocks. With 512512 bytes, 500000 held and 20000
            // arriving, 7488 bytes do not fit, which gives one block and 1025024 bytes.
            int nBlockCnt	= ((rcvLen - (_nBufSize - _nReceive))/blockSize) + 1;
            int nNewSize	= (blockSize * nBlockCnt);

            byte[] tempBuf = new byte[_nBufSize + nNewSize]; //new buf
            System.arraycopy(_receiveBuf,0,tempBuf,0,_nBufSize);//old buf -> newbuf copy
            _nBufSize += nNewSize;//전체 사이즈 늘린다.
            _receiveBuf=null;
            _receiveBuf = tempBuf;
        }
        // Only the first chunk of a frame is checked for STX, and a rejected chunk is not stored.
        if(_nReceive ==0 && rcvBuf[0] != DefSocketFrame.STX){
            //초기치이니 stx가아니면 확인
            return DefError.SOCKET_UNABLE_DATA;
        }
        //rcvBuf는 용량이 절대 크다., 내가 받는 사이즈 만큼만 담는
        int nError;
        System.arraycopy(rcvBuf, 0, _receiveBuf, _nReceive, rcvLen);
        _nReceive += rcvLen;
        // 8 is the smallest frame: 7 header bytes plus ETX, with an empty payload.
        if(_nReceive >= DefSocketFrame.MIN_LEN){ //최소 사이즈
            //8이상부터 의미있는 데이터임
            nError = CheckReceivePacket();
        }else {
            //모자라서 기다림
            nError = DefError.SOCKET_READING;
        }
        if(nError == DefError.SOCKET_UNABLE_DATA){
            //이상한 패킷이다
            Clear();

        }
        return nError;
    }

    /**
     * 패킷이 정상적인지 확인
     */
    public int CheckReceivePacket(){
        int nErr =DefError.SOCKET_UNABLE_DATA;
        try{
            //_resciveBff에서 3번째 아이템부터 size byte사이즈 만큼
            int len = Util_Byte.byteToInt32(_receiveBuf,DefSocketFrame.IDX_LEN,true);
            // Lengths outside 0..MAX_LEN are treated as a broken frame.
            if(len <0 || len > DefSocketFrame.MAX_LEN){
                return DefError.SOCKET_UNABLE_DATA;
            }
            // A length of 10 means an 18-byte frame with ETX at index 17.
            len = len +DefSocketFrame.MIN_LEN;
            if( _nReceive < len){
                //패킷을 다 받지 못해 대기
                return DefError.SOCKET_READING;
            }
            //마지막이 ETX 확인
            if(_receiveBuf[len-1] != DefSocketFrame.ETX){
                return DefError.SOCKET_UNABLE_DATA;
            }else if(_nReceive == len){
                nErr = DefError.SUCCESS;
            }else {
                nErr = DefError.SOCKET_OVER_PACKET;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // An exception leaves the result at SOCKET_UNABLE_DATA.
        return nErr;
    }

    public UserProtocol GetSplitPacket(){
        int nSize = GetPacketSize();
        UserProtocol up = new UserProtocol();
        // The copy goes through Receive, so the split frame is validated again.
        up.Receive(_receiveBuf,nSize);
        //남은 이전에 것에 것
        System.arraycopy(_receiveBuf,nSize,_receiveBuf,0,(_nReceive-nSize));
        _nReceive -=nSize;
        return up;
    }

    /**
     * Assumes a complete frame at the front, that is, CheckReceivePacket returned SUCCESS or
     * SOCKET_OVER_PACKET.
     */
    public byte[] GetPacket(boolean isErase){
        int nSize = GetPacketSize();
        byte[] pack = new byte[nSize];
        System.arraycopy(_receiveBuf,0,pack,0,nSize);
        if(isErase){
            //size가 다시 줄어듬
            if(_nReceive > nSize){
                System.arraycopy(_receiveBuf,nSize,_receiveBuf,0,(_nReceive-nSize));
            }
            _nReceive -=nSize;
        }
        return pack;
    }

    public byte[] GetBuffer(){
        return _receiveBuf;
    }
    public byte GetBuffer(int idx){
        return _receiveBuf[idx];
    }
    public byte GetMKind(){
        return _receiveBuf[DefSocketFrame.IDX_MKIND];
    }
    public byte GetCMD(){
        return _receiveBuf[DefSocketFrame.IDX_CMD];
    }
    public int GetPacketSize(){
        int len = Util_Byte.byteToInt32(_receiveBuf,DefSocketFrame.IDX_LEN,true);
        return (len+DefSocketFrame.MIN_LEN);
    }

    public void PopPacket (){
        int len =GetPacketSize();
        if( _nReceive > len){
            System.arraycopy(_receiveBuf,len,_receiveBuf,0,(_nReceive-len));
        }
        _nReceive -= len;
    }


}
