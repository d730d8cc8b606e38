package com.fentador.qcdzhapp;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** The dialogs a screen has shown. */
public final class Dialogs {

    private Dialogs() {
    }

    /** The last AlertDialog shown, or null. */
    public static AlertDialog latestAlert() {
        AlertDialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) latest = (AlertDialog) dialog;
        }
        return latest;
    }

    /** The message of the last dialog shown, a NotifyDialog (its tv_content). */
    public static String latestText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }
}
