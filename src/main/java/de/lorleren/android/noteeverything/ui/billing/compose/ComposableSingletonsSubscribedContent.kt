/*
 * Keeps composable lambdas in fields of one object, so each lambda is created once and the same
 * instance is reused wherever it is passed. Two fields render SubscribedContent with sample data.
 * Two fields supply button labels, and one field fills a card with the list of pro features. The
 * RowScope and ColumnScope receivers mean the label lambdas can only be passed to row-scoped
 * slots, and the feature list only to column-scoped slots.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import de.lorleren.android.noteeverything.R

import java.util.Date

internal object ComposableSingletonsSubscribedContent {
    /**
     * Passes only the URL, so every other SubscribedContent parameter keeps its default.
     */
    val previewSubscribedContent: @Composable () -> Unit = { ->
        SubscribedContent(
            manageSubscriptionsUrl = "https://example.com"
        )
    }
    /**
     * Shows one prepaid offer with a single pricing phase of three billing cycles. The expiration
     * date is taken anew each time the lambda runs.
     */
    val previewSubscribedContentWithOffers: @Composable () -> Unit = { ->
        SubscribedContent(
            manageSubscriptionsUrl = "https://example.com",
            offers = listOf(OfferItem(
                title = "Prepaid",
                description = "Einmalzahlung, verlängert sich nicht automatisch",
                modifier = null,
                offerToken = "offerToken1",
                pricingPhases = listOf(PricingPhaseItem(billingPeriod = "P1M", billingCycleCount = 3, recurrenceMode = 1, formattedPrice = "1,99 €", offerId = 10L, currencyCode = "EUR")),
                productId = null,
                isPrepaid = true
            )),
            expirationDate = Date()
        )
    }
    /**
     * The label is resolved through stringResource during composition, so it follows the current
     * configuration's strings.
     */
    val manageSubscriptionButtonText: @Composable RowScope.() -> Unit = { ->
        Text(text = stringResource(R.string.manage_subscription))
    }
    val prepaidTopUpButtonText: @Composable RowScope.() -> Unit = { ->
        Text(text = stringResource(R.string.prepaid_top_up))
    }
    /**
     * Lists eight items in a top-aligned, start-aligned column inside 8 dp of padding. The call
     * order below is the order in which they are displayed.
     */
    val proAdvantageCardContent: @Composable ColumnScope.() -> Unit = { ->
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ProAdvantageItem(
                text = stringResource(R.string.pro_feat_checklists)
            )
            ProAdvantageItem(
                text = stringResource(R.string.pro_feat_durable_checklists)
            )
            ProAdvantageItem(
                text = stringResource(R.string.pro_feat_photo)
            )
            ProAdvantageItem(
                text = stringResource(R.string.pro_feat_video)
            )
            ProAdvantageItem(
                text = stringResource(R.string.pro_feat_reaminders)
            )
            ProAdvantageItem(
                text = stringResource(R.string.pro_feat_encryption)
            )
            ProAdvantageItem(
                text = stringResource(R.string.pro_feat_backup)
            )
            // This is the last entry, so an item added after it appears at the bottom of the card.
            ProAdvantageItem(
                text = stringResource(R.string.pro_feat_online_backup)
            )
        }
    }
}
