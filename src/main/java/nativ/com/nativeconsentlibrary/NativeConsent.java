/*
 * Runs a consent check for a Unity game on Android and reports the result back to Unity as the
 * string "true" or "false". setPubID_policyLink must be called first, because it stores the
 * publisher ID, policy link, test flag and device hash in static fields that the other methods
 * read. CheckUserConsent asks the consent SDK for the stored status. A personalized or
 * non-personalized answer goes straight to the "GDPRConsent_Android" object's
 * "callbackFromConsent" method. An unknown status or a failed request falls through to
 * loadConsent, which loads and shows the consent form and reports once it closes or errors.
 */
package nativ.com.nativeconsentlibrary;

import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.unity3d.player.UnityPlayer;

import java.net.MalformedURLException;
import java.net.URL;

// Java plugin for Unity to facilitate Consent Dialog for Android side
public class NativeConsent {
    /**
     * These stay null until setPubID_policyLink runs, and both CheckUserConsent and loadConsent
     * read them.
     */
    private static String publisherID, privacyPolicyLink, deviceHash;
    private static ConsentForm form;
    /**
     * mTestMode turns on the test device, the EEA geography and extra logging. mConsentStatus
     * holds the last value sent to Unity and starts as false.
     */
    private static boolean mTestMode, mConsentStatus;

    /**
     * Each call overwrites all four fields, so calling it again before CheckUserConsent changes
     * which publisher and policy link that check uses.
     */
    public static void setPubID_policyLink(String pubID, String policyLink, boolean testMode, String hash){
        publisherID = pubID;
        privacyPolicyLink = policyLink;
        mTestMode  = testMode;
        deviceHash = hash;

        if(mTestMode){
            log("Publisher ID is :"+publisherID+" Policy Link is : "+privacyPolicyLink);
        }
    }

    /**
     * Only reached from CheckUserConsent, when the status is unknown or the update request fails.
     */
    private static void loadConsent(){
        URL privacyUrl = null;
        try {
            // If the link cannot be parsed, Unity gets "false" and no form is built.
            privacyUrl = new URL(privacyPolicyLink);
        }
        catch (MalformedURLException e) {
            log("Error Creating Privacy URL::"+e.toString());
            mConsentStatus=false;
            UnityPlayer.UnitySendMessage( "GDPRConsent_Android", "callbackFromConsent",mConsentStatus?"true":"false");
            return;
        }

        log("Creating Form for Consent...");
        // The form is kept in a static field so the anonymous listener can reach it when
        // onConsentFormLoaded fires later.
        form = new ConsentForm.Builder(UnityPlayer.currentActivity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        log("onConsentFormLoaded");
                        // The form is shown only once loading has finished, which is why show is
                        // called here and not after load().
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        log("onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        log("onConsentFormClosed");
                        // PERSONALIZED maps to true. NON_PERSONALIZED and UNKNOWN map to false,
                        // and each branch sends its own message to Unity.
                        if(consentStatus.equals(ConsentStatus.NON_PERSONALIZED)){
                            log("Non Personlized Ads");
                            mConsentStatus = false;
                            UnityPlayer.UnitySendMessage( "GDPRConsent_Android", "callbackFromConsent",mConsentStatus?"true":"false");
                        }
                        else if(consentStatus.equals(ConsentStatus.PERSONALIZED)){
                            log("Personlized Ads");
                            mConsentStatus = true;
                            UnityPlayer.UnitySendMessage( "GDPRConsent_Android", "callbackFromConsent",mConsentStatus?"true":"false");
                        }
                        else if(consentStatus.equals(ConsentStatus.UNKNOWN)) {
                            log("Personlized Ads Status Unknown...");
                            mConsentStatus = false;
                            UnityPlayer.UnitySendMessage( "GDPRConsent_Android", "callbackFromConsent",mConsentStatus?"true":"false");
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        log("onConsentFormError:::"+errorDescription);
                        // An error is reported as "false", so the Unity side still gets a reply
                        // when the form fails.
                        mConsentStatus=false;
                        UnityPlayer.UnitySendMessage( "GDPRConsent_Android", "callbackFromConsent",mConsentStatus?"true":"false");
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous, so the result arrives later through the listener callbacks
        // above.
        form.load();
        log("Load Call Sent for Form....");
    }

    /**
     * Returns the last reported value, which is false until a callback has set it.
     */
    public static boolean getConsentStatus(){
        return mConsentStatus;
    }

    public static void CheckUserConsent(){
        ConsentInformation consentInformation = ConsentInformation.getInstance(UnityPlayer.currentActivity);

        // In test mode the device hash is registered and the geography is forced to EEA, so the
        // consent flow runs on a test device.
        if(mTestMode){
            ConsentInformation.getInstance(UnityPlayer.currentActivity).addTestDevice(deviceHash);
            ConsentInformation.getInstance(UnityPlayer.currentActivity).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
            log("Publisher ID is :"+publisherID+" Policy Link is : "+privacyPolicyLink);
        }

        // The SDK takes an array of IDs, so the single stored publisher ID is wrapped in a
        // one-element array.
        String[] publisherIds = {publisherID};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if(consentStatus.equals(ConsentStatus.NON_PERSONALIZED)){
                    log("Non Personlized Ads");
                    mConsentStatus = false;
                    UnityPlayer.UnitySendMessage( "GDPRConsent_Android", "callbackFromConsent",mConsentStatus?"true":"false");
                }
                else if(consentStatus.equals(ConsentStatus.PERSONALIZED)){
                    log("Personlized Ads");
                    mConsentStatus = true;
                    UnityPlayer.UnitySendMessage( "GDPRConsent_Android", "callbackFromConsent",mConsentStatus?"true":"false");
                }
                else if(consentStatus.equals(ConsentStatus.UNKNOWN)){
                    log("Personlized Ads Status Unknown...");
                    // An unknown status is not reported here; the form is shown to ask the user
                    // instead.
                    loadConsent();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                log("onFailedToUpdateConsentInfo "+errorDescription);
                // A failed update also falls back to showing the form, so the user is still asked.
                loadConsent();
            }
        });
    }

    /**
     * Logs on every call, whether or not test mode is on.
     */
    private static void log(String msg){
        Log.d("NativeConsentMSG ","NativeConsentMSG "+msg);
    }
}
