/*
 * Builds the key-value targeting map passed with each ad load. Its values come from build info,
 * the app version, stored preferences, the connection type and the external user id. Both static
 * maps are merged last and are shared by all callers. sharedParams goes in after extraParams, so a
 * shared entry overrides any built-in or extra key of the same name.
 */
package com.melravo.sdk.mediation;

import android.content.Context;
import android.os.Build;

import com.melravo.sdk.SdkPreferences;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ContextInitializer;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class MediationRequestParams {

    private static Map<String, Object> extraParams = new HashMap<String, Object>();
    private static Map<String, Object> sharedParams = new HashMap<String, Object>();

    public static class RequestParams extends HashMap<String, Object> {
    }

    public static void addSharedParam(String sharedField, Object sharedValue) {
        // The value persists for every later build in the process and replaces an earlier value
        // for the same key.
        sharedParams.put(sharedField, sharedValue);
    }

    public static RequestParams buildRequestParams(Context context) {
        RequestParams result = new RequestParams();
        result.put("appVersion", AndroidUtils.getVersionCode(context));
        result.put("versionApp", AndroidUtils.getVersionCode(context));

        result.put("sdkVersion", Pam.getPamSdkVersion());

        result.put("platform", "Android");
        result.put("deviceModel", Build.MODEL);
        result.put("deviceManufacturer", Build.MANUFACTURER);

        result.put("cpuArchitecture", System.getProperty("os.arch"));
        result.put("apiLevel", Build.VERSION.SDK_INT);
        result.put("versionOs", Build.VERSION.SDK_INT);

        String ad_id = SdkPreferences.getInstance(context).getUserId();
        result.put("userAdvertisingId", ad_id);
        if (ad_id != null) {
            // The same advertising id always maps to the same bucket below 100000; for example, a
            // hash of -1234567 gives 1234567 % 100000 = 34567. No bucket is added when the id is
            // null.
            result.put("userBucket", Math.abs(ad_id.hashCode()) % 100000);
        }
        result.put("connectionType", NetworkUtils.getConnectionType(context));
        long installTime = SdkPreferences.getInstance(context).getInstallTime();
        result.put("installTimeMs", installTime);
        // Integer division truncates: 90,500 ms since install gives 90.
        result.put("secondsSinceInstall", (System.currentTimeMillis() - installTime) / 1000);
        // A fresh value in [0, 1) on every build, so two builds never share it by design.
        result.put("random", new Random().nextFloat());

        result.put("country", SdkPreferences.getInstance(context).getUserCountryCode());
        result.put("limitedAdTracking", ContextInitializer.isLimitedAdTracking());

        String externalUserId = Pam.getExternalUserId();
        result.put("gameUserId", externalUserId);

        result.putAll(extraParams);
        result.putAll(sharedParams);
        return result;
    }
}
