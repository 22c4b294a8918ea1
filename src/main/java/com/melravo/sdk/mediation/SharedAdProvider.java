/*
 * Wraps one AdNetworkAdapter and passes its callbacks on to several ListenerHolders, keyed by
 * holder id. Each holder accepts a set of NotificationTypes, and loadAd, show and the adapter
 * callbacks swap that set: a holder that asks to load hears only the load outcome, one that was
 * told LOADED then hears only NO_LONGER_AVAILABLE, and only the holder that called show hears show
 * events. A State field lets loadAd join a load already running, replay a cached result, or fail
 * fast inside a retry window. A holder must be added with addHolder before loadAd or show can use
 * it, and removing the last holder destroys the adapter.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import androidx.annotation.UiThread;

import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.TimeUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A wrapper around a single ad network adapter, shared by several placements.
 * It forwards the adapter's state to all the registered holders.
 */
class SharedAdProvider {

    /**
     * Given to a holder when it calls loadAd, so it hears only the outcome of that load.
     */
    private static EnumSet<NotificationType> loadResultTypes = EnumSet.of(NotificationType.LOADED, NotificationType.FAILED_TO_LOAD);
    /**
     * After a holder is told LOADED, it hears only that the ad has expired.
     */
    private static EnumSet<NotificationType> noLongerAvailableTypes = EnumSet.of(NotificationType.NO_LONGER_AVAILABLE);
    /**
     * Silences a holder. No notification is ever sent with type NONE, so a holder with this set
     * hears nothing until loadAd or show changes it.
     */
    private static EnumSet<NotificationType> noneTypes = EnumSet.of(NotificationType.NONE);
    /**
     * Given only to the holder that calls show, so other holders of the same shared ad do not get
     * its open, click, close or reward events.
     */
    private static EnumSet<NotificationType> showTypes = EnumSet.of(
            NotificationType.ON_OPENED, NotificationType.ON_IMPRESSION, NotificationType.ON_CLOSED,
            NotificationType.ON_CLICKED, NotificationType.ON_REWARDED_VIDEO_COMPLETE,
            NotificationType.NO_LONGER_AVAILABLE, NotificationType.ON_FAILED_TO_SHOW);


    private final AppMediationSettings settings;
    private State state = State.NOT_LOADED;
    private AdUnit unit;
    /**
     * Payload from the last onLoaded. It is replayed to holders that call loadAd while the state
     * is LOADED.
     */
    private String loadedData;
    /**
     * Together with lastError, it drives the fast-fail window in loadAd.
     */
    private long lastFailureTime = 0;
    private AdError lastError = AdError.UNKNOWN;
    private Reward reward; //set by the AdListener callback
    /**
     * Holds at most one holder per id. Every notification filters over these entries.
     */
    private Map<String, ListenerHolder> holders = new HashMap<>();
    private AdNetworkAdapter adapter;

    SharedAdProvider(AppMediationSettings settings, final AdUnit unit, AdNetworkAdapter adapter) {
        this.settings = settings;
        this.unit = unit;
        this.adapter = adapter;

        // The load callbacks update state first, then notify, and then reset the notified holders'
        // sets. Callback delivery is posted, but the accepts filter runs at once.
        adapter.setListener(new AdListener() {

            @Override
            public void onClicked() {
                notifyHolders(NotificationType.ON_CLICKED);
            }

            @Override
            public void onClosed() {
                notifyHolders(NotificationType.ON_CLOSED);
            }

            @Override
            public void onFailedToLoad(AdError error) {
                Logger.logVerbose(unit.unitId + ":  error: " + error);
                // Holders that received the failure drop to NONE, so they must call loadAd again
                // to hear anything.
                state = State.LOAD_FAILED;
                lastError = error;
                lastFailureTime = System.currentTimeMillis();
                List<ListenerHolder> holderList = notifyHolders(NotificationType.FAILED_TO_LOAD);
                updateHolderTypes(holderList, noneTypes);
            }

            @Override
            public void onFailedToShow(AdError error) {
                notifyHolders(NotificationType.ON_FAILED_TO_SHOW);
            }

            @Override
            public void onImpression() {
                notifyHolders(NotificationType.ON_IMPRESSION);
            }

            @Override
            public void onLoaded(String loadedData) {
                Logger.logVerbose(unit.unitId + ": " + loadedData);
                SharedAdProvider.this.loadedData = loadedData;
                state = State.LOADED;
                List<ListenerHolder> holderList = notifyHolders(NotificationType.LOADED);
                // The holders that got LOADED now wait only for expiry.
                updateHolderTypes(holderList, noLongerAvailableTypes);
            }

            @Override
            public void onNoLongerAvailable() {
                // Back to NOT_LOADED, so the next loadAd starts a fresh load with no fast-fail
                // check.
                state = State.NOT_LOADED;
                List<ListenerHolder> holderList = notifyHolders(NotificationType.NO_LONGER_AVAILABLE);
                updateHolderTypes(holderList, noneTypes);
            }

            @Override
            public void onOpened() {
                notifyHolders(NotificationType.ON_OPENED);
            }

            @Override
            public void onRewardedVideoCompleted(Reward reward) {
                // Stored before notifying because the posted runnable reads the field when it
                // runs.
                SharedAdProvider.this.reward = reward;
                notifyHolders(NotificationType.ON_REWARDED_VIDEO_COMPLETE);
            }
        });
    }

