/*
 * Each test builds one harness. The constructor wires the proxy, the paused AsyncTask executor and
 * the extension context, pay() and nextPoll() move the screen on, and the reading helpers inspect
 * it. Queued background work runs only inside settle(), so nothing moves on by itself between
 * calls. payScreen stays null until pay() runs, so pressBack(), qrUrl() and text() must come after
 * it.
 */
package com.evledex.ane;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import billing.BillingServer;

/**
 * Does the AIR app's and runtime's part under Robolectric: starts the billing
 * stand-in, loads the extension, calls its pay function and launches the screen
 * that the function starts, then steps each AsyncTask and poll deterministically.
 */
public class AirHost {

	public final BillingServer billing;
	public final Activity app;
	public final FREContext context;
	public Activity payScreen;
	/**
	 * Holds AsyncTask work until settle() runs it, which keeps ordering deterministic.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();

	public AirHost() throws IOException {
		billing = new BillingServer();
		billing.useAsProxy();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		app = Robolectric.buildActivity(Activity.class).setup().get();
		FREExtension extension = new EvledexANEExtension();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(app);
	}

	/** Calls the extension's "xiaoMiPay" function, as the app does. */
	public void callPay() {
		context.getFunctions().get("xiaoMiPay").call(context, new FREObject[0]);
	}

	/** Calls "xiaoMiPay", then launches the activity that the started Intent resolves to. */
	public Activity pay() throws ClassNotFoundException {
		callPay();
		// Robolectric only records a started Intent and launches nothing, so this takes the Intent
		// and pay() builds the screen itself.
		Intent intent = shadowOf(app).getNextStartedActivity();
		ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
		// Uses the class that the manifest resolves for the Intent, not a hard-coded one.
		Class<? extends Activity> screen = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
		payScreen = Robolectric.buildActivity(screen, intent).setup().get();
		// Lets the first check and the first poll finish before returning, so callers see the QR
		// code or an already finished screen.
		settle();
		return payScreen;
	}

	/** Runs the queued background work and the main looper until both are quiet. */
	public void settle() {
		// Idling the looper can queue tasks, and finished tasks post back to the looper, so the
		// loop repeats until runAll() finds nothing to run.
		do {
			shadowOf(getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	/** Lets the 10 s before the next poll go by. */
	public void nextPoll() {
		// Moving the paused clock on runs the posts due within 10 s, and settle() then drains
		// whatever those posts queued.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		settle();
	}

	public void pressBack() {
		payScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	public String qrUrl() {
		return shadowOf((WebView) screenView(0)).getLastLoadedUrl();
	}

	public String text() {
		return ((TextView) screenView(1)).getText().toString();
	}

	public String lastEvent() {
		// On an empty list this throws an IndexOutOfBoundsException, so call it only once an event
		// is expected.
		return context.getStatusEvents().get(context.getStatusEvents().size() - 1);
	}

	private Object screenView(int index) {
		ViewGroup content = payScreen.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}
}
