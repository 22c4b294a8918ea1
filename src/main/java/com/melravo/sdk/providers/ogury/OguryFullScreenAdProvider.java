/*
 * Wraps one Ogury full-screen ad, either interstitial or opt-in video as fixed by the config,
 * behind AdNetworkAdapter. load creates a new Ogury ad object, registers this object as its
 * listener and starts a LoadTimeout; Ogury callbacks log an event through AdEventReporter and
 * forward to the AdListener on the main thread, each guarded so exceptions are reported rather
 * than thrown. onAdLoaded and load-phase onAdError cancel the timeout and drop their result if it
 * already fired, so the listener gets a single load outcome. An AdExpirationTimer is scheduled on
 * load and cancelled on show or destroy.
 */
package com.melravo.sdk.providers.ogury;

import android.content.Context;

import com.ogury.core.OguryError;
import com.ogury.ed.OguryInterstitialAd;
import com.ogury.ed.OguryInterstitialAdListener;
import com.ogury.ed.OguryOptinVideoAd;
import com.ogury.ed.OguryOptinVideoAdListener;
import com.ogury.ed.OguryReward;
import com.ogury.sdk.Ogury;
import com.melravo.sdk.config.ProviderConfig;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdNetworkAdapter;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.providers.common.AdEventReporter;
import com.melravo.sdk.providers.common.AdExpirationTimer;
import com.melravo.sdk.providers.common.LoadTimeout;
import com.melravo.sdk.providers.common.TimeoutHelper;

public class OguryFullScreenAdProvider implements AdNetworkAdapter, OguryInterstitialAdListener, OguryOptinVideoAdListener, Proguard.KeepMethods {

	private final String adUnitId;
	private final String appKey;
	private final AdType adType;

	private final AppMediationSettings mediationSettings;

	/**
	 * Built with request id, network, ad type, app key, unit id and SDK version, which it attaches
	 * to every event.
	 */
	private final AdEventReporter eventTracker;
	/**
	 * Its cancel result tells the load callbacks whether a timeout failure was already delivered.
	 */
	private final LoadTimeout timeoutHelper;
	private AdExpirationTimer expirationTracker;

	/**
	 * The posted runnables read this field when they run, so they reach whatever listener is set
	 * at that moment; the timeout and expiration timer get the value current at load.
	 */
	private AdListener listener;

	// interstitial and optinVideo can not exist simultaneously
	private OguryInterstitialAd interstitialAd;

	/**
	 * Set only by loads of REWARDED_VIDEO; interstitialAd only by INTERSTITIAL loads.
	 */
	private OguryOptinVideoAd optinVideoAd;


	public OguryFullScreenAdProvider(ProviderConfig providerConfig)
	{
		Logger.logInfo(providerConfig.context.getPackageName());

		adUnitId=providerConfig.adUnitId;
		appKey=providerConfig.appId;
		adType=providerConfig.adType;

		mediationSettings=providerConfig.settings;

		eventTracker=new AdEventReporter(providerConfig.requestId, AdNetworkType.OGURY, adType, appKey, adUnitId, OguryFullScreenAdProvider.getSdkVersion());
		// The load timeout is looked up by the config's network type, while the expiration time
		// uses the OGURY constant.
		timeoutHelper=new LoadTimeout(providerConfig.settings.getLoadAdTimeoutSecondsByNetwork(providerConfig.networkType), eventTracker);

		expirationTracker=new AdExpirationTimer(providerConfig.settings.getAdExpirationTimeByNetwork(AdNetworkType.OGURY));

		// Initializes the SDK now only if the policy is INIT_AD_NETWORKS_ON_CONSTRUCTION; load
		// covers the first-load policy.
		initializeSDKIfNeeded(providerConfig.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
	}

	public static String getSdkVersion()
	{
		return Ogury.getSdkVersion();
	}

	private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode mode)
	{
		// Does nothing unless the given mode equals the configured policy, so constructor and load
		// each initialize under one policy only.
		if(mode== mediationSettings.getAdNetworksInitializationPolicy())
		{
			OguryHelper.initialize(context.getApplicationContext(), appKey);
		}
	}