    String getAdapterName() {
        return adapter.getClass().getSimpleName();
    }

    AdUnit getUnit() {
        return unit;
    }

    @UiThread
    void show(Context context, String holderId) {
        // Only a LOADED ad can be shown. The failure goes to the calling holder, not to one that
        // is showing.
        final ListenerHolder currentHolder = holders.get(holderId);
        if (state != State.LOADED) {
            Logger.logDebug(holderId + ": Show called, but AdProvider not loaded. " + unit + " caller: " +
                    holderId + " . Aborting show.");
            if (currentHolder != null) {
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        currentHolder.getListener().onFailedToShow(AdError.SHOW_FAILED);
                    }
                });
            }
            return;
        }
        // The ad is loaded but the caller is unknown. ON_FAILED_TO_SHOW goes only to holders whose
        // set includes it, which is only those holding showTypes.
        if (currentHolder == null) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE,
                    new IllegalStateException("could not find holder for holderId: " + holderId));
            notifyHolders(NotificationType.ON_FAILED_TO_SHOW);
            return;
        }
        // This set is switched before showAd so that callbacks the adapter fires during showAd
        // already reach this holder. A later loadAd then takes the SHOWING branch.
        currentHolder.setNotificationTypes(showTypes);
        state = State.SHOWING;
        adapter.showAd(context);
    }

    /**
     * A new holder accepts only NONE, so it receives nothing until loadAd or show. A duplicate id
     * replaces the old holder and only trips the assertion.
     */
    void addHolder(String holderId, AdListener listener) {
        ListenerHolder holder = new ListenerHolder(holderId, listener);
        ListenerHolder oldHolder = holders.put(holderId, holder);
        Logger.assertTrue(oldHolder == null);
        Logger.logDebug(unit + " now has " + holders.size() + " holders");
    }

    /**
     * An unknown id does nothing. Each real removal releases one registry reference, and the
     * adapter is destroyed once no holders are left.
     */
    void removeHolder(String holderId) {
        ListenerHolder holder = holders.remove(holderId);
        if (holder != null) {
            Logger.logDebug(unit + " now has " + holders.size() + " holders");
            SharedProviderRegistry.release(this);
            if (holders.size() == 0) {
                Logger.logDebug("Freeing adProvider: " + unit);
                adapter.destroy();
            }
        }
    }


    @UiThread
    void loadAd(final Context context, String holderId) {
        final ListenerHolder holder = holders.get(holderId);
        if (holder == null) {
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.ILLEGAL_STATE,
                    new IllegalStateException("could not find holder for holderId: " + holderId));
            return;
        }
        // Set before the switch. In the LOADING branch it stays as is, so this holder receives the
        // result of the load already running.
        holder.setNotificationTypes(loadResultTypes);

        switch (state) {
            case LOADING:
                Logger.logDebug("Already loading, aborting.");
                break;
            case SHOWING:
                Logger.assertFail("Loading a SHOWING ad should never happen.");
                holder.setNotificationTypes(noneTypes);
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.getListener().onFailedToLoad(AdError.INTERNAL_ERROR);
                    }
                });
                break;
            case LOADED:
                holder.setNotificationTypes(noLongerAvailableTypes);
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.getListener().onLoaded(loadedData);
                    }
                });
                break;
            default: {
                // For example, with a delay of 30 and a failure 12 s ago, 12000 < 30000, so the
                // holder gets lastError at once. After 30 s, a real load starts.
                int delaySeconds = AdHelper.getRetryDelaySeconds(lastError, settings);
                if (state == State.LOAD_FAILED && TimeUtil.millisSince(lastFailureTime) < delaySeconds * 1000) {
                    Logger.logDebug("Fast failing subsequent load request");
                    holder.setNotificationTypes(noneTypes);
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.getListener().onFailedToLoad(lastError);
                        }
                    });
                } else {
                    state = State.LOADING;
                    adapter.load(context);
                }
                break;
            }
        }
    }


    /**
     * Filters the holders synchronously and posts each matching callback. It returns the matched
     * holders so the load callbacks can reset their sets. Iterating a copy lets listeners add or
     * remove holders meanwhile.
     */
    private List<ListenerHolder> notifyHolders(final NotificationType type) {
        Logger.logVerbose(unit.unitId + ": Starting to notify holders of: " + type.name());
        StringBuilder sb = new StringBuilder("Notified: " + type + " to: ");
        List<ListenerHolder> list = new ArrayList<>();
        for (final ListenerHolder holder : new ArrayList<>(holders.values())) { //prevent concurrentException in callback
            if (holder.accepts(type)) {
                list.add(holder);
                sb.append(holder.holderId).append(", ");
                // loadedData, lastError and reward are read when the runnable runs, not when it is
                // posted.
                AndroidUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdListener listener = holder.getListener();
                        switch (type) {
                            case LOADED:
                                listener.onLoaded(loadedData);
                                break;
                            case FAILED_TO_LOAD:
                                listener.onFailedToLoad(lastError);
                                break;
                            case NO_LONGER_AVAILABLE:
                                listener.onNoLongerAvailable();
                                break;
                            case ON_CLOSED:
                                listener.onClosed();
                                break;
                            case ON_OPENED:
                                listener.onOpened();
                                break;
                            case ON_IMPRESSION:
                                listener.onImpression();
                                break;
                            case ON_CLICKED:
                                listener.onClicked();
                                break;
                            case ON_REWARDED_VIDEO_COMPLETE:
                                listener.onRewardedVideoCompleted(reward);
                                break;
                            // The adapter's own error from onFailedToShow is not passed on.
                            // Listeners always get SHOW_FAILED.
                            case ON_FAILED_TO_SHOW:
                                listener.onFailedToShow(AdError.SHOW_FAILED);
                                break;
                        }
                    }
                });
            }
        }
        Logger.logDebug(sb.toString());
        return list;
    }

    /**
     * The parameter shadows the static field of the same name. Whatever set is passed, such as
     * noLongerAvailableTypes from onLoaded, is what gets assigned.
     */
    private void updateHolderTypes(List<ListenerHolder> holderList, EnumSet<NotificationType> noneTypes) {
        for (ListenerHolder listenerHolder : holderList) {
            listenerHolder.setNotificationTypes(noneTypes);
        }
    }

    /**
     * SHOWING is left only through onLoaded, onFailedToLoad or onNoLongerAvailable. onClosed does
     * not change it.
     */
    private enum State {NOT_LOADED, LOADING, LOAD_FAILED, LOADED, SHOWING}

    /**
     * Used both to label outgoing notifications and as the contents of each holder's filter set.
     */
    enum NotificationType {NONE, LOADED, FAILED_TO_LOAD, NO_LONGER_AVAILABLE, ON_OPENED, ON_IMPRESSION, ON_CLOSED, ON_CLICKED, ON_REWARDED_VIDEO_COMPLETE, ON_FAILED_TO_SHOW}


    /**
     * Pairs a listener with the id it was registered under. Equality and hash use only holderId.
     */
    static class ListenerHolder {

        private String holderId;
        private AdListener listener;

        private EnumSet<NotificationType> notificationTypes = EnumSet.of(NotificationType.NONE);

        ListenerHolder(String holderId, AdListener listener) {
            this.holderId = holderId;
            this.listener = listener;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || ListenerHolder.class != o.getClass()) return false;

            ListenerHolder that = (ListenerHolder) o;

            return holderId != null ? holderId.equals(that.holderId) : that.holderId == null;
        }

        @Override
        public int hashCode() {
            return holderId != null ? holderId.hashCode() : 0;
        }

        /**
         * Stores the reference as given, so holders share the static sets rather than owning
         * copies.
         */
        void setNotificationTypes(EnumSet<NotificationType> notificationTypes) {
            this.notificationTypes = notificationTypes;
        }

        boolean accepts(NotificationType notificationType) {
            return notificationTypes.contains(notificationType);
        }
    

        public AdListener getListener() {
            return listener;
        }
    }
}
