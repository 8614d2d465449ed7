/*
 * Builds frames with PublicClass and reads them back through its parsers.
 */
package com.talroto.ndksocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class PublicClassTest {
	PublicClass cm = new PublicClass();
	byte[] id = cm.dm.phId.getBytes();

	@Test
	public void msgAndHeartmsgFramesReadBack() {
		// A frame starts with 4 header bytes, then the id length at offset 4 and the id bytes,
		// then the type and the payload.
		byte[] msg = cm.Msg(new byte[] { 5, 6, 7 });
		assertEquals(1, cm.type(msg));
		assertEquals(id.length, msg[4]);
		assertArrayEquals(id, Arrays.copyOfRange(msg, 5, 5 + id.length));
		assertEquals(0x31, cm.Msgtype(msg));
		assertArrayEquals(new byte[] { 5, 6, 7 }, cm.newdata(msg));
		byte[] heart = cm.Heartmsg(new byte[300]);
		assertEquals(0x41, cm.Msgtype(heart));
		// The two bytes after the type are the payload length in little-endian order: 300 is
		// 0x012C, stored as 2C 01.
		assertArrayEquals(new byte[] { 0x2C, 1 }, Arrays.copyOfRange(heart, 6 + id.length, 8 + id.length));
		assertEquals(300, cm.newdata(heart).length);
	}

	@Test
	public void cpkFrameCarriesItsOwnType() {
		byte[] cpk = cm.CPKmsg(new byte[] { 0x12, 9 });
		assertEquals(1, cm.type(cpk));
		assertEquals(0x12, cm.Msgtype(cpk));
		// No length field: 5 header bytes, the id, then the 2-byte payload as is, whose first byte
		// 0x12 is read as the type.
		assertEquals(5 + id.length + 2, cpk.length);
	}

	@Test
	public void malformedFramesAreRejected() {
		byte[] msg = cm.Msg(new byte[] { 1, 2 });
		// Zeroing byte 3 breaks the AA BB CC DD start, so type returns 0.
		msg[3] = 0;
		assertEquals(0, cm.type(msg));
		assertEquals(0, cm.Msgtype(Arrays.copyOf(msg, 4)));
		assertEquals(0, cm.Msgtype(new byte[] { (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, 1, 0x31 }));
		// The length byte now claims 3 bytes where the payload holds 2, and with the header
		// already broken newdata returns null.
		msg[6 + id.length] = 3;
		assertNull(cm.newdata(msg));
	}
}
