/*
 * A builder collects the log tag and privacy link; checkConsent shows a dialog that cannot be
 * cancelled, keeps it in the static Builder.dialog, and reports the EEA flag, computed before the
 * dialog opens, whichever button is pressed.
 */
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the ConsentSDK library (com.ayoubfletcher.consentsdk, not served by any registry
 * reached here). The location lookup is replaced by the device's configured country, and the
 * consent form by a plain dialog with the privacy policy link.
 */
public class ConsentSDK {

    /** The EU states, Iceland, Liechtenstein and Norway. */
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    private final Context context;
    private final String logTag;
    private final String privacyUrl;

    private ConsentSDK(Builder builder) {
        context = builder.context;
        logTag = builder.logTag;
        privacyUrl = builder.privacyUrl;
    }

    public static boolean isUserLocationWithinEea(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return EEA.contains(locale.getCountry().toUpperCase(Locale.ROOT));
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    /** Shows the consent dialog; either answer is reported to the callback. */
    public void checkConsent(final ConsentCallback callback) {
        final boolean inEea = isUserLocationWithinEea(context);
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(logTag, "consent answer: " + (which == DialogInterface.BUTTON_POSITIVE));
                callback.onResult(inEea);
            }
        };
        Builder.dialog = new AlertDialog.Builder(context)
                .setTitle("Consent")
                .setMessage("We use your data to show ads. Privacy policy: " + privacyUrl)
                .setCancelable(false)
                .setPositiveButton("Yes, personalised ads", answer)
                .setNegativeButton("No, non-personalised ads", answer)
                .show();
    }

    public static class Builder {
        public static AlertDialog dialog;

        private final Context context;
        private String logTag = "ConsentSDK";
        private String privacyUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder addPrivacyPolicy(String privacyUrl) {
            this.privacyUrl = privacyUrl;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(this);
        }
    }
}
