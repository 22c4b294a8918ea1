package com.melrerel.activities;

import android.app.Activity;

/**
 * Base of the SDK's screens.
 */
public class MelrerelBaseActivity extends Activity {
}
