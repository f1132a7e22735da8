/*
 * Base listener; onAdClosed does nothing unless overridden.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads, not served by any registry reached
 * here). Only the callback the app overrides.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
