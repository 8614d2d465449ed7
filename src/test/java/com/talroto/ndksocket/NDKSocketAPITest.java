package com.talroto.ndksocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Links through NDKSocketAPI to the PS stand-in in stubs/, started on a free loopback port; the
 * tests run in name order, each on the link the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NDKSocketAPITest {
	static final String FSID = "0A0A0A0A0A0A";
	static NDKSocketAPI api;
	static Process ps;
	static BlockingQueue<String> psLines = new LinkedBlockingQueue<>(), received = new LinkedBlockingQueue<>();

	/**
	 * Binds an ephemeral UDP port on loopback, reads its number and closes the socket so the
	 * number can be used elsewhere.
	 */
	static int freePort() throws IOException {
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Returns null after 20 seconds with nothing queued, which ends the loops and assertions that
	 * call it.
	 */
	static String next(BlockingQueue<String> queue) throws InterruptedException {
		return queue.poll(20, TimeUnit.SECONDS);
	}

	static void expectLine(String part) throws InterruptedException {
		for (String line; (line = next(psLines)) != null;)
			if (line.contains(part))
				return;
		fail("the stand-in printed no line with " + part);
	}

	@BeforeClass
	public static void link() throws Exception {
		int port = freePort();
		ps = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PsServer.java", "" + port, FSID + "=secret").redirectErrorStream(true).start();
		new Thread(() -> {
			BufferedReader reader = new BufferedReader(new InputStreamReader(ps.getInputStream()));
			try {
				for (String line; (line = reader.readLine()) != null;)
					psLines.add(line);
			} catch (IOException e) {
			}
		}).start();
		expectLine("listening");
		api = NDKSocketAPI.getInstance();
		api.dm.psIp = "127.0.0.1";
		api.dm.psPort = port;
		// A null buf leaves the payload field empty, which gives the double space in expectations
		// such as "1 0  0".
		api.setIReceiveData((enconType, dataType, buf, len, timStmp) -> received.add(enconType + " " + dataType + " " + (buf == null ? "" : new String(buf, 0, len)) + " " + timStmp));
		api.setIReceivecpkData((enconType, dataType, buf, len, timStmp) -> {
			if (buf != null)
				received.add("cpk " + enconType + " " + Arrays.toString(Arrays.copyOf(buf, len)) + " " + timStmp);
		});
		api.init("127.0.0.1", IReceive.CON_WIFI_STATUS, FSID, "secret");
	}

	@AfterClass
	public static void stop() {
		api.Release();
		ps.destroy();
	}

	@Test
	public void aInitReportsWifiStatus() throws Exception {
		// The status report comes back with enconType 1, dataType 0, no buffer and timestamp 0.
		assertEquals("1 0  0", next(received));
		assertEquals(1, api.dm.fsStatus);
	}

	@Test
	public void bSendMsgComesBackAsPayload() throws Exception {
		// Sending to the FS (1) comes back with enconType 2 and sending to the PS (2) with
		// enconType 3, each keeping its timestamp.
		api.SendMsg(1, "to fs".getBytes(), 7);
		assertEquals("2 0 to fs 7", next(received));
		api.SendMsg(2, "to ps".getBytes(), 8);
		assertEquals("3 0 to ps 8", next(received));
	}

	@Test
	public void cSendCpkComesBackWhole() throws Exception {
		api.SendCPK(1, new byte[] { 0x12, 1 }, 5);
		// The callback gets the whole frame CPKmsg built, not just the two payload bytes.
		assertEquals("cpk 2 " + Arrays.toString(api.cm.CPKmsg(new byte[] { 0x12, 1 })) + " 5", next(received));
		api.SendCPK(2, new byte[] { 0x21 }, 6);
		assertEquals("cpk 3 " + Arrays.toString(api.cm.CPKmsg(new byte[] { 0x21 })) + " 6", next(received));
	}

	@Test
	public void dHeartbeatReachesFs() throws Exception {
		api.heartbeatTask.run();
		expectLine("type 07 payload AABBCCDD0C" + new BigInteger(1, api.dm.phId.getBytes()).toString(16).toUpperCase() + "410400000A141E");
	}

	@Test
	public void eNetworkChangeLogsInAgainFromMappedPort() throws Exception {
		int port = freePort();
		api.SetRouteMapPort(port);
		api.NotifyNetworkChanged("127.0.0.1", IReceive.CON_3G_STATUS);
		expectLine(":" + port + " type 01");
		assertEquals("1 1  0", next(received));
	}

	@Test
	public void fWrongPasswordAfterReleaseReportsNokey() throws Exception {
		api.Release();
		api.initialie(api.dm.psIp, api.dm.psPort, "127.0.0.1", IReceive.CON_WIFI_STATUS, FSID, "wrong");
		assertEquals("1 2  0", next(received));
		assertEquals(0, api.dm.fsStatus);
	}

	@Test
	public void gWlCallbackDropsFramesItCannotDeliver() throws Exception {
		// Feeds frames straight in: a one-byte buffer claiming length 2, a type 0x05 message, and
		// CPK frames with no CPK callback set.
		api.WLCallback(new byte[] { 0 }, 2, "127.0.0.1", 1, MessageType.MSG_FS_STATUS, 0);
		byte[] msg = api.cm.Msg("x".getBytes());
		api.WLCallback(msg, msg.length, "127.0.0.1", 1, 0x05, 0);
		api.setIReceivecpkData(null);
		msg = api.cm.CPKmsg(new byte[] { 0x12 });
		for (int type : new int[] { MessageType.MSG_FS_USERDATA, MessageType.MSG_PS_USERDATA })
			api.WLCallback(msg, msg.length, "127.0.0.1", 1, type, 0);
		assertNull(received.poll(500, TimeUnit.MILLISECONDS));
		assertEquals(0, api.dm.fsStatus);
	}
}
