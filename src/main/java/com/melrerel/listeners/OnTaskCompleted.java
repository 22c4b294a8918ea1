/*
 * Single-method callback invoked when an asynchronous task finishes.
 */
package com.melrerel.listeners;

public interface OnTaskCompleted {

	void onTaskCompleted();
}
