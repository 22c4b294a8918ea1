/*
 * Callback for two SDK milestones: device registration and a refresh of the inbox messages.
 */
package com.melrerel;

/**
 * Told when the device is registered and when the inbox has been updated.
 */
public interface MelrerelObserver {

	void onRegistrationCompleted();

	void onMessagesUpdateCompleted();
}
