package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads, not served by any registry reached
 * here). An ad request with nothing in it; no ad service is contacted.
 */
public class AdRequest {
}
