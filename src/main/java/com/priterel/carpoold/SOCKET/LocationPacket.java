/*
 * Holds one driver position with its passenger ids and packs it into the binary payload that
 * SetLocation sends in a CMD_LOC frame.
 */
package com.priterel.carpoold.SOCKET;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class LocationPacket {
	public int _driver_id;
	public float _latitude;
	public float _longitude;
	public int _pass_cnt;
	
	public ArrayList<String> _pass_id = new ArrayList<String>();
	
	public void Init(long driver_id, float latitude, float longitude,int pass_cnt, ArrayList<String> pass_id){
		_pass_cnt = pass_cnt;
		_pass_id = pass_id;
		_latitude = latitude;
		_longitude = longitude;
		// The long id is cast to int, so only its low 32 bits reach the packet.
		_driver_id = (int) driver_id;
	}
	
	public byte[] Make(){
		// 16-byte header followed by one int per passenger id
		byte[] buf = new byte[16+(4*_pass_cnt)];

		ByteBuffer btbuf = ByteBuffer.wrap(buf);
		btbuf.order(DefSocketFrame.isBigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		btbuf.putInt(_driver_id);
		btbuf.putFloat(_latitude);
		btbuf.putFloat(_longitude);
		btbuf.putInt(_pass_cnt);
		
		// pass_id must hold at least _pass_cnt numeric strings. For example, pass_cnt 2 with ids
		// "5" and "9" gives 16 + 8 = 24 bytes.
		for(int i = 0;i<_pass_cnt;i++){
			btbuf.putInt(Integer.parseInt(_pass_id.get(i)));
		}
		return buf;
	}
}
