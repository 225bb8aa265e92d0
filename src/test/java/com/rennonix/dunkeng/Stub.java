package com.rennonix.dunkeng;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stub.StubServer;

/** Test helpers: the stub server, and waiting on the main looper for the app's background replies. */
public class Stub {

	public static void start() throws Exception {
		StubServer.start();
	}

	/** Runs the action while the proxy refuses every request, until done says the failure is handled. */
	public static void failing(Runnable action, Callable<Boolean> done) throws Exception {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		action.run();
		waitFor(done);
		System.setProperty("http.proxyPort", port);
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
