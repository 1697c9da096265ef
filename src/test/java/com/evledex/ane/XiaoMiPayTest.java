package com.evledex.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.evledex.bridge.xiaomi.XiaoMiPayActivity;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiPayTest {

	private static final String QR = "http://billing.example/qrcode/img.jsp?uuid=";
	private AirHost host;

	@Before
	public void setUp() throws Exception {
		host = new AirHost();
	}

	@After
	public void tearDown() {
		host.billing.stop();
	}

	private long polls() {
		// Counts only status polls and leaves out the first checkpay_alipay request.
		return host.billing.getRequests().stream().filter(r -> r.startsWith("/qrcode/querypay.jsp?uuid=XiaoMi_")).count();
	}

	@Test
	public void functionStartsTheScreenThatTheManifestResolves() {
		// Makes startActivity throw for an Intent that no manifest entry resolves.
		shadowOf(host.app.getApplication()).checkActivities(true);
		host.callPay();
		Intent started = shadowOf(host.app).getNextStartedActivity();
		assertEquals(XiaoMiPayActivity.MYACTIVITY_ACTION, started.getAction());
		assertEquals(XiaoMiPayActivity.class.getName(),
				host.app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
		// This is an identity check: the static field must hold the very context that was called.
		assertTrue(XiaoMiPayActivity._context == host.context);
		assertTrue(host.context.getStatusEvents().isEmpty());
	}

	@Test
	public void failingStartComesBackAsStatusEvent() {
		// With no Activity the start fails, and the failure must come back as an event, not as an
		// exception from call().
		host.context.setActivity(null);
		host.callPay();
		assertTrue(host.lastEvent().startsWith("XiaoMiPayANEFunction "));
	}

	@Test
	public void unpaidShowsQrAndPollsEveryTenSeconds() throws Exception {
		host.pay();
		assertTrue(host.qrUrl().startsWith(QR + "XiaoMi_"));
		assertTrue(host.billing.getRequests().get(0).startsWith("/qrcode/checkpay_alipay.jsp?uuid=XiaoMi_"));
		// pay() settles once, so exactly one poll has run by now.
		assertEquals(1, polls());
		host.nextPoll();
		assertEquals(2, polls());
		assertFalse(host.payScreen.isFinishing());
		assertTrue(host.context.getStatusEvents().isEmpty());
	}

	@Test
	public void paidWhilePollingThenAlreadyPaidGiveZero() throws Exception {
		host.pay();
		String uuid = host.qrUrl().substring(QR.length());
		// Once the uuid is marked paid, the next poll gets state 1.
		host.billing.markPaid(uuid);
		host.nextPoll();
		assertEquals(List.of("PAY 0"), host.context.getStatusEvents());
		assertTrue(host.payScreen.isFinishing());

		// The second run's first check already reports paid, so no QR image loads. This relies on
		// the screen sending the same uuid again.
		host.pay();
		assertEquals(List.of("PAY 0", "PAY 0"), host.context.getStatusEvents());
		assertTrue(host.payScreen.isFinishing());
		assertNull(host.qrUrl());
	}

	@Test
	public void thirtyUnpaidPollsTimeOut() throws Exception {
		host.pay();
		for (int i = 0; i < 30; i++) {
			assertFalse(host.payScreen.isFinishing());
			host.nextPoll();
		}
		// The count is 31 because of the poll during pay() plus one poll per step, and the 31st
		// unpaid poll ends the screen.
		assertEquals(31, polls());
		assertEquals(List.of("PAY -18003"), host.context.getStatusEvents());
		assertTrue(host.payScreen.isFinishing());
	}

	@Test
	public void billingErrorOrUnreachableServerGivesNotPaid() throws Exception {
		// A nonzero error in the first reply makes the screen give up before it loads a QR image
		// or polls.
		host.billing.answerError(1);
		host.pay();
		assertEquals(List.of("PAY -18003"), host.context.getStatusEvents());
		assertTrue(host.payScreen.isFinishing());
		assertNull(host.qrUrl());

		// With the server stopped, requests hit a closed port, and the screen still finishes with
		// only -18003 events.
		host.billing.stop();
		host.pay();
		assertTrue(host.payScreen.isFinishing());
		assertTrue(host.context.getStatusEvents().stream().allMatch("PAY -18003"::equals));
		assertEquals(0, polls());
	}

	@Test
	public void backKeyCancels() throws Exception {
		host.pay();
		// Pressing back while the QR code shows cancels with the same code that a timeout gives.
		host.pressBack();
		assertEquals(List.of("PAY -18003"), host.context.getStatusEvents());
		assertTrue(host.payScreen.isFinishing());
	}
}
