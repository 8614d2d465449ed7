/*
 * Bridges Java and two native libraries. init hands the server settings from Global to the native
 * initialie and starts a 30-second heartbeat. SendMsg and SendCPK wrap a payload into a frame with
 * PublicClass and pass it to the native sender for FS or PS. WLCallback sorts incoming messages by
 * type to the registered IReceive and IReceivecpk handlers, dropping any whose handler is null.
 * Global.fsStatus is the state they share: status messages set it and the heartbeat reads it.
 */
package com.talroto.ndksocket;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class NDKSocketAPI {
	private static NDKSocketAPI _ndksocketapi;
	private IReceive   receiveData;
	private IReceivecpk   receivecpkData;
	public void setIReceiveData(IReceive receiveData){
		this.receiveData = receiveData;
	}
	public void setIReceivecpkData(IReceivecpk receivecpkData){
		this.receivecpkData = receivecpkData;
	}
	
	public static NDKSocketAPI getInstance(){
		if(_ndksocketapi==null){
			_ndksocketapi = new NDKSocketAPI();
		}
		return _ndksocketapi;
	}
	
	static
	{
		// Loaded once when the class initializes, so the native methods are bound before any
		// instance can call them.
		System.loadLibrary("phcomm");
		System.loadLibrary("jniphcomm");
		
	}
	
	public Global dm=Global.getInstance();
	public PublicClass cm=new PublicClass();
	public native int initialie(String psip, int psport, String phip, int nettype, String fsid, String password);
	public void init(String phip,int nettype,String fsid,String password){
		initialie(dm.psIp, dm.psPort, phip, nettype, fsid, password);
		// The first heartbeat runs at once, then every 30000 ms. init must be called only once,
		// because scheduling the same TimerTask again throws IllegalStateException.
		heartbeatTimer.scheduleAtFixedRate(heartbeatTask, 0, 30*1000);
		dm.fsId = fsid;
	}
	
	public native int NotifyNetworkChanged(String ip, int nettype);
	public native int SetRouteMapPort(int port);
	
	public native int SendPHMsgToFS(byte[] msg, int msglen, long timstmp);
	public native int SendPHMsgToPS(byte[] msg, int msglen, long timstmp);
	
	public native void Release();
	
	Timer heartbeatTimer =new Timer();  
	MyTask heartbeatTask = new MyTask();
	
	// Heartbeat sent to the FS every 30 seconds while it is connected
	public class MyTask extends TimerTask{  
           
        @Override  
        public void run() {  
            // The payload is 0,10,20,30; with a 12-byte phId the framed heartbeat is 4+1+12+1+2+4
            // = 24 bytes.
            byte[] datas = new byte[4];
    		datas[1]=10;
            datas[2]=20;
            datas[3]=30;
    		byte[] data=cm.Heartmsg(datas);
    		// Sent only while the last FS status byte was below 2.
    		if (dm.fsStatus == 1)
    		{
    			SendPHMsgToFS(data, data.length, 0);
    		}
        }  
    };  
	
	/**
	 * fsorps 1 sends to FS and 2 sends to PS; any other value builds the frame and then drops it.
	 */
	public void SendMsg(int fsorps,byte[]datas, long timstmp){
		byte[] data=cm.Msg(datas);
		if (fsorps == 1)
		{
			SendPHMsgToFS(data, data.length, timstmp);
		}
		else if (fsorps == 2)
		{
			SendPHMsgToPS(data, data.length, timstmp);
		}
		
	}
	
	public void SendCPK(int fsorps,byte[]datas, long timstmp){
		byte[] data=cm.CPKmsg(datas);
		if (fsorps == 1)
		{
			SendPHMsgToFS(data, data.length, timstmp);
		}
		else if (fsorps == 2)
		{
			SendPHMsgToPS(data, data.length, timstmp);
		}
		
	}
	

	public int WLCallback(byte[] pData, int nDataLen, String SrcIp, int SrcPort, int ucType, long nTimestamp) throws IOException {
		
		switch(ucType){
		case MessageType.MSG_FS_STATUS:
			// Without receiveData the status is ignored and fsStatus keeps its old value, so the
			// heartbeat stays on or off.
			if (receiveData != null){
				if(pData != null &&pData.length == nDataLen)
				{
					// A status byte of 0 or 1, or any negative byte, marks the FS as up.
					if ((pData[0] < 2)){
						dm.fsStatus = 1;
					}
					else{
						dm.fsStatus = 0;
					}
					
					receiveData.receiveData(1, pData[0], null, 0, nTimestamp);
					if(receivecpkData != null)
					{
						receivecpkData.receivecpkData(1, pData[0], null, 0, nTimestamp);
					}
				}
				
			}
			break;
			
		case MessageType.MSG_FS_USERDATA:
			if (pData != null &&pData.length == nDataLen){
				if(cm.type(pData)==1)
				{					
					byte msgtype=cm.Msgtype(pData);
					switch(msgtype){
						// 0x31 frames pass only their payload, and a malformed one, where newdata
						// returns null, is dropped. 0x12 and 0x21 pass the whole frame, and other
						// types are dropped.
						case 0x31:
							byte[] data=cm.newdata(pData);
							if (data != null && receiveData != null){
								receiveData.receiveData(2, 0 , data, data.length, nTimestamp);
							}
							break;						
						case 0x12:
							if(receivecpkData != null) receivecpkData.receivecpkData(2, 0 , pData, nDataLen, nTimestamp);
							break;	
						case 0x21:
							if(receivecpkData != null) receivecpkData.receivecpkData(2, 0 , pData, nDataLen, nTimestamp);
							break;
					}
				
				}
				
		
			}
			break;
			
		case MessageType.MSG_PS_USERDATA:
			// Same checks and dispatch as FS user data, but reported with source 3.
			if (pData != null &&pData.length == nDataLen){
				if(cm.type(pData)==1)
				{					
					byte msgtype=cm.Msgtype(pData);
					switch(msgtype){
						case 0x31:
							byte[] data=cm.newdata(pData);
							if (data != null && receiveData != null){
								receiveData.receiveData(3, 0 , data, data.length, nTimestamp);
							}
							break;
						case 0x12:
							if(receivecpkData != null) receivecpkData.receivecpkData(3, 0 , pData, nDataLen, nTimestamp);
							break;
						case 0x21:
							if(receivecpkData != null) receivecpkData.receivecpkData(3, 0 , pData, nDataLen, nTimestamp);
							break;
					}
				
				} 
				
		
			}
			break;			
		}
		
		return 0;
	}
}
