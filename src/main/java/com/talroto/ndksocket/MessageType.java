/*
 * Values of the ucType argument that WLCallback acts on; it ignores any other value.
 */
package com.talroto.ndksocket;

interface MessageType {

	public static final int MSG_FS_STATUS = 0x02;
	public static final int MSG_FS_USERDATA = 0x07;	
	public static final int MSG_PS_USERDATA = 0x09;
	
}
