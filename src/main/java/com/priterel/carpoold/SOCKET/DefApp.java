/*
 * Shared app constants: Handler message codes for errors, refresh and place updates, the Bundle
 * key that carries an error code, and socket connection settings.
 */
package com.priterel.carpoold.SOCKET;

public class DefApp {
	public static String myName = "test app";

	public static final int MSG_ERROR = 10;
	public static String KEY_ERR = "ERR";
	
	public static final int REFRESH = 100;
	public static final int PLACE = 101;
	
	/*
	 *  SOCKET CONFIG
	 */
	
	public static String serverIp = "192.168.0.70";
	public static int portNumber = 15433;
	public static int cnntTimeOut = 1*1000; 
	
}
