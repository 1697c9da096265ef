/*
 * Checks that GetVersionCode.main prints exactly "1.1.0". System.out is swapped for an in-memory
 * stream and restored in finally, even if main throws.
 */
package com.evledex.ane;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import air.com.evledex.pinyin.mitv.GetVersionCode;

public class GetVersionCodeTest {

	@Test
	public void versionPrinterPrintsTheVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("1.1.0", printed.toString().trim());
	}
}
