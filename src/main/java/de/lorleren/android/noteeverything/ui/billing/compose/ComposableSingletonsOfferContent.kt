/*
 * Renders OfferContent with two fixed sample offers in German. The monthly offer has one pricing
 * phase. The yearly offer carries an extra tagline and three phases in list order, starting with a
 * free one. The purchase callback ignores its arguments and does nothing.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$OfferContentKt` {
    private val offerContentLambda: @Composable (() -> Unit) = {
        val mockOffers = listOf(
            OfferItem("Monatlich", "Monatliche Abrechnung", null, "offerToken1",
                pricingPhases = listOf(
                    PricingPhaseItem(10L, "P1M", 1, null, "1,99 €", "EUR")
                ),
                null,
            ),
            OfferItem("Jährlich", "Jährliche Abrechnung", "Einmaliges Angebot!", "offerToken2",
                pricingPhases = listOf(
                    PricingPhaseItem(0L, "P1M", 2, 1, "Kostenlos", "EUR"), // Einführungsangebot
                    PricingPhaseItem(10L, "P1M", 2, 3, "4,99 €", "EUR"),
                    PricingPhaseItem(10L, "P1Y", 1, null, "9,99 €", "EUR")
                ),
                null,
            )
        )
        OfferContent(
            combinedItems = mockOffers,
            onPurchase = { _, _, _ -> },
            true,
        )
    }

    internal val `lambda$-83590617` = offerContentLambda
}