	private void notifyFailedToShow(final String reason)
	{
		try {
			Logger.logEnter();

			// The reason goes only into the event; the listener always receives SHOW_FAILED.
			eventTracker.sendEvent("OFS", "re", "OguryFullScreenAdProvider: " + reason);

			if (listener != null) {
				AndroidUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onFailedToShow(AdError.SHOW_FAILED);
						} catch (Throwable t) {
							ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
						}
					}
				});
			}
		}
		catch (Throwable t) {
			ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
		}
	}

	public AdType getAdType()
	{
		return adType;
	}

	@Override
	public void load(final Context context)
	{
		try {
			Logger.logEnter();

			eventTracker.sendEvent("LC");

			// Under the first-load policy the SDK is initialized on each load, through
			// OguryHelper.
			initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

			switch (adType) {
				case INTERSTITIAL:
					// Each load makes a new ad object, replacing one from an earlier load.
					interstitialAd = new OguryInterstitialAd(context, adUnitId);
					interstitialAd.setListener(this);
					interstitialAd.load();
					break;

				case REWARDED_VIDEO:
					optinVideoAd = new OguryOptinVideoAd(context, adUnitId);
					optinVideoAd.setListener(this);
					optinVideoAd.load();
					break;

				default:
					// Other types only raise an assertion; the timeout below still starts.
					Logger.assertFail("AdType not handled");
			}

			// when load failed callback does not occur within required amount of time
			timeoutHelper.startTimeout(listener);
		} catch (Throwable t) {
			Logger.logError("error:", t);
			ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
			try {
				eventTracker.sendEvent("OF", "re", AdError.UNKNOWN);

				// Cancelling stops the pending timeout from delivering a second failure after the
				// UNKNOWN reported here.
				timeoutHelper.cancel();

				if (listener != null) {
					AndroidUtils.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							try {
								listener.onFailedToLoad(AdError.UNKNOWN);
							} catch (Throwable t) {
								ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
							}
						}
					});
				}
			} catch (Throwable tt) {
				Logger.logError("error:", tt);
				ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, tt);
			}
		}
	}

	@Override
	public void onAdClicked()
	{
		try {
			Logger.logEnter();

			eventTracker.sendEvent("OIC");

			if (listener != null) {
				AndroidUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onClicked();
						} catch (Throwable t) {
							ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
						}
					}
				});
			}
		}
		catch (Throwable t) {
			ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
		}
	}

	@Override
	public void onAdClosed()
	{
		try {
			Logger.logEnter();

			eventTracker.sendEvent("OC");

			if (listener != null) {
				AndroidUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onClosed();
							// After closing, the ad cannot be shown again, so the listener is also
							// told it is no longer available.
							listener.onNoLongerAvailable();
						} catch (Throwable t) {
							ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
						}
					}
				});
			}
		}
		catch (Throwable t) {
			ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
		}
	}

	@Override
	public void onAdDisplayed()
	{
		try {
			Logger.logEnter();

			eventTracker.sendEvent("OO");
			// One display is counted as both an open and an impression.
			eventTracker.sendEvent("OI");

			if (listener != null) {
				AndroidUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onOpened();
							listener.onImpression();
						} catch (Throwable t) {
							ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
						}
					}
				});
			}
		}
		catch (Throwable t) {
			ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
		}
	}


	@Override
	public void onAdError(final OguryError oguryError)
	{
		try
		{
			Logger.logEnter("failed with code: " + oguryError.getErrorCode() + "message: " + oguryError.getMessage());

			final AdError adError = OguryHelper.toAdError(oguryError);
			// The tag decides the phase: "OF" means a load failure and "OFS" a show failure; any
			// other tag sends its event but calls no listener method.
			final String tag = OguryHelper.errorCodeToTag(oguryError);

			// Only load failures consult the timeout; cancelling also stops it when it has not
			// fired yet.
			if (tag.equals("OF")
					&& timeoutHelper.cancel()==TimeoutHelper.CancelResult.ALREADY_TIMED_OUT
					) {
				// have already alerted listener with the timeout error
				return;
			}

			eventTracker.sendEvent(tag, "re", oguryError.getMessage());

			if (listener != null) {
				AndroidUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							switch (tag) {
								case "OF":
									listener.onFailedToLoad(adError);
									break;

								case "OFS":
									listener.onFailedToShow(adError);
									break;
							}
						} catch (Throwable t) {
							ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
						}
					}
				});
			}
		}
		catch (Throwable t) {
			ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
		}
	}

	@Override
	public void onAdLoaded()
	{
		try {
			Logger.logEnter();

			// If the timeout already reported failure, this late success is dropped, so the
			// listener never gets both results.
			if (timeoutHelper.cancel()==TimeoutHelper.CancelResult.ALREADY_TIMED_OUT) {
				// have already alerted listener with the timeout error
				return;
			}

			eventTracker.sendEvent("OL");

			// schedules the expiration of the loaded ad
			expirationTracker.scheduleExpiration(listener, name());

			if (listener != null) {
				AndroidUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onLoaded(name());
						} catch (Throwable t) {
							ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
						}
					}
				});
			}
		}
		catch (Throwable t) {
			Logger.logError("error:", t);
			ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
		}
	}

	@Override
	public void onAdRewarded(final OguryReward oguryReward)
	{
		try {
			Logger.logEnter();
			Logger.assertTrue(adType == AdType.REWARDED_VIDEO);

			// The Ogury reward is ignored; the reward has an empty name and amount.
			final Reward rewardInfo = new Reward("", "");

			eventTracker.sendEvent("ORC", "rn", rewardInfo.getName(), "ra", rewardInfo.getAmount());

			if (listener != null) {
				AndroidUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onRewardedVideoCompleted(rewardInfo);
						} catch (Throwable t) {
							ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
						}
					}
				});
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
		}
	}

	@Override
	public void setListener(AdListener adListener)
	{
		// Must be set before load, because load passes the current listener to the timeout and
		// onAdLoaded to the expiration timer.
		this.listener=adListener;
	}

	@Override
	public void showAd(Context context)
	{
		try {
			Logger.logEnter();
			eventTracker.sendEvent("SC");

			// the ad is about to be shown, so it no longer expires
			expirationTracker.cancelExpiration();

			// This message stays only when the ad type is neither interstitial nor rewarded video.
			String errorMessage="not handled Ad type:" + adType.toString();
			boolean showCalled=false;

			if (adType == AdType.INTERSTITIAL)
			{
				if (interstitialAd != null) {

					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
						showCalled=true;
					}
					// Overwritten even after a successful show; it is used only when showCalled
					// stays false.
					errorMessage="interstitial is not Loaded";
				}
				else
				{
					errorMessage="interstitial is null";
				}
			}
			if (adType == AdType.REWARDED_VIDEO)
			{
				if (optinVideoAd != null) {

					if (optinVideoAd.isLoaded()){
						optinVideoAd.show();
						showCalled=true;
					}
					errorMessage="optinVideo is not Loaded";
				}
				else
				{
					errorMessage="optinVideo is null";
				}
			}

			// Every path that did not call show, whether null ad, not loaded or unhandled type,
			// reports one failure.
			if (!showCalled)
			{
				notifyFailedToShow(errorMessage);
			}
		}
		catch (Throwable t) {
			Logger.logError("error:", t);
			ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_SHOWING_ADD, t);
			notifyFailedToShow("error: "+t.getMessage());
		}
	}

	@Override
	public void destroy()
	{
		// Only the expiration is cancelled; the ad objects and listener are kept.
		expirationTracker.cancelExpiration();
	}

	public String name()
	{
		// This name is what the listener receives in onLoaded and what the expiration timer is
		// given.
		return "OguryFullScreenAdProvider";
	}
}
