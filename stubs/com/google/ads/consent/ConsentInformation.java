// Stand-in for Google's Consent SDK: keeps the player's last choice in the app's SharedPreferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private final SharedPreferences preferences;

    private ConsentInformation(Context context){
        preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    /**
     * A new object per call, where Google's SDK hands out one shared instance.
     */
    public static ConsentInformation getInstance(Context context){
        return new ConsentInformation(context);
    }

    // No network here: the answer is the stored choice, at once on the caller's thread.
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener){
        for(String publisherId : publisherIds){
            if(publisherId == null || publisherId.isEmpty()){
                listener.onFailedToUpdateConsentInfo("No publisher ID given");
                return;
            }
        }
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    private ConsentStatus getConsentStatus(){
        return ConsentStatus.valueOf(preferences.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus){
        preferences.edit().putString("status", consentStatus.name()).apply();
    }

    // The stand-in has no location to fake and asks no server: a test device and a debug geography change nothing.
    public void addTestDevice(String hashedDeviceId){
    }

    public void setDebugGeography(DebugGeography debugGeography){
    }
}
