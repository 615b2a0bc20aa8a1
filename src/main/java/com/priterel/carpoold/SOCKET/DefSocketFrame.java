/*
 * Constants for the STX/ETX-framed socket protocol shared by SocketFrame and the managers: header
 * byte offsets, sender kinds, command bytes, size limits, the reply wait time and the text
 * charset.
 */
package com.priterel.carpoold.SOCKET;

public class DefSocketFrame {
	/**
	 * Only LocationPacket and SendConn read this flag; SocketFrame always writes and reads its
	 * header big-endian.
	 */
	public static boolean isBigEndian = true;
	
	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;
	public static final int IDX_MKIND = 1;
	public static final int IDX_CMD = 2;
	public static final int IDX_LEN = 3;
	public static final int IDX_PAYLOAD = 7;
	/**
	 * A frame with no payload is 1 + 1 + 1 + 4 + 1 = 8 bytes: STX, kind, command, length, ETX.
	 */
	public static final int MIN_LEN = 8;
	
	public static final byte ID_DRIVER = 0;
	public static final byte ID_PASSINGER = 1;
	
	public static final byte CMD_CNNT = 0;
	public static final byte CMD_LOC = 1;
	public static final byte CMD_NOTIFICATION = 2;
	public static final byte CMD_CONN = 3;
	public static final byte CMD_ERROR = -1; //0xFF;
	public static final byte CMD_LOC_RES = 17; //0x11;
	
	public static final int MAX_LEN = 2*1024*1024;
	public static final int RECEIVE_BUF_SIZE = 500*1024+512;
    public static final int CHUNK_SIZE = 500*1024;
	
	public static final byte ERR_VAL_SUCCESS = 0;
	public static final byte ERR_VAL_NOT_CNNT = 1;
	public static final byte ERR_VAL_FAIL = 0x10;
	
	public static int sendWaitTimeOut = 1*1000;
	public static String charsetName = "UTF-8";
}
