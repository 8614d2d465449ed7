/*
 * Writes a phone.properties at the fixed app path, builds a Global, and checks that each field the
 * file names is set while fsId, absent from the file, reads 0A0A0A0A0A0A; the file's earlier
 * contents are put back afterward.
 */
package com.talroto.ndksocket;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class GlobalTest {
	@Test
	public void settingsFileSetsTheFieldsItNames() throws Exception {
		File file = new File("/data/data/com.example.testsssaa/files/phone.properties");
		// Null means no file existed before, so the finally block deletes the written file instead
		// of restoring bytes.
		byte[] saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "psIp=127.0.0.1\npsPort=6000\nphId=123456789012\n".getBytes());
		try {
			Global global = new Global();
			assertEquals("127.0.0.1", global.psIp);
			assertEquals(6000, global.psPort);
			assertEquals("123456789012", global.phId);
			assertEquals("0A0A0A0A0A0A", global.fsId);
		} finally {
			if (saved == null)
				file.delete();
			else
				Files.write(file.toPath(), saved);
		}
	}
}
