package unnamed

import com.android.billingclient.api.ProductDetails

/**
 * The price of a subscription offer for analytics: that of its last pricing phase, the recurring
 * base price after any trial or introductory phases.
 */
object OfferPrices {
    @JvmStatic
    fun currencyCode(offer: ProductDetails.SubscriptionOfferDetails): String =
        offer.pricingPhases.pricingPhaseList.last().priceCurrencyCode

    /** In currency units, e.g. 2.49 */
    @JvmStatic
    fun amount(offer: ProductDetails.SubscriptionOfferDetails): Double =
        offer.pricingPhases.pricingPhaseList.last().priceAmountMicros / 1_000_000.0
}
