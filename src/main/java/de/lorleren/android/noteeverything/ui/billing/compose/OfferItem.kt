package de.lorleren.android.noteeverything.ui.billing.compose

import com.android.billingclient.api.ProductDetails

/**
 * Both detail fields are nullable, so an offer can exist without Play Billing objects.
 */
data class OfferItem(
    val periodTitle: String,
    val renewalPeriod: String,
    val description: String?,
    val offerToken: String,
    val pricingPhases: List<PricingPhaseItem>,
    val productDetails: ProductDetails?,
    val subscriptionOfferDetails: ProductDetails.SubscriptionOfferDetails? = null,
    val isPrepaid: Boolean = false
)
