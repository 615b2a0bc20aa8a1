/*
 * Decodes a received frame into its kind, command and payload fields, and encodes those fields
 * back into an STX-framed byte array. Parsing fills the public fields from a buffer. The managers
 * instead set the fields directly and call MakeFrame, which returns an internal buffer that later
 * calls reuse.
 */
package com.priterel.carpoold.SOCKET;

import com.priterel.carpoold.UserUtil.Util_Byte;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SocketFrame {
	
	public SocketFrame(){}

	public SocketFrame(byte[] buf){
		Parsing(buf);
	}
	
	public void Parsing(byte[] buf){
		ByteBuffer btbuf = ByteBuffer.wrap(buf);
		btbuf.order(ByteOrder.BIG_ENDIAN);
		_mkind = btbuf.get(DefSocketFrame.IDX_MKIND);
		_cmd = btbuf.get(DefSocketFrame.IDX_CMD);
		// The length is read big-endian from offsets 3 to 6 whatever isBigEndian says. A value of
		// zero or less skips the payload and leaves _payload unchanged.
		_payloadSize = btbuf.getInt(DefSocketFrame.IDX_LEN);
		
		if(_payloadSize > 0){
			if(_payloadSize > DefSocketFrame.MAX_LEN
					|| _payloadSize > buf.length - DefSocketFrame.IDX_PAYLOAD){
				throw new BufferUnderflowException();
			}
			if(_payload == null ||_payload.length != _payloadSize){
				_payload = new byte[_payloadSize];
			}
			
			btbuf.position(DefSocketFrame.IDX_PAYLOAD);
			btbuf.get(_payload,0,_payloadSize);
		}
	}
	
	public byte _mkind = 0;
	public byte _cmd = 0;
	public int _payloadSize = 0;
	public byte[] _payload = null;
	byte[] _buf;
	
	public String GetPayloadToString(int offset, int size){
		// Returns null when there is no payload or when offset + size runs past _payloadSize.
		if(_payload == null || _payloadSize < (offset + size)) return null;
		String tent = Util_Byte.byteToString(_payload,offset, size,DefSocketFrame.charsetName);
		return tent;
	}
	
	public byte[] MakeFrame(byte mkind, byte cmd,byte[] payload){
		int len = 0;
		
		if(payload != null) len = payload.length;
		int size = 8 + len;
		// Every call returns this same array, so a later MakeFrame overwrites bytes a caller may
		// still hold. For example, a 4-byte payload gives 8 + 4 = 12 bytes.
		if(_buf ==null || _buf.length != size){
			_buf = new byte[size];
		}
		Arrays.fill(_buf, (byte) 0);
		
		ByteBuffer btbuf = ByteBuffer.wrap(_buf);
		btbuf.order(ByteOrder.BIG_ENDIAN);
		btbuf.put(DefSocketFrame.STX);																					// stx
		
		btbuf.put(mkind); 																						// mkind
		
		btbuf.put(cmd);																							// cmd
		
		btbuf.putInt(len); 																						// size(payload)
		
		if(payload!= null && len > 0) {																			// payload
			btbuf.put(payload);
		}
		
		btbuf.put(DefSocketFrame.ETX);																					// etx
		
		return _buf;
	}

	public byte[] MakeFrame(){
		return MakeFrame(_mkind,_cmd, _payload);
	}
	
	public byte[] MakeFrame(byte[] payload){
		return MakeFrame(_mkind,_cmd, payload);
	}
}
