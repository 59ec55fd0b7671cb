package de.lorleren.android.noteeverything;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import de.lorleren.android.noteeverything.ui.billing.BillingActivity;

/**
 * What a Pro gate shows to a user without Pro: the feature needs Pro, and Subscribe opens the
 * subscription screen.
 */
public final class ProHintDialog {
    public static void showProHintDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.pro_version_needed)
                .setMessage(R.string.pro_version_needed_msg)
                .setPositiveButton(R.string.subscribe, (dialog, which) -> context.startActivity(new Intent(context, BillingActivity.class)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
