/*
 * Static helpers that read package data without throwing, post work to the main thread and create
 * random identifiers. Failures fall back to defaults such as 0, an empty string or an
 * error-prefixed id instead of propagating.
 */
package com.melravo.sdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

/**
 * Helper class for Android specific utilities.
 */
@SuppressLint("ObsoleteSdkInt")
public class AndroidUtils {

    @SuppressLint("NewApi")
    public static boolean isActivityFinishedOrDestroyed(Activity activity) {
        if (activity.isFinishing()) {
            return true;
        }

        // isDestroyed() exists only from API 17, so on older devices only the finishing state can
        // be reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }

        return activity.isDestroyed();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionCode;
        } catch (Throwable ignored) {}
        return 0;
    }

    public static String getVersionName(Context context) {
        try {
            return  context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionName;
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Posting through a Handler on the main Looper works from any thread; the runnable is queued,
     * so it runs later even when called on the main thread.
     */
    public static void runOnMainThread(Runnable toRun) {
        new Handler(Looper.getMainLooper()).post(toRun);
    }

    public static void runOnMainThreadDelayed(long delay, Runnable toRun) {
        new Handler(Looper.getMainLooper()).postDelayed(toRun, delay);
    }

    public static String getPackageName(Context context) {
        try {
            return context.getPackageName();
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Generates a random UUID string without crashing.
     * @return the UUID, or "err" followed by a random number if generation fails
     */
    public static String generateUuid() {
        try{
            UUID uuid = UUID.randomUUID();
            return uuid.toString();
        } catch(Throwable t){
            ErrorReporter.getInstance().reportExceptionWithMessage(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "error getting UUID", t);
            // The failure is reported first. The fallback is 'err' followed by a signed long, such
            // as 'err-4821', so callers still receive a non-empty string.
            return "err"+ new Random().nextLong();
        }
    }
}
