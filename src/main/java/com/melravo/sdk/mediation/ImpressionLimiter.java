/*
 * Keeps a list of impression timestamps for each source and decides whether a source may show
 * another ad under ServingParams limits. The history is stored as JSON in the SdkPreferences
 * session-token value. It is read once when the singleton is created and rewritten in full on
 * every recordShowAt. canShow prunes entries older than a day from the in-memory lists as it
 * checks, and that pruning reaches storage on the next recorded show.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melravo.sdk.SdkPreferences;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class ImpressionLimiter {

    private Map<String, List<Long>> showTimes;
    private Gson gson = new Gson();
    private SdkPreferences sdk;

    private static ImpressionLimiter instance = null;

    public static ImpressionLimiter getInstance(Context context) {
        if (instance == null) {
            instance = new ImpressionLimiter(context);
        }
        return instance;
    }

    /**
     * An empty or unparsable stored value starts an empty history; a parse failure is reported,
     * not thrown.
     */
    private ImpressionLimiter(Context context) {
        sdk = SdkPreferences.getInstance(context);
        String historyString = StringUtils.nullToEmpty(sdk.getSessionToken());
        if (historyString.isEmpty()) {
            showTimes = new HashMap<>();
        } else {
            try {
                ErrorReporter.getInstance().recordTrace("historyString", historyString);
                showTimes = gson.fromJson(historyString, new TypeToken<Map<String, List<Long>>>() {
                }.getType());
            } catch (Exception e) {
                ErrorReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE, new IllegalStateException("Failed getting showTimes:", e));
                showTimes = new HashMap<>();
            }
        }
    }

    public void recordShow(String sourceInstanceName) {
        recordShowAt(sourceInstanceName, null);
    }

    /**
     * A null time means the current time. Each call appends to the source's list, creating the
     * list if needed, and persists the whole map.
     */
    public void recordShowAt(String sourceInstanceName, Long atTime) {
        if (atTime == null) {
            atTime = System.currentTimeMillis();
        }
        List<Long> times = showTimes.get(sourceInstanceName);
        if (times == null) {
            times = new ArrayList<>();
            showTimes.put(sourceInstanceName, times);
        }
        times.add(atTime);
        sdk.setSessionToken(gson.toJson(showTimes));
        sdk.save();
    }

    /**
     * With no limits, or no history for this source, showing is always allowed.
     */
    public boolean canShow(ServingParams limits, String sourceInstanceName) {
        if (limits == null) {
            return true;
        }

        List<Long> times = showTimes.get(sourceInstanceName);
        if (times == null) {
            return true;
        }

        // Entries earlier than exactly one day ago are removed from the stored list, so each list
        // only holds up to a day of shows.
        long now = System.currentTimeMillis();
        long dayAgo = now - TimeUnit.DAYS.toMillis(1);
        long hourAgo = now - TimeUnit.HOURS.toMillis(1);

        Iterator<Long> iterator = times.iterator();
        while (iterator.hasNext()) {
            long time = iterator.next();
            if (time < dayAgo) {
                iterator.remove();
            }
        }

        if (times.size() == 0) {
            return true;
        }

        int showsInLastDay = 0;
        int showsInLastHour = 0;

        // Both counts use strictly greater-than. For example, with maxPerHour 2, shows 10 and 50
        // minutes ago count 2 and block, while a show exactly 60 minutes ago is not counted.
        for (long time : times) {
            if (time > dayAgo) {
                showsInLastDay += 1;
            }
            if (time > hourAgo) {
                showsInLastHour += 1;
            }
        }

        Integer maxPerDay = limits.getMaximumImpressionsPerDay();
        if (maxPerDay != null && showsInLastDay >= maxPerDay) {
            return false;
        }

        Integer maxPerHour = limits.getMaximumImpressionsPerHour();
        if (maxPerHour != null && showsInLastHour >= maxPerHour) {
            return false;
        }

        Integer minutesBetweenAds = limits.getMinimumMinutesBetweenAds();
        // The last entry is taken as the latest show, which holds while shows are recorded in time
        // order.
        long lastShow = times.get(times.size() - 1);
        // toMinutes truncates. With 5 minutes set, a gap of 4m59s gives 4 and blocks, and 5 minutes
        // allows.
        if (minutesBetweenAds != null && TimeUnit.MILLISECONDS.toMinutes(now - lastShow) < minutesBetweenAds) {
            return false;
        }

        return true;
    }
}
