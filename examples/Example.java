import com.talroto.ndksocket.IReceive;
import com.talroto.ndksocket.NDKSocketAPI;

/**
 * Links to an FS through the PS named in phone.properties, sends a message and two CPK frames to
 * the FS and to the PS, moves to 3G, and prints what comes back.
 * Run: java -cp target/classes -Djava.library.path=target/native examples/Example.java FSID PASSWORD
 */
public class Example {
	public static void main(String[] args) throws Exception {
		NDKSocketAPI api = NDKSocketAPI.getInstance();
		// enconType 1 brings a connection status in dataType; 2 and 3 bring a payload from the FS
		// or the PS.
		api.setIReceiveData((enconType, dataType, buf, len, timStmp) -> {
			if (enconType == 1)
				System.out.println("status " + dataType);
			else
				System.out.println("message from " + (enconType == 2 ? "FS" : "PS") + ": " + new String(buf, 0, len));
		});
		api.setIReceivecpkData((enconType, dataType, buf, len, timStmp) -> {
			if (buf != null)
				System.out.printf("CPK frame from %s: %d bytes, type %02X%n", enconType == 2 ? "FS" : "PS", len, api.cm.Msgtype(buf));
		});
		api.init("127.0.0.1", IReceive.CON_WIFI_STATUS, args[0], args[1]);
		// fsorps 1 sends to the FS and 2 to the PS. A CPK frame's first byte is its own message
		// type.
		for (int fsorps = 1; fsorps <= 2; fsorps++) {
			api.SendMsg(fsorps, ("hello " + (fsorps == 1 ? "FS" : "PS")).getBytes(), 0);
			api.SendCPK(fsorps, new byte[] { 0x12, 1, 2 }, 0);
			api.SendCPK(fsorps, new byte[] { 0x21, 3 }, 0);
		}
		// Leaves time for the replies before the network change logs in again.
		Thread.sleep(500);
		api.NotifyNetworkChanged("127.0.0.1", IReceive.CON_3G_STATUS);
		Thread.sleep(500);
		api.Release();
		System.exit(0);
	}
}
