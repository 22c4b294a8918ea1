/*
 * Adapts the ironSource demand-only API to the SDK's ad model as one shared instance that serves
 * both interstitial and rewarded video, addressed by instance id. initialize registers this object
 * for both callback sets and starts the network once. loadAd applies consent, marks the placement
 * LOADING in the shared PlacementStateTracker, requests the ad and starts a LoadTimeoutThread; the
 * load callbacks only move the placement to READY or NO_FILL, and that thread turns the state into
 * a listener call. showAd stores a single listener and instance id that all show-phase callbacks
 * report to, so only the most recently shown ad is tracked. loadAd reads the activity and load
 * time stored by initialize, so initialize must run first.
 */
package com.melravo.sdk.providers.ironsource;

import android.app.Activity;

import androidx.annotation.UiThread;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.sdk.mediation.BuildConfig;
import com.melravo.sdk.SdkPreferences;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.PlacementStateTracker;
import com.melravo.sdk.providers.common.SdkVersionReader;

import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceDemandOnlyProvider implements ISDemandOnlyRewardedVideoListener, ISDemandOnlyInterstitialListener
{
    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    private static IronSourceDemandOnlyProvider instance=new IronSourceDemandOnlyProvider();

    /**
     * Wait limit used by each LoadTimeoutThread, set once from seconds in initialize; 30 seconds
     * gives 30000 ms.
     */
    long loadTimeMillis;

    /**
     * Shared with LoadTimeoutThread: load callbacks write states under IronSourcePlacement keys,
     * and the thread waits on those states.
     */
    PlacementStateTracker placementStateTracker= new PlacementStateTracker();

    // initialization happens only once
    private Activity activity;
    /**
     * getAndSet flips the flag atomically, so only the first initialize call performs setup.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    // listener of the ad that is being shown
    private AdListener listener;


    // instance id of the ad that is being shown.  Set when show is called,
    // the callbacks check that they report the same instance
    private String instanceId;


    private IronSourceDemandOnlyProvider() {
    }

    public static IronSourceDemandOnlyProvider getInstance()
    {
        return instance;
    }

    /**
     * Overwrites the single listener and instance id, so a second show redirects every later show
     * callback to the new listener. Ad types other than the two handled here show nothing.
     */
    synchronized void showAd(IronSourcePlacement placement, AdListener listener)
    {
        this.listener=listener;
        this.instanceId=placement.getInstanceId();

        switch(placement.getAdType())
        {
            case INTERSTITIAL:
                IronSource.showISDemandOnlyInterstitial(placement.getInstanceId());
                break;

            case REWARDED_VIDEO:
                IronSource.showISDemandOnlyRewardedVideo(placement.getInstanceId());
                break;
        }
    }

    @UiThread
    void initialize(Activity activity, String appKey, long loadTimeSeconds)
    {
        // Later calls do no setup; they only assert that the activity and load time match the
        // first call, and mismatches are logged but not applied.
        if (!initialized.getAndSet(true)) {
            this.activity = activity;
            this.loadTimeMillis=loadTimeSeconds*1000;

            final IronSource.AD_UNIT[] adUnits = new IronSource.AD_UNIT[]{
                    IronSource.AD_UNIT.REWARDED_VIDEO,
                    IronSource.AD_UNIT.INTERSTITIAL
            };

            // Every demand-only load and show event arrives through the listener methods of this
            // object.
            IronSource.setISDemandOnlyRewardedVideoListener(this);
            IronSource.setISDemandOnlyInterstitialListener(this);


            IronSource.initISDemandOnly(activity, appKey, adUnits);
        } else {
            Logger.assertTrueWithMessage(activity == this.activity, "different context: " + activity + " != " + this.activity);
            Logger.assertTrueWithMessage(loadTimeMillis == loadTimeSeconds * 1000, "different loadTime" + loadTimeSeconds + " != " + loadTimeMillis);
        }
    }

    public static String getSdkVersion()
    {
        return SdkVersionReader.readVersionName(BuildConfig.class);
    }

    @UiThread
    void loadAd(final IronSourcePlacement placement, final AdListener listener)
    {
        // Consent is read on each load, so a change takes effect from the next load;
        // SdkPreferences gets the activity stored by initialize.
        Pam.PrivacyConsent consent= SdkPreferences.getInstance(activity).getConsentForNetwork(AdNetworkType.IRONSOURCE);

        // Consent is true only for NON_RESTRICTED, and do_not_sell is "true" only for RESTRICTED;
        // any other value gives consent false and do_not_sell "false".
        IronSource.setConsent(consent==Pam.PrivacyConsent.NON_RESTRICTED);
        IronSource.setMetaData("do_not_sell",String.valueOf(consent==Pam.PrivacyConsent.RESTRICTED));

        // LOADING is set before the request, so a callback that arrives quickly is not overwritten
        // by it.
        placementStateTracker.setState(placement.getKey(), PlacementStateTracker.State.LOADING);

        switch(placement.getAdType())
        {
            case INTERSTITIAL:
                IronSource.loadISDemandOnlyInterstitial(placement.getInstanceId());
                break;

            case REWARDED_VIDEO:
                IronSource.loadISDemandOnlyRewardedVideo(placement.getInstanceId());
                break;
        }

        // One thread per load; the listener goes to that thread and not to the shared field, so
        // load results reach the caller of this load.
        new LoadTimeoutThread(this, placement, listener).start();
    }

    /**
     * Asks ironSource directly and does not consult the tracker states.
     */
    synchronized boolean isAdReady(IronSourcePlacement placement)
    {
        switch(placement.getAdType())
        {
            case INTERSTITIAL:
                return IronSource.isISDemandOnlyInterstitialReady(placement.getInstanceId());

            case REWARDED_VIDEO:
                return IronSource.isISDemandOnlyRewardedVideoAvailable(placement.getInstanceId());

        }

        // Reached only for ad types other than interstitial and rewarded video.
        throw new IllegalStateException("no such type: "+placement.getAdType());
    }

    /**
     * A null error maps to INTERNAL_ERROR and codes not listed map to UNKNOWN; for example 509
     * gives NO_FILL and 520 gives NETWORK_ERROR.
     */
    private static AdError toAdError(IronSourceError error)
    {
        if (error==null)
        {
            return AdError.INTERNAL_ERROR;
        }

        switch(error.getErrorCode())
        {
            case 501: return AdError.INVALID_REQUEST;
            case 502: return AdError.INTERNAL_ERROR;
            case 505: return AdError.INVALID_REQUEST;
            case 506: return AdError.INVALID_REQUEST;
            case 508: return AdError.INVALID_REQUEST;
            case 509: return AdError.NO_FILL;
            case 510: return AdError.INTERNAL_ERROR;
            case 520: return AdError.NETWORK_ERROR;
            case 1022: return AdError.SHOW_FAILED;
            case 1023: return AdError.SHOW_FAILED;
            case 1039: return AdError.SHOW_FAILED;

            default:
                return AdError.UNKNOWN;
        }
    }

    // returns the third ':'-separated part of the key
    static String instanceIdFromKey(String key)
    {
        // "a:b:c" gives "c"; a key with fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        return key.split(":")[2];
    }

    // ----------------------- ironSource demand-only listener callbacks

    @Override
    /**
     * failed load
     */
    public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironSourceError) {

        Logger.logEnter(instanceId + ": " + ironSourceError.getErrorMessage());
        // Only the tracker is updated; the waiting LoadTimeoutThread reports NO_FILL, whatever the
        // error code.
        placementStateTracker.setState(IronSourcePlacement.keyFor(AdType.REWARDED_VIDEO,instanceId), PlacementStateTracker.State.NO_FILL);
    }

    @Override
    /**
     * ready to show
     */
    public void onRewardedVideoAdLoadSuccess(String instanceId) {

        // READY ends the LoadTimeoutThread's wait for this rewarded key.
        placementStateTracker.setState(IronSourcePlacement.keyFor(AdType.REWARDED_VIDEO,instanceId), PlacementStateTracker.State.READY);
    }

    @Override
    public void onRewardedVideoAdOpened(String instanceId) {
        // The assertion only logs; the callback is still forwarded when the instance ids differ.
        Logger.assertTrueWithMessage(instanceId.equals(this.instanceId),
                "IS RV OO unexpected InstanceId: " + instanceId);
        AdListener listener=this.listener;
        if (listener!=null)
        {
            listener.onOpened();
            this.listener.onImpression();
        }
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        Logger.assertTrueWithMessage(instanceId.equals(this.instanceId),
                "IS RV OC unexpected InstanceId: " + instanceId);
        AdListener listener=this.listener;
        if (listener!=null)
        {
            listener.onClosed();
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(String instanceId) {
        Logger.assertTrueWithMessage(instanceId.equals(this.instanceId),
                "IS RV ORC unexpected InstanceId: " + instanceId);
        AdListener listener=this.listener;
        if (listener!=null)
        {
            // ironSource gives no reward details here, so the reward has an empty name and amount.
            listener.onRewardedVideoCompleted(new Reward("",""));
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {
        Logger.assertTrueWithMessage(instanceId.equals(this.instanceId),
                "IS RV OSF unexpected InstanceId: " + instanceId);
        AdListener listener=this.listener;
        if (listener!=null)
        {
            // The ironSource code is translated by toAdError, and unknown codes become UNKNOWN.
            listener.onFailedToShow(toAdError(ironSourceError));
        }
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId) {
        Logger.assertTrueWithMessage(instanceId.equals(this.instanceId),
                "IS RV OC unexpected InstanceId: " + instanceId);
        AdListener listener=this.listener;
        if (listener!=null)
        {
            listener.onClicked();
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
        // Every interstitial load failure becomes NO_FILL; the error is not inspected.
        placementStateTracker.setState(IronSourcePlacement.keyFor(AdType.INTERSTITIAL,instanceId), PlacementStateTracker.State.NO_FILL);
    }

    @Override
    public void onInterstitialAdReady(String instanceId) {
        placementStateTracker.setState(IronSourcePlacement.keyFor(AdType.INTERSTITIAL,instanceId), PlacementStateTracker.State.READY);
    }

    @Override
    public void onInterstitialAdOpened(String instanceId) {
        Logger.assertTrueWithMessage(instanceId.equals(this.instanceId),
                "IS IN OO unexpected InstanceId: " + instanceId);

        AdListener listener=this.listener;
        if (listener!=null)
        {
            listener.onOpened();
            this.listener.onImpression();
        }
    }

    @Override
    public void onInterstitialAdClosed(String instanceId) {
        Logger.assertTrueWithMessage(instanceId.equals(this.instanceId),
                "IS IN OC unexpected InstanceId: " + instanceId);
        AdListener listener=this.listener;
        if (listener!=null)
        {
            listener.onClosed();
        }
    }

    @Override
    public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
        Logger.assertTrueWithMessage(instanceId.equals(this.instanceId),
                "IS IN OSF unexpected InstanceId: " + instanceId);
        AdListener listener=this.listener;
        if (listener!=null)
        {
            listener.onFailedToShow(toAdError(error));
        }
    }

    @Override
    public void onInterstitialAdClicked(String instanceId) {
        Logger.assertTrueWithMessage(instanceId.equals(this.instanceId),
                "IS IN OC unexpected InstanceId: " + instanceId);
        AdListener listener=this.listener;
        if (listener!=null)
        {
            listener.onClicked();
        }
    }

}
