/*
 * Stand-in for the HyprMX SDK 5.x (an ad service that is not here): loads fill at once, answering on
 * the main looper; HyprMX.nextLoadFails, set by a test, makes the next load a no-fill.
 */
package com.hyprmx.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.placement.Placement;
import java.util.HashMap;
import java.util.Map;

public final class HyprMX
{
	public static final HyprMX INSTANCE = new HyprMX ();

	public String distributorId;
	public String userId;
	public ConsentStatus consentStatus;
	public boolean nextLoadFails;
	private boolean initialized;
	private final Map<String, Placement> placements = new HashMap<> ();

	private HyprMX ()
	{
	}

	public void initialize (Context context, String distributorId, String userId, ConsentStatus consentStatus, HyprMXIf.HyprMXInitializationListener listener)
	{
		this.distributorId = distributorId;
		this.userId = userId;
		this.consentStatus = consentStatus;
		// Always completes here, never calling initializationFailed, which the real SDK can
		// report.
		new Handler (Looper.getMainLooper ()).post (() -> {
			initialized = true;
			listener.initializationComplete ();
		});
	}

	public void setConsentStatus (ConsentStatus consentStatus)
	{
		this.consentStatus = consentStatus;
	}

	public boolean isInitialized ()
	{
		return initialized;
	}

	public synchronized Placement getPlacement (String name)
	{
		return placements.computeIfAbsent (name, Placement::new);
	}

	/** The answer to a load: true when it fills. */
	public boolean fills ()
	{
		boolean fails = nextLoadFails;
		nextLoadFails = false;
		return !fails;
	}
}
