/*
 * Shows a full-screen notice that a purchase is still pending, with a 30sp title and a message
 * from string resources below it. Both texts pass Int.MAX_VALUE as maxLines, so they can wrap over
 * as many lines as needed.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.TextBodyLarge
import de.lorleren.android.noteeverything.compose.TextBodyMedium
import de.lorleren.android.noteeverything.compose.theme.AppTheme

@Composable
fun PendingPurchaseContent(
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first in the chain, so fillMaxSize and the 16dp padding are
    // applied after anything the caller adds.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {
        TextBodyLarge(
            text = stringResource(R.string.pending_purchase_title),
            fontSize = 30.sp,
            maxLines = Int.MAX_VALUE
        )
        Spacer(modifier = Modifier.height(16.dp))
        TextBodyMedium(
            text = stringResource(R.string.pending_purchase_message),
            maxLines = Int.MAX_VALUE
        )
    }
}

@Composable
@Preview(showBackground = true, showSystemUi = true)
private fun PendingPurchaseContentPreview() {
    AppTheme {
        PendingPurchaseContent()
    }
}
