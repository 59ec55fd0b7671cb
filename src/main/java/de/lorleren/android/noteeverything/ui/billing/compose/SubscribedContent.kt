/*
 * Renders a Compose screen for a user who already has an active entitlement: a thank-you header, a
 * status card, an optional expiry line, then either a pending top-up note or a selectable list of
 * top-up offers, and an optional button that opens a management link. SubscribedContent picks the
 * sections from its parameters and passes the offers and the callback to the private TopUpSection.
 * TopUpSection keeps the selected offer in remembered state and hands the activity, product and
 * offer details to onTopUpClick. Both click handlers look up an Activity from the composition
 * context and do nothing when none is found.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.billingclient.api.ProductDetails
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.TextBodyLarge
import de.lorleren.android.noteeverything.compose.TextBodyMedium
import de.lorleren.android.noteeverything.compose.theme.AppTheme
import de.lorleren.android.noteeverything.util.AnalyticsHelper
import java.text.DateFormat
import java.util.Date

/**
 * "Subscribed" panel shown when the user already holds an active entitlement.
 * Provides a clear "you're Premium" state with a card showing entitlement details.
 *
 * Displays the [prepaidExpiryDate] when it is known. When [isPrepaid] is true, a note that a
 * top-up is pending replaces the top-up section for [offerItems]. A "Manage Subscription"
 * button is shown when [managementLink] is not empty.
 */
@Composable
fun SubscribedContent(
    managementLink: String,
    modifier: Modifier = Modifier,
    offerItems: List<OfferItem> = emptyList(),
    prepaidExpiryDate: Date? = null,
    isPrepaid: Boolean = false,
    onTopUpClick: (Activity, ProductDetails, ProductDetails.SubscriptionOfferDetails) -> Unit = { _, _, _ -> },
) {
    // The context is read here during composition because LocalContext.current cannot be read
    // inside the onClick lambdas, which are not composable.
    val context = LocalContext.current
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TextBodyLarge(
            text = stringResource(R.string.thank_you),
            fontSize = 30.sp,
            maxLines = Int.MAX_VALUE,
        )
        Spacer(modifier = Modifier.height(16.dp))
        TextBodyMedium(
            text = stringResource(R.string.now_unlocked),
            maxLines = Int.MAX_VALUE,
        )

        Spacer(modifier = Modifier.height(16.dp))
        Card {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
            ) {
                TextBodyMedium(
                    text = stringResource(R.string.premium_active),
                )
            }
        }

        // Prepaid expiry date display (between premium card and top-up)
        if (prepaidExpiryDate != null) {
            Spacer(modifier = Modifier.height(32.dp))
            // The format follows the device's default locale at LONG length and is recomputed on
            // each recomposition.
            val formattedDate = DateFormat.getDateInstance(DateFormat.LONG).format(prepaidExpiryDate)
            Text(
                text = stringResource(R.string.prepaid_expires_on, formattedDate),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // A pending top-up replaces the top-up offers
        if (isPrepaid) {
            Spacer(modifier = Modifier.height(16.dp))
            TextBodyMedium(
                text = stringResource(R.string.prepaid_top_up_pending),
                maxLines = Int.MAX_VALUE,
            )
        } else {
            // Top-up offers
            if (offerItems.isNotEmpty()) {
                // This isNotEmpty guard is the precondition for TopUpSection, whose
                // offerItems.first() throws NoSuchElementException on an empty list; when
                // isPrepaid is true the offers are ignored entirely.
                TopUpSection(
                    offerItems = offerItems,
                    onTopUpClick = onTopUpClick,
                )
            }
        }

        // This gap is added even when managementLink is empty and no button follows.
        Spacer(modifier = Modifier.height(32.dp))
        if (managementLink.isNotEmpty()) {
            // Analytics is tracked before the launch is attempted, so it is recorded even when no
            // Activity is found or the launch fails. Any exception, such as
            // ActivityNotFoundException when nothing handles the VIEW intent, is caught, and the
            // tap then has no visible effect.
            Button(
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    AnalyticsHelper.getInstance().trackComposeScreen("SettingsManageSubscription")
                    try {
                        val activity = context?.getActivityOrNull()
                        if (activity != null) {
                            activity.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(managementLink))
                            )
                        }
                    } catch (_: Exception) {
                    }
                },
                content = {
                    TextBodyLarge(text = stringResource(R.string.manage_subscription))
                },
            )
        }
    }
}

@Composable
private fun TopUpSection(
    offerItems: List<OfferItem>,
    onTopUpClick: (Activity, ProductDetails, ProductDetails.SubscriptionOfferDetails) -> Unit,
) {
    val context = LocalContext.current
    // Because offerItems is the key, a list that is not equal to the previous one resets the
    // selection to its first item. Otherwise the choice survives recompositions but, with plain
    // remember, not configuration changes.
    val selectedItem = remember(offerItems) { mutableStateOf(offerItems.first()) }

    Spacer(modifier = Modifier.height(32.dp))

    val topUpHint = stringResource(R.string.prepaid_top_up_hint)
    TextBodyMedium(
        text = topUpHint,
        maxLines = Int.MAX_VALUE,
    )
    Spacer(modifier = Modifier.height(16.dp))

    // Selection is compared with ==, so it follows OfferItem's equals, and two items that are
    // equal would both show as selected.
    offerItems.forEach { item ->
        val isSelected = selectedItem.value == item
        OfferItemView(
            offerItem = item,
            selected = isSelected,
            onClick = { selectedItem.value = item },
        )
        Spacer(modifier = Modifier.height(16.dp))
    }

    // Each early return ends the click without feedback, so onTopUpClick only ever receives a
    // non-null activity, product and offer. For example, an item whose subscriptionOfferDetails is
    // null can be selected but cannot start a purchase.
    androidx.compose.material3.Button(
        modifier = Modifier.fillMaxWidth(),
        onClick = {
            val activity = context?.getActivityOrNull() ?: return@Button
            val productDetails = selectedItem.value.productDetails ?: return@Button
            val offerDetails = selectedItem.value.subscriptionOfferDetails ?: return@Button
            onTopUpClick(activity, productDetails, offerDetails)
        },
        content = {
            TextBodyLarge(
                text = stringResource(R.string.prepaid_top_up_button),
            )
        },
    )
}

@Preview
@Composable
private fun SubscribedContentPreview() {
    AppTheme {
        // With an empty link and the default empty offers, this preview shows only the header, the
        // card and the gap below it.
        SubscribedContent(managementLink = "")
    }
}

@Preview
@Composable
private fun SubscribedContentPrepaidPreview() {
    AppTheme {
        // The expiry date stays null here, so only the pending top-up note appears below the card.
        SubscribedContent(
            managementLink = "",
            isPrepaid = true,
        )
    }
}
