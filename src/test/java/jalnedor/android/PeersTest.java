/*
 * Checks that Java peer classes forward each callback into Runtime.calls with their arguments
 * unchanged. Each peer is called directly and the latest matching record is read back through
 * Peers.forwarded. Where a managed type name is not written out, it is taken from
 * Runtime.registrations by Java class. The tests cover manifest receivers, the default
 * uncaught-exception handler, exception messages, GL and input classes, SDK listener implementors,
 * the push service, and a constructor recorded as a TypeManager activation. Because only the
 * latest match is returned, each assertion must come before a later call of the same type and
 * method.
 */
package jalnedor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AppComponentFactory;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import java.util.Collections;
import mono.android.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeersTest
{
	/**
	 * The expected args must match the recorded ones in order. The managed type and method name
	 * form the failure message.
	 */
	private static void assertForwarded (String managedType, String method, Object... args)
	{
		Runtime.Call call = Peers.forwarded (managedType, method);
		assertArrayEquals (managedType + " " + method, args, call.args);
	}

	@Test
	public void manifestReceiversForwardOnReceive () throws Exception
	{
		Application app = RuntimeEnvironment.getApplication ();
		// GET_RECEIVERS fills receivers from the manifest's receiver entries.
		ActivityInfo[] receivers = app.getPackageManager ().getPackageInfo (app.getPackageName (), PackageManager.GET_RECEIVERS).receivers;
		int peers = 0;
		for (ActivityInfo info : receivers) {
			// Only receivers implementing IGCUserPeer are checked; any other receiver is skipped
			// and not counted.
			if (!mono.android.IGCUserPeer.class.isAssignableFrom (Class.forName (info.name)))
				continue;
			peers++;
			// The action carries the receiver's name only to keep the intents apart.
			Intent intent = new Intent ("test." + info.name);
			// Builds the receiver from its class name through the app's class loader, the way the
			// platform instantiates manifest components.
			BroadcastReceiver receiver = new AppComponentFactory ().instantiateReceiver (app.getClassLoader (), info.name, intent);
			receiver.onReceive (app, intent);
			// The call is matched by the receiver instance, because the managed type of each
			// receiver is not known here. get() throws if the receiver forwarded nothing.
			Runtime.Call call = Runtime.calls.stream ().filter (c -> c.self == receiver && c.method.equals ("n_onReceive")).findFirst ().get ();
			assertArrayEquals (new Object[] { app, intent }, call.args);
		}
		// Pins the number of peer receivers in the manifest. Adding or removing one means changing
		// this count.
		assertEquals (6, peers);
	}

	@Test
	public void uncaughtExceptionReachesInstalledHandler () throws Exception
	{
		// The previous default handler is restored in finally, so other tests run with the handler
		// they expect.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler ();
		RuntimeException crash = new RuntimeException ("crash");
		// The thread has no handler of its own, so its uncaught exception goes to the default
		// handler.
		Thread thread = new Thread (() -> { throw crash; });
		try {
			Thread.setDefaultUncaughtExceptionHandler (new norlator.ExceptionHandler ());
			thread.start ();
			// The handler runs on the dying thread before it ends, so after join() its call has
			// already been recorded.
			thread.join ();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler (previous);
		}
		// The handler receives the thread and the exact exception object.
		assertForwarded ("Core.Crashes.ExceptionHandler, Core.Crashes.XA", "n_uncaughtException", thread, crash);
	}

	@Test
	public void androidExceptionMessageComesThroughManagedPeer ()
	{
		// getMessage still returns the constructor's text while also recording a call with no
		// arguments.
		assertEquals ("managed", new norlator.AndroidException ("managed").getMessage ());
		assertForwarded ("Core.Crashes.AndroidException, Core.Crashes.XA", "n_getMessage");
	}

	@Test
	public void glContextFactoryAndInputConnectionForward ()
	{
		String engine = "Monosyne.Platform.Android.";
		evrevia.EglContextFactory factory = new evrevia.EglContextFactory (2);
		// createContext returns null here, and all three null arguments are recorded.
		assertNull (factory.createContext (null, null, null));
		assertForwarded (engine + "EglContextFactory, Monosyne", "n_createContext", null, null, null);
		factory.destroyContext (null, null, null);
		assertForwarded (engine + "EglContextFactory, Monosyne", "n_destroyContext", null, null, null);

		View view = new View (RuntimeEnvironment.getApplication ());
		// The peer is compared with a plain BaseInputConnection on the same view and flag. Its
		// return values must match the platform class's.
		renvarex.InputConnection connection = new renvarex.InputConnection (view, true);
		BaseInputConnection base = new BaseInputConnection (view, true);
		// Committed text lands in the editable returned by getEditable.
		connection.commitText ("typed", 1);
		assertEquals ("typed", connection.getEditable ().toString ());
		KeyEvent key = new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		assertEquals (base.sendKeyEvent (key), connection.sendKeyEvent (key));
		// Only sendKeyEvent and getExtractedText are checked for forwarding. The batch-edit calls
		// are compared only by their return values.
		assertForwarded (engine + "Input.InputConnection, Monosyne", "n_sendKeyEvent", key);
		assertEquals (base.beginBatchEdit (), connection.beginBatchEdit ());
		assertEquals (base.endBatchEdit (), connection.endBatchEdit ());
		// The flags value 7 is recorded unchanged next to the null request.
		assertNull (connection.getExtractedText (null, 7));
		assertForwarded (engine + "Input.InputConnection, Monosyne", "n_getExtractedText", null, 7);

		renvarex.InputConnection_Watcher watcher = new renvarex.InputConnection_Watcher ();
		SpannableStringBuilder text = new SpannableStringBuilder ("abc");
		// A nested managed type is written with "+" between the outer and inner names.
		String type = engine + "Input.InputConnection+Watcher, Monosyne";
		watcher.beforeTextChanged (text, 0, 1, 2);
		// Primitive ints are boxed in the record, and assertArrayEquals compares them by equals
		// with the boxed expected values.
		assertForwarded (type, "n_beforeTextChanged", text, 0, 1, 2);
		watcher.onTextChanged (text, 1, 2, 3);
		assertForwarded (type, "n_onTextChanged", text, 1, 2, 3);
		watcher.afterTextChanged (text);
		assertForwarded (type, "n_afterTextChanged", text);
		watcher.onSpanAdded (text, "span", 0, 1);
		assertForwarded (type, "n_onSpanAdded", text, "span", 0, 1);
		watcher.onSpanChanged (text, "span", 0, 1, 2, 3);
		assertForwarded (type, "n_onSpanChanged", text, "span", 0, 1, 2, 3);
		watcher.onSpanRemoved (text, "span", 2, 3);
		assertForwarded (type, "n_onSpanRemoved", text, "span", 2, 3);
	}

	@Test
	public void sdkCallbackPeersForwardEachCallback ()
	{
		String fb = "Facebook.XA.Callbacks.";
		new cydezo.InitializeCallback ().onInitialized ();
		assertForwarded (fb + "InitializeCallback, Facebook.XA", "n_onInitialized");
		com.facebook.FacebookException error = new com.facebook.FacebookException ("denied");
		cydezo.FacebookCallback_1 login = new cydezo.FacebookCallback_1 ();
		// All three calls come before the asserts. The method names differ, so each keeps its own
		// latest record.
		login.onError (error);
		login.onSuccess ("token");
		login.onCancel ();
		// The managed type is read from the registration of this Java class and not written out.
		String loginType = Runtime.registrations.stream ().filter (r -> r.javaClass == cydezo.FacebookCallback_1.class).findFirst ().get ().managedType;
		assertForwarded (loginType, "n_onError", error);
		assertForwarded (loginType, "n_onSuccess", "token");
		assertForwarded (loginType, "n_onCancel");
		com.facebook.GraphResponse response = new com.facebook.GraphResponse ();
		org.json.JSONObject object = new org.json.JSONObject ();
		org.json.JSONArray array = new org.json.JSONArray ();
		new cydezo.GraphResponseCallback ().onCompleted (response);
		new cydezo.GraphJsonObjectCallback ().onCompleted (object, response);
		new cydezo.GraphJsonArrayCallback ().onCompleted (array, response);
		com.facebook.applinks.AppLinkData link = new com.facebook.applinks.AppLinkData ();
		new cydezo.DeferedCompletionHandler ().onDeferredAppLinkDataFetched (link);
		View root = new View (RuntimeEnvironment.getApplication ());
		mono.com.facebook.core.internal.logging.dumpsys.AndroidRootResolver_ListenerImplementor roots =
			new mono.com.facebook.core.internal.logging.dumpsys.AndroidRootResolver_ListenerImplementor ();
		roots.onRootAdded (root);
		roots.onRootRemoved (root);
		roots.onRootsChanged (Collections.singletonList (root));
		// Each row holds the Java class, the method, then the expected args. copyOfRange drops the
		// first two entries, and the managed type comes from that class's registration.
		for (Object[] expected : new Object[][] {
				{ cydezo.GraphResponseCallback.class, "n_onCompleted", response },
				{ cydezo.GraphJsonObjectCallback.class, "n_onCompleted", object, response },
				{ cydezo.GraphJsonArrayCallback.class, "n_onCompleted", array, response },
				{ cydezo.DeferedCompletionHandler.class, "n_onDeferredAppLinkDataFetched", link },
				{ roots.getClass (), "n_onRootAdded", root },
				{ roots.getClass (), "n_onRootRemoved", root },
				{ roots.getClass (), "n_onRootsChanged", Collections.singletonList (root) } }) {
			String managed = Runtime.registrations.stream ().filter (r -> r.javaClass == expected [0]).findFirst ().get ().managedType;
			assertForwarded (managed, (String) expected [1], java.util.Arrays.copyOfRange (expected, 2, expected.length));
		}

		String appboy = "AppboyPlatform.AndroidBinding";
		com.appboy.models.IInAppMessage message = new com.appboy.models.IInAppMessage () { };
		com.appboy.ui.inappmessage.InAppMessageCloser closer = new com.appboy.ui.inappmessage.InAppMessageCloser ();
		com.appboy.models.MessageButton button = new com.appboy.models.MessageButton ();
		mono.com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListenerImplementor manager =
			new mono.com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListenerImplementor ();
		String managerType = "Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerImplementor, " + appboy;
		// The peer's return values here are false and null. The asserts fix them along with the
		// forwarding.
		assertFalse (manager.onInAppMessageReceived (message));
		assertForwarded (managerType, "n_onInAppMessageReceived", message);
		assertNull (manager.beforeInAppMessageDisplayed (message));
		assertForwarded (managerType, "n_beforeInAppMessageDisplayed", message);
		manager.onInAppMessageClicked (message, closer);
		assertForwarded (managerType, "n_onInAppMessageClicked", message, closer);
		manager.onInAppMessageButtonClicked (message, button, closer);
		assertForwarded (managerType, "n_onInAppMessageButtonClicked", message, button, closer);
		manager.onInAppMessageDismissed (message);
		assertForwarded (managerType, "n_onInAppMessageDismissed", message);
		Bundle query = new Bundle ();
		mono.com.appboy.ui.inappmessage.listeners.IHtmlInAppMessageActionListenerImplementor html =
			new mono.com.appboy.ui.inappmessage.listeners.IHtmlInAppMessageActionListenerImplementor ();
		String htmlType = "Com.Appboy.UI.Inappmessage.Listeners.IHtmlInAppMessageActionListenerImplementor, " + appboy;
		html.onCloseClicked (message, "close://", query);
		assertForwarded (htmlType, "n_onCloseClicked", message, "close://", query);
		html.onNewsfeedClicked (message, "feed://", query);
		assertForwarded (htmlType, "n_onNewsfeedClicked", message, "feed://", query);
		html.onCustomEventFired (message, "event://", query);
		assertForwarded (htmlType, "n_onCustomEventFired", message, "event://", query);
		html.onOtherUrlAction (message, "other://", query);
		assertForwarded (htmlType, "n_onOtherUrlAction", message, "other://", query);
		Application app = RuntimeEnvironment.getApplication ();
		com.appboy.models.cards.Card card = new com.appboy.models.cards.Card ();
		com.appboy.ui.actions.IAction action = new com.appboy.ui.actions.IAction () { };
		mono.com.appboy.ui.contentcards.listeners.IContentCardsActionListenerImplementor cards =
			new mono.com.appboy.ui.contentcards.listeners.IContentCardsActionListenerImplementor ();
		// The application is passed as the context argument and must be recorded as the same
		// object.
		cards.onContentCardClicked (app, card, action);
		assertForwarded ("Com.Appboy.UI.Contentcards.Listeners.IContentCardsActionListenerImplementor, " + appboy, "n_onContentCardClicked", app, card, action);
		cards.onContentCardDismissed (app, card);
		assertForwarded ("Com.Appboy.UI.Contentcards.Listeners.IContentCardsActionListenerImplementor, " + appboy, "n_onContentCardDismissed", app, card);
		new mono.com.appboy.ui.feed.listeners.IFeedClickActionListenerImplementor ().onFeedCardClicked (app, card, action);
		assertForwarded ("Com.Appboy.UI.Feed.Listeners.IFeedClickActionListenerImplementor, " + appboy, "n_onFeedCardClicked", app, card, action);

		mono.com.appsflyer.AppsFlyerTrackingRequestListenerImplementor tracking = new mono.com.appsflyer.AppsFlyerTrackingRequestListenerImplementor ();
		tracking.onTrackingRequestSuccess ();
		// The managed name has an "I" before the type name, unlike the Java class, so the string
		// is written out in full.
		assertForwarded ("Com.Appsflyer.IAppsFlyerTrackingRequestListenerImplementor, AppsFlyerXamarinBindingAndroid", "n_onTrackingRequestSuccess");
		tracking.onTrackingRequestFailure ("offline");
		assertForwarded ("Com.Appsflyer.IAppsFlyerTrackingRequestListenerImplementor, AppsFlyerXamarinBindingAndroid", "n_onTrackingRequestFailure", "offline");

		// The shared assembly suffix for the implementors checked below.
		String unity = ", pam_unity_adapter";
		mono.com.unity3d.ads.IUnityAdsListenerImplementor ads = new mono.com.unity3d.ads.IUnityAdsListenerImplementor ();
		ads.onUnityAdsReady ("video");
		ads.onUnityAdsStart ("video");
		// All four calls come before their asserts, since each uses a different method.
		ads.onUnityAdsFinish ("video", com.unity3d.ads.UnityAds.FinishState.COMPLETED);
		ads.onUnityAdsError (com.unity3d.ads.UnityAds.UnityAdsError.SHOW_ERROR, "failed");
		assertForwarded ("Com.Unity3d.Ads.IUnityAdsListenerImplementor" + unity, "n_onUnityAdsReady", "video");
		assertForwarded ("Com.Unity3d.Ads.IUnityAdsListenerImplementor" + unity, "n_onUnityAdsStart", "video");
		// Enum constants are recorded as the same constants passed in.
		assertForwarded ("Com.Unity3d.Ads.IUnityAdsListenerImplementor" + unity, "n_onUnityAdsFinish", "video", com.unity3d.ads.UnityAds.FinishState.COMPLETED);
		assertForwarded ("Com.Unity3d.Ads.IUnityAdsListenerImplementor" + unity, "n_onUnityAdsError", com.unity3d.ads.UnityAds.UnityAdsError.SHOW_ERROR, "failed");
		new mono.com.unity3d.services.IUnityServicesListenerImplementor ().onUnityServicesError (com.unity3d.services.UnityServices.UnityServicesError.INVALID_ARGUMENT, "bad");
		assertForwarded ("Com.Unity3d.Services.IUnityServicesListenerImplementor" + unity, "n_onUnityServicesError", com.unity3d.services.UnityServices.UnityServicesError.INVALID_ARGUMENT, "bad");
		com.unity3d.services.banners.BannerView banner = new com.unity3d.services.banners.BannerView ();
		com.unity3d.services.banners.BannerErrorInfo info = new com.unity3d.services.banners.BannerErrorInfo ();
		mono.com.unity3d.services.banners.BannerView_IListenerImplementor bannerListener = new mono.com.unity3d.services.banners.BannerView_IListenerImplementor ();
		// Another nested managed type, written with "+".
		String bannerType = "Com.Unity3d.Services.Banners.BannerView+IListenerImplementor" + unity;
		bannerListener.onBannerLoaded (banner);
		assertForwarded (bannerType, "n_onBannerLoaded", banner);
		bannerListener.onBannerClick (banner);
		assertForwarded (bannerType, "n_onBannerClick", banner);
		bannerListener.onBannerFailedToLoad (banner, info);
		assertForwarded (bannerType, "n_onBannerFailedToLoad", banner, info);
		bannerListener.onBannerLeftApplication (banner);
		assertForwarded (bannerType, "n_onBannerLeftApplication", banner);
		mono.com.unity3d.services.banners.IUnityBannerListenerImplementor banners = new mono.com.unity3d.services.banners.IUnityBannerListenerImplementor ();
		String bannersType = "Com.Unity3d.Services.Banners.IUnityBannerListenerImplementor" + unity;
		banners.onUnityBannerLoaded ("top", root);
		assertForwarded (bannersType, "n_onUnityBannerLoaded", "top", root);
		banners.onUnityBannerShow ("top");
		assertForwarded (bannersType, "n_onUnityBannerShow", "top");
		banners.onUnityBannerClick ("top");
		assertForwarded (bannersType, "n_onUnityBannerClick", "top");
		banners.onUnityBannerHide ("top");
		assertForwarded (bannersType, "n_onUnityBannerHide", "top");
		banners.onUnityBannerUnloaded ("top");
		assertForwarded (bannersType, "n_onUnityBannerUnloaded", "top");
		banners.onUnityBannerError ("no fill");
		assertForwarded (bannersType, "n_onUnityBannerError", "no fill");
		mono.com.unity3d.services.core.configuration.IInitializationListenerImplementor init = new mono.com.unity3d.services.core.configuration.IInitializationListenerImplementor ();
		init.onSdkInitialized ();
		assertForwarded ("Com.Unity3d.Services.Core.Configuration.IInitializationListenerImplementor" + unity, "n_onSdkInitialized");
		// The int 3 is boxed and compared with the recorded Integer.
		init.onSdkInitializationFailed ("offline", 3);
		assertForwarded ("Com.Unity3d.Services.Core.Configuration.IInitializationListenerImplementor" + unity, "n_onSdkInitializationFailed", "offline", 3);
		mono.com.unity3d.services.core.connectivity.IConnectivityListenerImplementor connectivity = new mono.com.unity3d.services.core.connectivity.IConnectivityListenerImplementor ();
		connectivity.onConnected ();
		assertForwarded ("Com.Unity3d.Services.Core.Connectivity.IConnectivityListenerImplementor" + unity, "n_onConnected");
		connectivity.onDisconnected ();
		assertForwarded ("Com.Unity3d.Services.Core.Connectivity.IConnectivityListenerImplementor" + unity, "n_onDisconnected");
	}

	@Test
	public void pushServicePeerForwardsAndConfigurationActivatesItsPeer () throws Throwable
	{
		// This assembly suffix carries version, culture and key token, unlike the short names used
		// above.
		String assembly = ", JalneDor.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null";
		jalnedor.android.notifications.GCMIntentService service = new jalnedor.android.notifications.GCMIntentService ("push");
		Intent push = new Intent ("com.google.android.c2dm.intent.RECEIVE");
		// onHandleIntent is called directly, so the intent is forwarded without starting the
		// service.
		service.onHandleIntent (push);
		assertForwarded ("JalneDor.Android.Notifications.GCMIntentService" + assembly, "n_onHandleIntent", push);

		// A constructor with arguments is recorded as a TypeManager activation, not as a call.
		Object configuration = new jalnedor.android.notifications.MelrerelConfiguration ("key", "secret", true, "Main");
		mono.android.TypeManager.Activation activation = mono.android.TypeManager.activations.stream ()
			.filter (a -> a.instance == configuration).findFirst ().get ();
		assertEquals ("JalneDor.Android.Notifications.MelrerelConfiguration" + assembly, activation.managedType);
		assertArrayEquals (new Object[] { "key", "secret", true, "Main" }, activation.args);
	}
}
