// Stand-in for the maker's framework GDPR consent (HSGdprConsent): keeps a consent state in
// SharedPreferences (TO_BE_CONFIRMED on a fresh install); its alert is a plain AlertDialog whose
// Agree button sets ACCEPTED and notifies the listeners.
package com.ihs.app.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class GdprManager {

    public enum ConsentState {TO_BE_CONFIRMED, ACCEPTED, DECLINED}

    public enum AlertStyle {AGREE_STYLE}

    public interface ConsentListener {
        void onConsentChanged(ConsentState oldState, ConsentState newState);
    }

    /** Told when the consent alert is dismissed. */
    public interface AlertListener {
        void onDismissed();
    }

    private static final String PREFS = "gdpr_consent";
    private static final String KEY_STATE = "consent_state";

    private static final List<ConsentListener> listeners = new ArrayList<>();

    public static ConsentState getConsentState() {
        Context context = AppFramework.getContext();
        if (context == null) {
            return ConsentState.TO_BE_CONFIRMED;
        }
        String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_STATE, ConsentState.TO_BE_CONFIRMED.name());
        try {
            return ConsentState.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ConsentState.TO_BE_CONFIRMED;
        }
    }

    public static synchronized void addConsentListener(ConsentListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeConsentListener(ConsentListener listener) {
        listeners.remove(listener);
    }

    public static void showConsentAlert(Activity activity, AlertStyle style, String privacyPolicyUrl,
                                        final AlertListener alertListener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("We use data to improve the app and its ads. Privacy policy: " + privacyPolicyUrl)
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setConsentState(ConsentState.ACCEPTED);
                        if (alertListener != null) {
                            alertListener.onDismissed();
                        }
                    }
                })
                .show();
    }

    private static void setConsentState(ConsentState newState) {
        ConsentState oldState = getConsentState();
        Context context = AppFramework.getContext();
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_STATE, newState.name()).apply();
        }
        if (oldState != newState) {
            List<ConsentListener> snapshot;
            synchronized (GdprManager.class) {
                snapshot = new ArrayList<>(listeners);
            }
            for (ConsentListener listener : snapshot) {
                listener.onConsentChanged(oldState, newState);
            }
        }
    }
}
