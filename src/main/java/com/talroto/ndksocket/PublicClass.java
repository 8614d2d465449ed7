/*
 * Builds and parses frames that start with the marker AA BB CC DD, then a one-byte id length and
 * the id taken from Global.phId. Msg and Heartmsg add a type byte (0x31 or 0x41) and a
 * little-endian 16-bit data length before the data, while CPKmsg puts the data right after the id.
 * type, Msgtype and newdata read these fields back, returning 0 or null when the array is too
 * short.
 */
package com.talroto.ndksocket;

import java.util.Arrays;

public class PublicClass {
	public Global dm=Global.getInstance();
	
	public static short ByteToShort(int begin, byte[] a)
    {
        // Little-endian: the bytes 0x10, 0xFF give 16 + (-1 << 8) = -240, which is 0xFF10.
        return (short)((a[begin] & 0xff) + (a[begin + 1] << 8));
    } 
	
	public static void ShortToByte (int begin,byte[] a, short b)
	{
		a[begin]  =(byte)( b & 0xFF); 
		a[begin + 1]= (byte)(b >> 8); 
	}

	// Frame: AA BB CC DD, id length, id, message type, data length (little-endian short), data
	public byte[] Msg(byte[] data){
		String uuid=dm.phId;
		// Encoded with the platform default charset, and its length must fit the single length
		// byte.
		byte[] UUID=uuid.getBytes();
		int uuidLen=UUID.length;
		int dataLen=data.length;
		// For example, a 12-byte id and 3 data bytes give 4+1+12+1+2+3 = 23 bytes.
		byte[] msg=new byte[4+1+uuidLen+1+2+dataLen];
		msg[0]=(byte)0xAA;
		msg[1]=(byte)0xBB;
		msg[2]=(byte)0xCC;
		msg[3]=(byte)0xDD;
		msg[4]=(byte)uuidLen;
		System.arraycopy(UUID,0,msg,5,uuidLen);
		
		msg[5+uuidLen]=0x31;
	    ShortToByte(6+uuidLen,msg,(short)dataLen);
	    
	    System.arraycopy(data,0,msg,4+1+uuidLen+1+2,dataLen);
		return msg;		
	}
	
	public byte[] CPKmsg(byte[] data){
		String uuid=dm.phId;
		byte[] UUID=uuid.getBytes();
		int uuidLen=UUID.length;
		int dataLen=data.length;
		// With no type byte, the first data byte sits where Msgtype reads the type, so it acts as
		// the type on receipt.
		byte[] msg=new byte[4+1+uuidLen+dataLen];
		msg[0]=(byte)0xAA;
		msg[1]=(byte)0xBB;
		msg[2]=(byte)0xCC;
		msg[3]=(byte)0xDD;
		msg[4]=(byte)uuidLen;		
		System.arraycopy(UUID,0,msg,5,uuidLen);
	    System.arraycopy(data,0,msg, 4+1+uuidLen, dataLen);
		return msg;
		
	}
	public byte[] Heartmsg(byte[] data){
		String uuid=dm.phId;
		byte[] UUID=uuid.getBytes();
		int uuidLen=UUID.length;
		int dataLen=data.length;
		byte[] msg=new byte[4+1+uuidLen+1+2+dataLen];
		msg[0]=(byte)0xAA;
		msg[1]=(byte)0xBB;
		msg[2]=(byte)0xCC;
		msg[3]=(byte)0xDD;
		msg[4]=(byte)uuidLen;
		System.arraycopy(UUID,0,msg,5,uuidLen);
		
		msg[5+uuidLen]=0x41;
	    ShortToByte(6+uuidLen,msg,(short)dataLen);
	    
	    System.arraycopy(data,0,msg,4+1+uuidLen+1+2,dataLen);
		return msg;		
	}
	public byte Msgtype(byte[] data){
		if(data.length<5)
			return 0;
		int Len=data[4];
		// 0 is also returned for a negative length byte or when no byte follows the id; no
		// dispatched type is 0.
		if(Len<0||5+Len>=data.length)
			return 0;
		return data[5+Len];
		
	}
	public int type(byte[] data){
		if(data.length<4)
			return 0;
		byte[] msgId=new byte[4];
		for(int i=0;i<4;i++){
			msgId[i]=data[i];
		}		
		int type=0;
		byte[]MSGtype={(byte)0xAA,(byte)0xBB,(byte)0xCC,(byte)0xDD};
		if(Arrays.equals(MSGtype,msgId))
			type=1;
		
		return type;
	}
	public byte[] newdata(byte[]data){		
		if(data.length<8)
			return null;
		int idlen=data[4];
		if(idlen<0||8+idlen>data.length)
			return null;
		// With a 12-byte id the length is at offsets 18-19 and the payload starts at 20; a length
		// of 0x8000 or more reads as negative and is rejected.
		short len=ByteToShort(6+idlen ,data);
		if(len<0||8+idlen+len>data.length)
			return null;
		byte[] newdata=new byte[len];
		for(int i=0;i<len;i++){
			newdata[i]=data[8+i+idlen];
		}
		
		return newdata;
	}
	

}
