/*
 * Supplies small composables for slots of a purchase-restore screen: a title label, a progress
 * body for while purchases are checked, an empty placeholder and several button labels. Each piece
 * reads its text from string resources, so it follows the device locale. The button labels take a
 * RowScope receiver that their bodies never use, so they can only be called from Row-scoped
 * content such as a button's content lambda.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import de.lorleren.android.noteeverything.R

/** Restore purchases label. */
@Composable
fun RestorePurchasesLabel() {
    Text(stringResource(R.string.restore_purchases))
}

/** Progress content shown while purchases are being checked. */
@Composable
fun RestorePurchasesCheckingContent() {
    // Fills the available width and centers each child horizontally, so the spinner and its
    // caption line up in the middle.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The equal 16 dp spacers keep the spinner away from the top edge and from the caption
        // below it.
        Spacer(modifier = Modifier.height(16.dp))
        CircularProgressIndicator()
        Spacer(modifier = Modifier.height(16.dp))
        Text(stringResource(R.string.restore_purchases_checking))
    }
}

/** Empty content. */
@Composable
fun SubscriptionCheckDialogPlaceholder()  = Unit

/** Label for the report-to-support text button. */
@Composable
fun RowScope.ReportToSupportButtonLabel() {
    Text(stringResource(R.string.restore_purchases_report_to_support))
}

/** Label for the sync text button. */
@Composable
fun RowScope.SyncButtonLabel() {
    Text(stringResource(R.string.restore_purchases_sync))
}

/**
 * Label for the text button that opens the Play Store settings.
 */
@Composable
fun RowScope.OpenPlaystoreSettingsButtonLabel() {
    Text(stringResource(R.string.restore_purchases_open_playstore_settings))
}

/** Label for the OK text button. */
@Composable
fun RowScope.OkButtonLabel() {
    Text(stringResource(R.string.ok))
}
