/*
 * Stand-in for the PS server and the FS devices behind it, for trying and testing the library here.
 * Run: java stubs/PsServer.java PORT FSID=PASSWORD...
 * A login (0x01) gets a status (0x02); a frame for the FS (0x07) comes back as the FS echoes it,
 * only to a phone whose last login was accepted; a frame for the PS (0x09) comes back.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PsServer {
	public static void main(String[] args) throws Exception {
		Map<String, String> passwords = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			String[] idPassword = args[i].split("=", 2);
			passwords.put(idPassword[0], idPassword[1]);
		}
		Set<SocketAddress> accepted = new HashSet<>();
		DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]), InetAddress.getLoopbackAddress());
		System.out.println("listening on 127.0.0.1:" + args[0]);
		byte[] buf = new byte[65536];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			byte[] datagram = Arrays.copyOf(buf, packet.getLength());
			SocketAddress phone = packet.getSocketAddress();
			StringBuilder hex = new StringBuilder();
			for (int i = 9; i < datagram.length; i++)
				hex.append(String.format("%02X", datagram[i]));
			System.out.printf("%s type %02X payload %s%n", phone, datagram.length > 0 ? datagram[0] : 0, hex);
			if (datagram.length < 9)
				continue;
			if (datagram[0] == 0x01) {
				String[] login = new String(datagram, 9, datagram.length - 9, "UTF-8").split("\n");
				String password = passwords.get(login[0]);
				boolean ok = password != null && login.length == 3 && password.equals(login[1]);
				if (ok)
					accepted.add(phone);
				else
					accepted.remove(phone);
				datagram = new byte[10];
				datagram[0] = 0x02;
				datagram[9] = (byte) (password == null ? 3 : ok ? Integer.parseInt(login[2]) : 2);
			} else if (datagram[0] != 0x09 && (datagram[0] != 0x07 || !accepted.contains(phone)))
				continue;
			socket.send(new DatagramPacket(datagram, datagram.length, phone));
		}
	}
}
