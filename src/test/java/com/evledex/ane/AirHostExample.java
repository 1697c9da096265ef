/*
 * Plays one scripted session rather than asserting anything, and ends only when the screen
 * finishes.
 */
package com.evledex.ane;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the AIR app against the billing stand-in and prints what the
 * pay screen shows and each status event. Run: mvn -q test -Dtest=AirHostExample
 * (add -Dkey=back to press the back key once the QR code shows).
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	@Test
	public void run() throws Exception {
		AirHost host = new AirHost();
		host.pay();
		System.out.println("QR code: " + host.qrUrl());
		System.out.println("Text: " + host.text());
		if ("back".equals(System.getProperty("key"))) {
			System.out.println("Back key pressed");
			host.pressBack();
		}
		// This starts at 1 because pay() has already made the first poll.
		int polls = 1;
		while (!host.payScreen.isFinishing()) {
			System.out.println("10 s on: poll " + ++polls);
			host.nextPoll();
		}
		System.out.println("Pay screen finished");
		host.billing.stop();
	}
}
