/*
 * Process-wide singleton that turns the raw instructions body into a MediationInstructions object.
 * init() must run first. It stores the application context and the preference store, and a
 * background thread creates the MediationInstructionsClient and opens readyLatch once the
 * advertising id is reported. Until then fetchInstructions() blocks. fetchInstructions() is
 * synchronized, reuses the previous parsed object when the body is unchanged, saves a country
 * header into preferences and parses the body with Gson.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.melravo.sdk.SdkPreferences;
import com.melravo.sdk.common.ContextInitializer;
import com.melravo.sdk.common.FileUtils;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.SdkConfig;
import com.melravo.sdk.common.ThreadUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** 'Sugar' to hide setting up of the network stack and JSON parsing. */
class MediationManager {
    private SdkPreferences settingsStore;
    private Context appContext;
    private String lastBody;
    private MediationInstructionsClient fetcher;
    private MediationInstructions instructions;

    private MediationManager() {
    }

    private static MediationManager instance = new MediationManager();

    public static MediationManager getInstance() {
        return instance;
    }

    /**
     * Does nothing until init's thread has created the client.
     */
    void reset() {
        if (fetcher != null) {
            fetcher.clear();
            lastBody = null;
            instructions = null;
        }
    }

    /**
     * Static and counted down once, so after the advertising id is ready every later await returns
     * at once.
     */
    private static CountDownLatch readyLatch = new CountDownLatch(1);

    @WorkerThread
    synchronized MediationInstructions fetchInstructions() throws IOException {
        try {
            // An interruption surfaces as IOException, which the loader's catch treats like any
            // other fetch failure.
            readyLatch.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }

        // In debug modes the cache is cleared on each call, so every fetch goes to the network.
        if (SdkConfig.isDebugMode() || Pam.isDebugReloadMediationInstructions()) {
            Logger.logDebug("DebugSettings: Clearing cache so we get fresh MI.");
            fetcher.clear();
        }

        MediationInstructionsClient.FetchResult fetchResult = fetcher.fetch(appContext);
        String body = fetchResult.getBody();

        // Cached and expired-cache bodies often equal the last body, so the earlier parsed object
        // is returned without parsing again.
        if (body.equals(lastBody)) {
            // MI has not changed. No need to re-parse.
            return instructions;
        }

        lastBody = body;

        // Only network responses carry headers, and the country is saved only when exactly one
        // X-piq-country value is present.
        if (fetchResult.hasHeaders()) {
            List<String> results = fetchResult.getHeaderValues("X-piq-country");
            if (results != null && results.size() == 1) {
                String countryCode = results.get(0);
                Logger.logDebug("Extracted country information from MI: " + countryCode);
                settingsStore.setUserCountryCode(countryCode);
                settingsStore.save();
            }
        }

        MediationInstructions newInstructions;
        try {
            newInstructions = new Gson().fromJson(body, MediationInstructions.class);
            // An empty body parses to null, and "mediationSettings": null leaves no settings.
            if (newInstructions == null || newInstructions.getMediationSettings() == null) {
                throw new JsonParseException("No mediation settings");
            }
        } catch (Throwable t) {
            // Only syntax errors wipe the cached files; every failure forgets lastBody and
            // instructions, so the same body is parsed again on the next call.
            boolean isJsonSyntaxError = t instanceof JsonSyntaxException;
            if(isJsonSyntaxError) {
                reset();
            }
            instructions = null;
            lastBody = null;
            throw new MediationInstructionsException("Failed deserializing mediation instructions. ", body, t, isJsonSyntaxError);
        }

        // Test mode switches logging on; nothing here switches it back off.
        if(newInstructions.getMediationSettings().isInTestMode()) {
            Logger.logInfo("*** Enabling PAM log for current device marked for testing.");
            Logger.setEnabled(true);
        }

        instructions = newInstructions;
        return instructions;
    }

    void init(final Context context) {
        appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.sleep(100L);
                String path = FileUtils.joinPath(context.getCacheDir().getAbsolutePath(), "/pam/mediation_instructions/");
                // fetcher is written on this thread, and CountDownLatch ordering makes it visible
                // to fetchInstructions once await returns.
                fetcher = new MediationInstructionsClient(path, 1024);

                ContextInitializer.requestAdvertisingId(new ContextInitializer.AdvertisingIdListener() {
                    @Override
                    public void onAdvertisingIdReady(@NonNull String userAdvertisingId) {
                        readyLatch.countDown();
                    }
                });

            }
        }).start();
        settingsStore = SdkPreferences.getInstance(context);
    }
}
