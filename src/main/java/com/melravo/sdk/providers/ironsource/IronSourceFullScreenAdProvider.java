/*
 * Adapts one ironSource demand-only instance to the mediation AdListener by handing load,
 * readiness and show to the IronSourceDemandOnlyProvider hub, keyed by an IronSourcePlacement
 * built from the ad type and instance id. The hub answers through the inner HubListener, which
 * sends an AdEventReporter event for each callback and posts the same call to the adapter's
 * listener. Loads keep no local timer; shows are guarded by ShowTimeoutHelper, started before
 * hub.showAd and stopped by onOpened, onFailedToShow or a throw. A load success starts the
 * expiration timer, and showAd stops it.
 */
package com.melravo.sdk.providers.ironsource;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.config.ProviderConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkAdapter;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.AdEventReporter;
import com.melravo.sdk.providers.common.MainThreadCalls;
import com.melravo.sdk.providers.common.AdExpirationTimer;

/**
 * Adapter for one ironSource demand-only instance, through the shared hub
 * IronSourceDemandOnlyProvider. The instance id is the last ':' part of the ad unit id. The hub
 * calls back on the SDK's thread; the listener is always called on the main thread.
 */
class IronSourceFullScreenAdProvider implements AdNetworkAdapter, Proguard.KeepMethods
{
    /**
     * Taken from IronSourceDemandOnlyProvider.getInstance() when the adapter is created; every
     * load, readiness check and show goes through it.
     */
    private final IronSourceDemandOnlyProvider hub = IronSourceDemandOnlyProvider.getInstance();
    private final IronSourcePlacement placement;
    private final String appKey;
    private final AppMediationSettings settings;
    private final AdEventReporter reporter;
    private final ShowTimeoutHelper showTimeout;
    private final AdExpirationTimer expiration;
    /**
     * The name passed in by the creator, used as the expiration timer's label; onLoaded gives the
     * listener the hub's adId instead.
     */
    private final String name;
    private AdListener listener;

    IronSourceFullScreenAdProvider(ProviderConfig config, String name)
    {
        this.name = name;
        // For "app:123" the instance id is "123"; an id with no ':' is used whole, and
        // String.split drops trailing empty parts, so "app:123:" also gives "123".
        String[] unitParts = config.adUnitId.split(":");
        placement = new IronSourcePlacement(config.adType, unitParts[unitParts.length - 1]);
        appKey = config.appId;
        settings = config.settings;
        // The reporter gets the full ad unit id, not only the instance id.
        reporter = new AdEventReporter(config.requestId, AdNetworkType.IRONSOURCE, config.adType, appKey, config.adUnitId, IronSourceDemandOnlyProvider.getSdkVersion());
        showTimeout = new ShowTimeoutHelper(settings.getIronSourceShowTimeoutMillis());
        expiration = new AdExpirationTimer(settings.getAdExpirationTimeByNetwork(AdNetworkType.IRONSOURCE));
        initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode mode)
    {
        if (mode == settings.getAdNetworksInitializationPolicy())
        {
            // The context must be an Activity, or the cast throws ClassCastException, which load
            // catches and reports as INTERNAL_ERROR. The load timeout setting goes to the hub
            // here, since this adapter keeps no load timer of its own.
            hub.initialize((Activity) context, appKey, settings.getLoadAdTimeoutSecondsByNetwork(AdNetworkType.IRONSOURCE));
        }
    }

    private void notifyListener(MainThreadCalls.Call call)
    {
        // Posts with the listener field as it is now; MainThreadCalls drops the call if it is
        // null.
        MainThreadCalls.post(listener, call);
    }

    public AdType getAdType()
    {
        return placement.getAdType();
    }

