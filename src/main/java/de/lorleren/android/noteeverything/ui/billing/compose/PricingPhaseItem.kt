/*
 * Plain data for one pricing phase, which PricePhase turns into a price and a unit label.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

data class PricingPhaseItem(
    val priceAmountMicros: Long,
    val billingPeriod: String,
    val recurrenceMode: Int,
    val billingCycleCount: Int?,
    val formattedPrice: String,
    val currencyCode: String
)
