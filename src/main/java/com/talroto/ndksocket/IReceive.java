/*
 * Receives data that NDKSocketAPI.WLCallback routes here; enconType gives the source: 1 for FS
 * status, 2 for FS user data, 3 for PS user data.
 */
package com.talroto.ndksocket;

import java.io.IOException;

public interface IReceive {
	public static final int CON_WIFI_STATUS = 0x00;
	public static final int CON_3G_STATUS = 0x01;
	public static final int NOKEYCON_STATUS = 0x02;
	public static final int NONAMECON_STATUS = 0x03;
		
	public void receiveData(int enconType,int dataType,byte[] buf, int len, long timStmp) throws IOException ;	
}
