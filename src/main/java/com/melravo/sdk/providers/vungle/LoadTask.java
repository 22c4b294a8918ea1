/*
 * Background step of a load, run on the provider's single-thread executor. It first lets the
 * provider initialize Vungle when the policy is to initialize on first load, then either posts
 * LoadInternalTask to the main thread or reports a failure to load.
 */
package com.melravo.sdk.providers.vungle;

import android.content.Context;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.vungle.warren.Vungle;

class LoadTask implements Runnable {

    final VungleFullScreenAdProvider provider;
    final Context context;

    LoadTask(VungleFullScreenAdProvider provider, Context context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            provider.waitForVungleToInitializeIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

            // Checked after the wait because the wait can end by time limit or init error with
            // Vungle still uninitialized; that case fails as NOT_CONFIGURED.
            if (Vungle.isInitialized()) {
                AndroidUtils.runOnMainThread(new LoadInternalTask(this));
            } else {
                provider.notifyFailedToLoad(AdError.NOT_CONFIGURED);
            }
        } catch (Throwable t) {
            Logger.logError("error: ", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            provider.notifyFailedToLoad(AdError.INTERNAL_ERROR);
        }
    }
}
