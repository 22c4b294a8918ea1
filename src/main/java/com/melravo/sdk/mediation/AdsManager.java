/*
 * Load and show calls are keyed by placement name and ad type to one FullScreenAdHolder. The
 * holder is created on the first load, together with a PlacementListener for the same pair. Ad
 * callbacks flow from the holder to that PlacementListener, which fans them out to every
 * AdsListener added with addAdsListener and reports any listener exception instead of letting it
 * spread. The listener list and holder map are static and shared by the whole process. A placement
 * must be loaded before it can be shown; showing it earlier fails at once with INVALID_REQUEST.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import androidx.annotation.UiThread;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.infra_video_ads.VideoAdsService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one FullScreenAdHolder per placement and ad type, and turns the callbacks of each holder's
 * ad into the placement callbacks of every registered AdsListener.
 */
public class AdsManager {

    /** A placement to load; also parsed by Gson from the preloaded placements of the instructions. */
    public static class Placement {
        /**
         * Package-private fields that Gson fills by field name, so renaming them changes which
         * JSON keys are read. adType is parsed from the constant name.
         */
        String placementName;
        AdType adType;

        Placement(String placementName, AdType adType) {
            this.placementName = placementName;
            this.adType = adType;
        }
    }

    /**
     * CopyOnWriteArrayList makes each notification iterate a snapshot. A listener added during a
     * callback is not called for that event, and iteration never throws
     * ConcurrentModificationException.
     */
    private static final List<AdsListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holders are never removed here, so each key keeps its first holder for the life of the
     * process.
     */
    private static final Map<String, FullScreenAdHolder> holders = new ConcurrentHashMap<>();

    private AdsManager() {
    }

    /**
     * There is no duplicate check, so adding the same listener twice makes it receive every
     * callback twice.
     */
    static void addAdsListener(AdsListener listener) {
        listeners.add(listener);
    }

    /** Pam keeps the service for its own calls; the manager's ads do not use it. */
    static void setVideoAdsService(VideoAdsService service) {
    }

    /**
     * The type comes first. "home" as an interstitial gives "INTERSTITIAL:home", and the same name
     * as a rewarded video gets a separate holder under "REWARDED_VIDEO:home".
     */
    private static String key(String placementName, AdType adType) {
        return adType.name() + ":" + placementName;
    }

    @UiThread
    static void loadInterstitial(Activity activity, String placementName, boolean ipFlag) {
        load(activity, placementName, AdType.INTERSTITIAL, ipFlag);
    }

    @UiThread
    static void loadRewardedVideo(Activity activity, String placementName, boolean ipFlag) {
        load(activity, placementName, AdType.REWARDED_VIDEO, ipFlag);
    }

    @UiThread
    static void openInterstitial(Activity activity, String placementName, boolean ipFlag) {
        // This behaves the same as loadInterstitial: it loads, creating the holder if needed, and
        // does not show.
        loadInterstitial(activity, placementName, ipFlag);
    }

    @UiThread
    static void openRewardedVideo(Activity activity, String placementName, boolean ipFlag) {
        // This behaves the same as loadRewardedVideo and does not show.
        loadRewardedVideo(activity, placementName, ipFlag);
    }

    @UiThread
    static void showInterstitial(String placementName) {
        show(placementName, AdType.INTERSTITIAL);
    }

    @UiThread
    static void showRewardedVideo(String placementName) {
        show(placementName, AdType.REWARDED_VIDEO);
    }

    /**
     * Returns false for a pair that was never loaded, and otherwise whatever the holder's isReady
     * reports.
     */
    static boolean isLoaded(AdType adType, String placementName) {
        FullScreenAdHolder holder = holders.get(key(placementName, adType));
        return holder != null && holder.isReady();
    }

    private static void load(Activity activity, String placementName, AdType adType, boolean ipFlag) {
        FullScreenAdHolder holder = holders.get(key(placementName, adType));
        if (holder == null) {
            // The activity is used only when the holder is created. Later loads for the same key
            // reuse the holder and ignore the activity passed.
            holder = new FullScreenAdHolder(activity, placementName, adType);
            // The listener is attached before the holder is stored and before the first loadAd, so
            // no callback from that load can be missed.
            holder.setListener(new PlacementListener(placementName, adType));
            holders.put(key(placementName, adType), holder);
        }
        // Runs on every call, for new and existing holders alike. How a repeat load behaves is up
        // to the holder.
        holder.loadAd(ipFlag);
    }

    private static void show(String placementName, AdType adType) {
        FullScreenAdHolder holder = holders.get(key(placementName, adType));
        // No holder means this pair was never loaded. The failure is sent synchronously through
        // the same listener path that real ad failures take.
        if (holder == null) {
            Logger.logWarning("Placement " + placementName + " was never loaded, not showing");
            new PlacementListener(placementName, adType).onFailedToShow(AdError.INVALID_REQUEST);
            return;
        }
        holder.showAd();
    }

    /** Turns the callbacks of one placement's ad into AdsListener calls to every listener. */
    private static class PlacementListener implements AdListener {
        private final String placementName;
        private final AdType adType;

        PlacementListener(String placementName, AdType adType) {
            this.placementName = placementName;
            this.adType = adType;
        }

        /**
         * A single callback body, so that every event shares the loop and error handling in
         * notifyListeners.
         */
        private interface Call {
            void to(AdsListener listener);
        }

        /**
         * Each listener is called inside its own try, so one that throws does not stop the rest.
         * The Throwable is reported and not rethrown to the ad.
         */
        private void notifyListeners(Call call) {
            for (AdsListener listener : listeners) {
                try {
                    call.to(listener);
                } catch (Throwable t) {
                    ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
                }
            }
        }

        @Override
        public void onLoaded(final String adId) {
            notifyListeners(new Call() {
                @Override
                public void to(AdsListener listener) {
                    listener.onLoaded(placementName, adType, adId);
                }
            });
        }

        @Override
        public void onFailedToLoad(final AdError error) {
            notifyListeners(new Call() {
                @Override
                public void to(AdsListener listener) {
                    listener.onFailedToLoad(placementName, adType, error);
                }
            });
        }

        @Override
        public void onOpened() {
            notifyListeners(new Call() {
                @Override
                public void to(AdsListener listener) {
                    listener.onOpened(placementName, adType);
                }
            });
        }

        @Override
        public void onImpression() {
            notifyListeners(new Call() {
                @Override
                public void to(AdsListener listener) {
                    listener.onImpression(placementName, adType);
                }
            });
        }

        @Override
        public void onClicked() {
            notifyListeners(new Call() {
                @Override
                public void to(AdsListener listener) {
                    listener.onClicked(placementName, adType);
                }
            });
        }

        @Override
        public void onClosed() {
            notifyListeners(new Call() {
                @Override
                public void to(AdsListener listener) {
                    listener.onClosed(placementName, adType);
                }
            });
        }

        @Override
        public void onFailedToShow(final AdError error) {
            notifyListeners(new Call() {
                @Override
                public void to(AdsListener listener) {
                    listener.onFailedToShow(placementName, adType, error);
                }
            });
        }

        @Override
        public void onRewardedVideoCompleted(final Reward reward) {
            notifyListeners(new Call() {
                @Override
                public void to(AdsListener listener) {
                    listener.onRewardedVideoCompleted(placementName, reward);
                }
            });
        }

        @Override
        public void onNoLongerAvailable() {
            notifyListeners(new Call() {
                @Override
                public void to(AdsListener listener) {
                    listener.onStateChanged(placementName, adType, AdState.UNAVAILABLE);
                }
            });
        }
    }
}
