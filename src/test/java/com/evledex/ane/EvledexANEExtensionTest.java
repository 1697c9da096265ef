package com.evledex.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import air.com.evledex.pinyin.mitv.GetVersionCode;

public class EvledexANEExtensionTest {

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

	@Test
	public void extensionLoadedAsAirDoesHandsOutThePayFunction() {
		FREExtension extension = new EvledexANEExtension();
		extension.initialize();
		FREContext context = extension.createContext("");
		assertTrue(context.getFunctions().get("xiaoMiPay") instanceof XiaoMiPayANEFunction);
	}
}
