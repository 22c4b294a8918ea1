/*
 * Stand-in for the Unity Ads SDK (an ad service that is not here). Initialising makes every
 * placement ready on the main looper; UnityAds.nextLoadFails, set by a test, makes the next
 * readiness check answer not ready (a no-fill).
 */
package com.unity3d.ads.metadata;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class MetaData
{
	/** What has been committed, by key. */
	public static final Map<String, Object> committed = new HashMap<> ();
	private final Map<String, Object> values = new HashMap<> ();

	public MetaData (Context context)
	{
	}

	public boolean set (String key, Object value)
	{
		values.put (key, value);
		return true;
	}

	public void commit ()
	{
		// Here commit only fills the static map, not the SDK.
		committed.putAll (values);
	}
}
