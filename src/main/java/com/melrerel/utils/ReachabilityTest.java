/*
 * A TCP connect with a 5-second timeout decides whether the test passes or fails; the result is
 * delivered in onPostExecute.
 */
package com.melrerel.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks that a host accepts connections on a port, off the UI thread, and tells the callback on
 * the UI thread.
 */
public class ReachabilityTest extends AsyncTask<Void, Void, Boolean> {

	private static final int TIMEOUT_MILLIS = 5000;

	public interface Callback {
		boolean onReachabilityTestPassed();

		boolean onReachabilityTestFailed();
	}

	private final String host;
	private final int port;
	private final Callback callback;

	public ReachabilityTest(Context context, String host, int port, Callback callback) {
		this.host = host;
		this.port = port;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// try-with-resources closes the probe socket whether or not the connect succeeds; the
		// connection is only opened, and nothing is sent over it.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
			return true;
		} catch (Exception e) {
			Utils.Debug("ReachabilityTest: " + host + ":" + port + " not reachable: " + e.getMessage());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean reachable) {
		// The boolean values the callbacks return are ignored.
		if (reachable) {
			callback.onReachabilityTestPassed();
		} else {
			callback.onReachabilityTestFailed();
		}
	}
}
