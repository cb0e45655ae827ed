// Stand-in for Google's Consent SDK: where a test device pretends to be.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_EEA
}
