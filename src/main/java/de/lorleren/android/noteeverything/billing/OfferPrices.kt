package de.lorleren.android.noteeverything.billing

import com.android.billingclient.api.ProductDetails

// The price of a subscription offer for analytics: that of its last pricing phase, the recurring
// base price after any trial or introductory phases.

fun ProductDetails.SubscriptionOfferDetails.currencyCode(): String =
    pricingPhases.pricingPhaseList.last().priceCurrencyCode

/** In currency units, e.g. 2.49 */
fun ProductDetails.SubscriptionOfferDetails.price(): Double =
    pricingPhases.pricingPhaseList.last().priceAmountMicros / 1_000_000.0
