/*
 * Keeps one process-wide copy of the SDK's persisted user settings: consent codes, user and
 * session identifiers, country code and timestamps. The constructor reads every field from the
 * private shared-preferences store once. After that, getters and setters work only in memory, and
 * nothing reaches disk until save() writes all fields back in one batch. Consent is held as
 * integer codes and converted to Pam.PrivacyConsent on read, and a per-network value overrides the
 * global one.
 */
package com.melravo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.melravo.sdk.common.SdkConfig;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.Pam;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SdkPreferences {
    /**
     * Holds only networks that have an explicitly stored consent; a network absent here falls back
     * to the global consent in getConsentForNetwork.
     */
    private Map<AdNetworkType, Integer> consentByNetwork;
    private Context context;
    private boolean consentRequired;
    private String userCountryCode;
    private String userId;
    private String sessionToken;
    private int privacyConsentCode = Pam.PrivacyConsent.RESTRICTED.getCode();
    private long lastLaunchTime;
    private long installTime;

    private static SdkPreferences instance;

    private SdkPreferences(Context ctx) {
        consentByNetwork = new HashMap<>();
        context = ctx;
        final SharedPreferences preferences = context.getSharedPreferences("piqPrefs", Context.MODE_PRIVATE);
        userCountryCode = preferences.getString("usercc", null);
        // When the key is missing, both this and installTime default to the current time, and that
        // value only becomes persistent once save() runs.
        lastLaunchTime = preferences.getLong("lalt", System.currentTimeMillis());
        sessionToken = preferences.getString("kpvh", "");
        installTime = preferences.getLong("kit", System.currentTimeMillis());
        userId = preferences.getString("kui", null);
        privacyConsentCode = preferences.getInt("kgcs", Pam.PrivacyConsent.RESTRICTED.getCode());
        for (AdNetworkType adn : AdNetworkType.values()) {
            // 99 marks a network with no stored value, so such networks stay out of the map
            // instead of being recorded with a code.
            int consent = preferences.getInt("kgcs_"+adn.getShortId(),99);
            if (consent != 99){
                consentByNetwork.put(adn, consent);
            }
        }
        consentRequired = preferences.getBoolean("kiuca", false);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * Lazy and unsynchronized. The application context is stored so the long-lived singleton does
     * not keep the caller's activity or another short-lived context.
     */
    public static SdkPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new SdkPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public Pam.PrivacyConsent getPrivacyConsent() {
        return Pam.PrivacyConsent.fromCode(privacyConsentCode);
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public boolean isConsentRequired() {
        return consentRequired;
    }

    /**
     * Writes every field back, including the timestamps that have no setter, so values loaded with
     * the current-time default become fixed on the first save; apply() commits asynchronously.
     */
    public void save() {
        SharedPreferences.Editor editor = context.getSharedPreferences("piqPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("usercc", userCountryCode);
        editor.putLong("lalt", lastLaunchTime);
        editor.putString("kpvh", sessionToken);
        editor.putLong("kit", installTime);
        editor.putString("kui", userId);
        editor.putInt("kgcs", privacyConsentCode);
        editor.putBoolean("kiuca", consentRequired);

        Set<AdNetworkType> adnets = consentByNetwork.keySet();
        for (AdNetworkType adn : adnets) {
            int value = consentByNetwork.get(adn);
            editor.putInt("kgcs_"+adn.getShortId(), value);
        }
        editor.apply();
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * Returns the SdkConfig override when one is set, otherwise the built-in server address.
     */
    public String getBaseUrl() {
        if (SdkConfig.hasServerUrlOverride()) {
            return SdkConfig.getServerUrlOverride();
        }
        return "https://server.example";
    }

    public long getInstallTime() {
        return installTime;
    }

    public String getUserCountryCode() {
        return userCountryCode;
    }

    public void setUserCountryCode(String userCountryCode) {
        this.userCountryCode = userCountryCode;
    }

    public void setPrivacyConsent(Pam.PrivacyConsent privacyConsent){
        privacyConsentCode = privacyConsent.getCode();
    }

    public void setConsentForNetwork(AdNetworkType adn, Pam.PrivacyConsent consent) {
        consentByNetwork.put(adn,consent.getCode() );
    }

    /**
     * With no entry for a network and the global code left at its RESTRICTED default, this returns
     * RESTRICTED.
     */
    public Pam.PrivacyConsent getConsentForNetwork(AdNetworkType adn) {

        if(consentByNetwork.containsKey(adn)){
            return Pam.PrivacyConsent.fromCode(consentByNetwork.get(adn));
        }

        return getPrivacyConsent();
    }

    public void setConsentRequired(boolean required) {
        consentRequired = required;
    }
}
