/*
 * Reports a completed reward to the server by posting form-encoded data to a URL built from the
 * app key. execute queues each task on one static single-thread executor, so callbacks are sent
 * one after another. doInBackground builds the body once, then tries the POST up to eight times
 * with a backoff pause between attempts, and reports to ErrorReporter if none succeeds.
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.os.AsyncTask;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.Backoff;
import com.melravo.sdk.common.ContextInitializer;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.FileUtils;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class RewardCallbackTask extends AsyncTask<RewardCallbackTask.RewardCallbackParams, Void, Void> {

    /**
     * Shared by every task, so a slow retry loop delays later reward callbacks rather than running
     * beside them.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Private so that tasks are created only through execute.
     */
    private RewardCallbackTask() {

    }

    static void execute(RewardCallbackParams params) {
        RewardCallbackTask task = new RewardCallbackTask();
        task.executeOnExecutor(executor, params);
    }

    @Override
    protected Void doInBackground(RewardCallbackParams... rewardCallbackParams) {
        // Only the first params object is used; execute always passes exactly one.
        RewardCallbackParams params = rewardCallbackParams[0];
        String finalUrl = String.format(Locale.ENGLISH, "%s/reward",
                AppKeyProvider.getInstance().getAppKey(params.context));
        String postData = "";
        try {
            // Reward name, amount, placement name and server callback data are URL-encoded because
            // they may hold arbitrary text; the other values are inserted as formatted. Null
            // server callback data gives an empty d value.
            String format = "pv=%s&u=%s&ts=%s&rn=%s&ra=%s&nt=%s&pn=%s&a=%s&appId=%s&d=%s&p=ANDROID";
            postData = String.format(Locale.ENGLISH, format,
                    /* pv */ Pam.getPamSdkVersion(),
                    /* u  */ ContextInitializer.getUserId(),
                    /* ts */ System.currentTimeMillis(),
                    /* rn */ URLEncoder.encode(params.reward.getName(), "UTF-8"),
                    /* ra */ URLEncoder.encode(params.reward.getAmount(), "UTF-8"),
                    /* nt */ params.network,
                    /* pn */ URLEncoder.encode(params.placementName, "UTF-8"),
                    /* a  */ AndroidUtils.getPackageName(params.context),
                    /* appId */ Pam.getAppId(),
                    /* d  */ Pam.getServerCallbackData() != null ? URLEncoder.encode(Pam.getServerCallbackData(), "UTF-8") : ""
            );
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this branch is not expected; if it is reached
            // the exception is reported and postData keeps its initial value.
            Logger.assertNeverHappens();
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, e);
        }

        Backoff backoff = new Backoff(1, 5);
        boolean success = false;
        // Eight attempts at most. A success breaks out before the backoff sleep, while every
        // failed attempt, including the last, raises the delay and sleeps.
        for (int i = 0; i < 8; i++) {
            HttpURLConnection urlConnection = null;
            try {
                Logger.logDebug("Notifying server rewarded callback");
                URL url = new URL(finalUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Each attempt waits at most 15 seconds to connect and 15 seconds for a read
                // before failing with an IOException.
                urlConnection.setReadTimeout(15000); // milliseconds
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(bufferedOutputStream, "UTF-8"));
                writer.write(postData);
                writer.flush();
                writer.close();
                int responseCode = urlConnection.getResponseCode();
                byte[] readBuffer = new byte[256];
                String responseText = FileUtils.readStreamAsString(urlConnection.getInputStream(), readBuffer);
                urlConnection.getInputStream().close();
                // Success needs both HTTP 200 and a body equal to "PAM-OK" after trimming; any
                // other answer counts as a failure and is retried.
                success = responseCode == 200 && responseText.trim().equals("PAM-OK");

                if (success) {
                    break;
                }
            } catch (IOException e) {
                // Only IOException is caught, including an error status that makes getInputStream
                // throw; it is logged with the body and the loop goes on.
                Logger.logWarning("Error notifying server of reward: " + postData, e);
            } finally {
                // Disconnect runs after every attempt, whether it succeeded or not.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            backoff.increaseDelay();
            ThreadUtils.sleep(backoff.getRemainingTime());
        }
        // The failure is only reported; the task still returns normally and no result goes back to
        // the caller.
        if (!success) {
            ErrorReporter.getInstance().reportException(
                    HandledExceptionKeys.REPORTED_EXCEPTION,
                    new IllegalStateException("Exhausted all attempts to notify server reward callback for: " + postData));
        }
        return null;
    }

    static class RewardCallbackParams {
        Context context;
        Reward reward;
        AdNetworkType network;
        String placementName;

        RewardCallbackParams(Context context, Reward reward, AdNetworkType network, String placementName) {
            this.context = context;
            this.reward = reward;
            this.network = network;
            this.placementName = placementName;
        }
    }
}
