/*
 * Main-thread step posted by LoadTask once Vungle is initialized; it calls the provider's
 * loadInternal with the provider's placement.
 */
package com.melravo.sdk.providers.vungle;

class LoadInternalTask implements Runnable {

    final LoadTask loadTask;

    LoadInternalTask(LoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        VungleFullScreenAdProvider provider = loadTask.provider;
        provider.loadInternal(loadTask.context, provider.placementId);
    }
}