    @Override
    public void setListener(AdListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void destroy()
    {
        expiration.cancelExpiration();
        showTimeout.cancel();
    }

    @Override
    public void load(Context context)
    {
        try
        {
            Logger.logEnter();
            reporter.sendEvent("LC");
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            // Passes the single hubListener, so the result comes back through HubListener.onLoaded
            // or onFailedToLoad.
            hub.loadAd(placement, hubListener);
        }
        catch (Throwable t)
        {
            Logger.logError("error:", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            reporter.sendEvent("OF", "re", AdError.INTERNAL_ERROR.name());
            notifyListener(new MainThreadCalls.Call()
            {
                @Override
                public void to(AdListener adListener)
                {
                    adListener.onFailedToLoad(AdError.INTERNAL_ERROR);
                }
            });
        }
    }

    @Override
    public void showAd(Context context)
    {
        try
        {
            Logger.logEnter();
            reporter.sendEvent("SC");
            // Stopped before the readiness check, so the expiration timer no longer runs once a
            // show has been tried.
            expiration.cancelExpiration();
            // Readiness is asked of the hub for this placement; not ready fails at once, without
            // starting the show timeout.
            if (!hub.isAdReady(placement))
            {
                reporter.sendEvent("OFS", "re", "IronSourceFullScreenAdProvider: not ready");
                notifyListener(new MainThreadCalls.Call()
                {
                    @Override
                    public void to(AdListener adListener)
                    {
                        adListener.onFailedToShow(AdError.SHOW_FAILED);
                    }
                });
                return;
            }
            // Started before hub.showAd, so onOpened or onFailedToShow, which cancel it, come
            // after the start.
            showTimeout.startShowTimeout(listener, reporter);
            hub.showAd(placement, hubListener);
        }
        catch (Throwable t)
        {
            Logger.logError("error:", t);
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
            // Stops the show timeout just started, since the failure is reported here instead.
            showTimeout.cancel();
            reporter.sendEvent("OFS", "re", "IronSourceFullScreenAdProvider: exception");
            notifyListener(new MainThreadCalls.Call()
            {
                @Override
                public void to(AdListener adListener)
                {
                    adListener.onFailedToShow(AdError.SHOW_FAILED);
                }
            });
        }
    }

    /** Gets the load result from the hub on the main thread, and the show callbacks on the SDK's thread. */
    private final AdListener hubListener = new HubListener();

    /**
     * Receives the hub's callbacks for this placement and, for each one, sends the matching event
     * and posts the same call to the adapter's listener.
     */
    private class HubListener implements AdListener
    {
        @Override
        public void onLoaded(final String adId)
        {
            reporter.sendEvent("OL");
            // The expiration timer gets the adapter's listener and name, so a load success starts
            // the clock that showAd later stops.
            expiration.scheduleExpiration(listener, name);
            notifyListener(new MainThreadCalls.Call()
            {
                @Override
                public void to(AdListener adListener)
                {
                    adListener.onLoaded(adId);
                }
            });
        }

        @Override
        public void onFailedToLoad(final AdError error)
        {
            // The hub's error is passed on unchanged; its name is the event detail.
            reporter.sendEvent("OF", "re", error.name());
            notifyListener(new MainThreadCalls.Call()
            {
                @Override
                public void to(AdListener adListener)
                {
                    adListener.onFailedToLoad(error);
                }
            });
        }

        @Override
        public void onOpened()
        {
            // The show has opened, so the show timeout is stopped before anything else.
            showTimeout.cancel();
            reporter.sendEvent("OO");
            notifyListener(new MainThreadCalls.Call()
            {
                @Override
                public void to(AdListener adListener)
                {
                    adListener.onOpened();
                }
            });
        }

        @Override
        public void onImpression()
        {
            // The impression arrives as its own callback here, separate from onOpened.
            reporter.sendEvent("OI");
            notifyListener(new MainThreadCalls.Call()
            {
                @Override
                public void to(AdListener adListener)
                {
                    adListener.onImpression();
                }
            });
        }

        @Override
        public void onClicked()
        {
            reporter.sendEvent("OIC");
            notifyListener(new MainThreadCalls.Call()
            {
                @Override
                public void to(AdListener adListener)
                {
                    adListener.onClicked();
                }
            });
        }

        @Override
        public void onClosed()
        {
            reporter.sendEvent("OC");
            notifyListener(new MainThreadCalls.Call()
            {
                @Override
                public void to(AdListener adListener)
                {
                    // onNoLongerAvailable follows onClosed in the same post.
                    adListener.onClosed();
                    adListener.onNoLongerAvailable();
                }
            });
        }

        @Override
        public void onFailedToShow(final AdError error)
        {
            // A show failure also ends the show timeout; the hub's error is passed on as is, and
            // its name goes into the event.
            showTimeout.cancel();
            reporter.sendEvent("OFS", "re", error.name());
            notifyListener(new MainThreadCalls.Call()
            {
                @Override
                public void to(AdListener adListener)
                {
                    adListener.onFailedToShow(error);
                }
            });
        }

        @Override
        public void onRewardedVideoCompleted(final Reward reward)
        {
            // The hub's reward is passed through, its name and amount sent as "rn" and "ra".
            reporter.sendEvent("ORC", "rn", reward.getName(), "ra", reward.getAmount());
            notifyListener(new MainThreadCalls.Call()
            {
                @Override
                public void to(AdListener adListener)
                {
                    adListener.onRewardedVideoCompleted(reward);
                }
            });
        }

        @Override
        public void onNoLongerAvailable()
        {
            // Sends no event; only the listener is told.
            notifyListener(new MainThreadCalls.Call()
            {
                @Override
                public void to(AdListener adListener)
                {
                    adListener.onNoLongerAvailable();
                }
            });
        }
    }
}
