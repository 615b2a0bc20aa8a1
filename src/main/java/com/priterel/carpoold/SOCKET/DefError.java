/*
 * Integer result codes that the socket tasks return and compare against: SUCCESS is 0, the SOCKET_
 * values report transport failures, and the send task turns FAIL_LOGIN into NO_CCTV.
 */
package com.priterel.carpoold.SOCKET;

public class DefError {
	public static final int SUCCESS = 0;
	
	public static final int FAIL_LOGIN = 1;
	
	public static final int NO_CCTV = 199;
	
	public static final int SOCKET_READING = 200; //  데이터 수신중
	public static final int SOCKET_TIME_OUT = 201; // 수신시간 초과
	public static final int SOCKET_UNABLE_DATA = 202;
	public static final int SOCKET_OVER_PACKET = 203;
	public static final int SOCKET_CNNT_FAIL = 210;
	public static final int SOCKET_SEND_FAIL = 211;
	
	public static final int PASING_FAIL = 300;
	
	public static final int CANCEL = 301;
	
	public static final int FAIL_ETC = 999;	
}
