// Stand-in for Google's Consent SDK: the consent form, shown as an AlertDialog with one button for each option asked for.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final Builder builder;

    private ConsentForm(Builder builder){
        this.builder = builder;
    }

    /**
     * Reports the form as loaded at once, on the caller's thread, and never calls
     * onConsentFormError; the Google Consent SDK loads its form in a WebView and reports later.
     */
    public void load(){
        builder.listener.onConsentFormLoaded();
    }

    public void show(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context)
                .setMessage("Privacy policy: "+builder.privacyUrl)
                .setOnCancelListener(d -> builder.listener.onConsentFormClosed(ConsentStatus.UNKNOWN, false));
        if(builder.personalizedAdsOption){
            dialog.setPositiveButton("Personalized ads", (d, which) -> choose(ConsentStatus.PERSONALIZED));
        }
        if(builder.nonPersonalizedAdsOption){
            dialog.setNegativeButton("Non-personalized ads", (d, which) -> choose(ConsentStatus.NON_PERSONALIZED));
        }
        dialog.show();
        builder.listener.onConsentFormOpened();
    }

    private void choose(ConsentStatus consentStatus){
        ConsentInformation.getInstance(builder.context).setConsentStatus(consentStatus);
        builder.listener.onConsentFormClosed(consentStatus, false);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedAdsOption, nonPersonalizedAdsOption;

        public Builder(Context context, URL privacyUrl){
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener){
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption(){
            personalizedAdsOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption(){
            nonPersonalizedAdsOption = true;
            return this;
        }

        public ConsentForm build(){
            if(privacyUrl == null){
                throw new IllegalArgumentException("No privacy policy URL");
            }
            return new ConsentForm(this);
        }
    }
}
