// Stand-in for the AIR runtime's FREContext (com.adobe.fre, served by no registry).
// As the runtime would, it lets the host hand the context its Activity, and it
// delivers each status event by printing it ("StatusEvent PAY -18003") and keeping
// it where the host can read it.
package com.adobe.fre;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FREContext {

	private Activity activity;
	private final List<String> statusEvents = new CopyOnWriteArrayList<>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** Called by the host, as the runtime hands the context the app's Activity. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * In this stub the event is stored and printed at once, unlike the AIR runtime, which
	 * dispatches a StatusEvent to the ActionScript ExtensionContext asynchronously.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		String event = code + " " + level;
		statusEvents.add(event);
		System.out.println("StatusEvent " + event);
	}

	/** The events dispatched so far, each as "code level", for the host to read. */
	public List<String> getStatusEvents() {
		return statusEvents;
	}
}
