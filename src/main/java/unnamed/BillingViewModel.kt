/*
 * Backs the billing and offer screens: it asks the shared BillingManager for product details and
 * subscription status, and turns the offers of the pro_features product into OfferDetails for
 * display. Offers are sorted by their tags (monthly, yearly, special-offer, prepaid). Special
 * offers and prepaid descriptions depend on remote-config entries and their validity window.
 * Purchase failures and forwarded billing states both land in one state flow, exposed through
 * offerState, so the latest writer wins.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.remoteconfig.OfferConfig
import de.lorleren.android.noteeverything.remoteconfig.getLocalizedString
import de.lorleren.android.noteeverything.remoteconfig.getOfferConfigs
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class BillingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * One shared BillingManager instance, so connection and billing state are not owned by this
     * view model.
     */
    private val billingClient: BillingManager = BillingManager.instance
    /**
     * Starts as Idle and is written both by launchPurchaseFlow on failure and by the collector
     * started in observeBillingState.
     */
    private val offerStateFlow = MutableStateFlow<OfferState>(OfferState.Idle)

    val offerState = OfferStateHolder(offerStateFlow)

    /** Maps billing failures to a user-readable message. */
    fun describeError(exception: Exception): String {
        val resources = getApplication<Application>().resources
        if (exception is BillingException) {
            // Only these response codes get a localized message; any other code, or any
            // non-billing exception, falls through to the generic text below.
            when (exception.billingResult.responseCode) {
                -2 -> return resources.getString(R.string.billing_error_feature_not_supported)
                -1 -> return resources.getString(R.string.billing_error_service_disconnected)
                2 -> return resources.getString(R.string.billing_error_service_unavailable)
                3 -> return resources.getString(R.string.billing_error_unavailable)
                5 -> return resources.getString(R.string.billing_error_developer)
                12 -> return resources.getString(R.string.billing_error_network)
            }
        }
        // For example, an exception with a null message yields "Unknown error (" followed by its
        // toString() and ")".
        return "${exception.message ?: "Unknown error"} ($exception)"
    }

    suspend fun querySubscriptionStatus(): SubscriptionStatus? {
        return try {
            billingClient.querySubscriptionDetails()
        } catch (e: Exception) {
            Log.e(TAG, "querySubscriptionStatus failed", e)
            AppLogger.e(e)
            null
        }
    }

    suspend fun queryProductOffers(): List<OfferDetails> {
        return try {
            // The fetched product list is searched for pro_features; if it is absent, or any
            // exception occurs, the result is an empty list.
            val products = billingClient.queryPurchases("updateProductDetails due to missing connection") {
                billingClient.queryProductDetails()
            }
            products.find { it.productId == PRODUCT_PRO_FEATURES }?.let(::prepaidOffers) ?: emptyList()
        } catch (exception: Exception) {
            emptyList()
        }
    }

    suspend fun queryUpgradeOffers(): List<OfferDetails> {
        // Upgrade offers need a known subscription, so a failed status query or a null productId
        // yields no offers.
        val status = querySubscriptionStatus() ?: return emptyList()
        val currentEntitlement = status.productId ?: return emptyList()
        return try {
            val products = billingClient.queryPurchases("updateProductDetails due to missing connection") {
                billingClient.queryProductDetails()
            }
            val proDetails = products.find { it.productId == PRODUCT_PRO_FEATURES } ?: return emptyList()
            val offers = proDetails.offers
            if (offers.isNullOrEmpty()) return emptyList()

            // The subscription's productId is matched against offer base plan ids; only a plan
            // tagged monthly counts as upgradable.
            val isCurrentlyMonthly = offers.any { it.basePlanId == currentEntitlement && OFFER_SUBSCRIPTION_MONTHLY in it.offerTags }
            if (!isCurrentlyMonthly) return emptyList()

            // Offers with a null offerId are the plain yearly base plans; those are the only
            // upgrade targets offered.
            offers.filter { it.offerId == null && OFFER_SUBSCRIPTION_YEARLY in it.offerTags }
                .map { offer ->
                    buildOfferDetails(
                        offer,
                        proDetails,
                        getApplication<Application>().getString(R.string.offer_yearly_subscription_title),
                        getApplication<Application>().getString(R.string.offer_yearly_subscription_subtitle),
                        description = null,
                        isPrepaid = false
                    )
                }
        } catch (exception: Exception) {
            Log.e(TAG, "queryUpgradeOffers failed", exception)
            emptyList()
        }
    }

    fun launchPurchaseFlow(activity: Activity, product: ProductInfo, offerDetails: SubscriptionOffer, isFromUpgrade: Boolean) {
        try {
            billingClient.launchBillingFlow(activity, product, offerDetails, isFromUpgrade)
        } catch (exception: Exception) {
            // The error reaches observers through offerState, but a later state from the billing
            // collector replaces it.
            offerStateFlow.value = OfferError(describeError(exception), exception.toString())
        }
    }

    /** Forwards billing state changes to [offerState] for the lifetime of this view model. */
    fun observeBillingState() {
        // Each call starts another collector, which runs until viewModelScope is cancelled when
        // the view model is cleared.
        viewModelScope.launch {
            billingClient.billingState.collect { state -> offerStateFlow.value = state }
        }
    }

    /**
     * Builds the offers shown for the pro features: regular monthly and yearly plans, special
     * offers that are currently valid, and the prepaid plans.
     */
    fun filterOffers(offers: List<ProductInfo>): List<OfferDetails> {
        val proDetails = offers.filter { it.productId == PRODUCT_PRO_FEATURES }.firstOrNull() ?: return emptyList()
        val products = proDetails.offers ?: emptyList()
        val subscriptionMonthlyOffers = products.filter { OFFER_SUBSCRIPTION_MONTHLY in it.offerTags }
        val subscriptionYearlyOffers = products.filter { OFFER_SUBSCRIPTION_YEARLY in it.offerTags }
        val specialMonthlyOffers = subscriptionMonthlyOffers.filter { OFFER_SPECIAL in it.offerTags }
        val specialYearlyOffers = subscriptionYearlyOffers.filter { OFFER_SPECIAL in it.offerTags }
        // List minus removes every element equal to one in the special list, so each offer ends up
        // in exactly one of the regular or special groups.
        val regularMonthlyOffers = subscriptionMonthlyOffers - specialMonthlyOffers
        val regularYearlyOffers = subscriptionYearlyOffers - specialYearlyOffers

        val remoteConfig = RemoteConfigHolder.get()
        val offerConfigs = remoteConfig.getOfferConfigs()
        // The filter, map and filterNotNull chain applies only to specialMonthlyOffers, because
        // member calls bind tighter than plus. A special offer is kept only if remote config has
        // an entry under its offerId that is valid right now.
        var offerMonthlyFilteredOffers = regularMonthlyOffers + specialMonthlyOffers
            .filter { OFFER_SPECIAL in it.offerTags }
            .map { offer -> offerConfigs[offer.offerId]?.takeIf(::isOfferValid)?.let { offer } }
            .filterNotNull()
        val yearlyCandidates = regularYearlyOffers + specialYearlyOffers
            .filter { OFFER_SPECIAL in it.offerTags }
            .map { offer -> offerConfigs[offer.offerId]?.takeIf(::isOfferValid)?.let { offer } }
            .filterNotNull()

        // With several candidates, base plans (without an offer id) are dropped
        if (offerMonthlyFilteredOffers.size > 1) {
            // For example, a monthly base plan plus one valid special offer leaves only the
            // special offer, while a lone base plan is kept.
            offerMonthlyFilteredOffers = offerMonthlyFilteredOffers.filter { it.offerId != null }
        }
        val offerYearlyFilteredOffers = if (yearlyCandidates.size > 1) {
            yearlyCandidates.filter { it.offerId != null }
        } else {
            yearlyCandidates
        }

        val context = getApplication<Application>()
        val monthlyDetails = offerMonthlyFilteredOffers.map { offer ->
            val title = context.getString(R.string.offer_monthly_subscription_title)
            val subtitle = context.getString(R.string.offer_monthly_subscription_subtitle)
            // A missing config entry leaves the description null, and the offer is still shown.
            val description = offerConfigs[offer.offerId]?.description?.getLocalizedString()
            buildOfferDetails(offer, proDetails, title, subtitle, description, isPrepaid = false)
        }
        val yearlyDetails = offerYearlyFilteredOffers.map { offer ->
            val title = context.getString(R.string.offer_yearly_subscription_title)
            val subtitle = context.getString(R.string.offer_yearly_subscription_subtitle)
            val description = offerConfigs[offer.offerId]?.description?.getLocalizedString()
            buildOfferDetails(offer, proDetails, title, subtitle, description, isPrepaid = false)
        }

        // Result order is monthly, then yearly, then prepaid.
        return monthlyDetails + yearlyDetails + prepaidOffers(proDetails)
    }

    private fun isOfferValid(offerConfig: OfferConfig): Boolean {
        val now = Date()
        // A missing bound counts as open. Both checks are strict, so an offer whose validFrom
        // equals now is not yet valid.
        return (offerConfig.validFrom?.before(now) ?: true) && (offerConfig.validTo?.after(now) ?: true)
    }

    private fun prepaidOffers(proDetails: ProductInfo): List<OfferDetails> {
        val offers = proDetails.offers ?: emptyList()
        val offerConfigs = RemoteConfigHolder.get().getOfferConfigs()

        return offers
            .filter { OFFER_PREPAID in it.offerTags && OFFER_SPECIAL !in it.offerTags }
            .map { offer ->
                val title = getApplication<Application>().getString(R.string.offer_prepaid_title)
                val subtitle = getApplication<Application>().getString(R.string.offer_prepaid_subtitle)
                // Unlike subscription offers, prepaid config is looked up by basePlanId. An
                // expired or missing entry only removes the description, not the offer.
                val description = offerConfigs[offer.basePlanId]
                    ?.takeIf(::isOfferValid)
                    ?.description
                    ?.getLocalizedString()
                buildOfferDetails(offer, proDetails, title, subtitle, description, isPrepaid = true)
            }
    }

    private fun buildOfferDetails(
        offer: SubscriptionOffer,
        proDetails: ProductInfo,
        title: String,
        subtitle: String,
        description: String?,
        isPrepaid: Boolean
    ): OfferDetails {
        // Each pricing phase is copied into a PricingPhaseDetails in the same order.
        val pricingPhases = offer.pricingPhases.pricingPhaseList.map { phase ->
            PricingPhaseDetails(
                phase.priceAmountMicros,
                phase.formattedPrice,
                phase.recurrenceMode,
                phase.billingCycleCount,
                phase.billingPeriod,
                phase.priceCurrencyCode
            )
        }
        // The original offer and its offerToken are carried along, so the chosen entry can later
        // be passed to launchPurchaseFlow.
        return OfferDetails(
            title,
            subtitle,
            description,
            offer.offerToken,
            pricingPhases,
            proDetails,
            offer,
            isPrepaid
        )
    }

    companion object {
        private const val TAG = "NoteEverything"
        private const val PRODUCT_PRO_FEATURES = "pro_features"
        private const val OFFER_SUBSCRIPTION_MONTHLY = "monthly"
        private const val OFFER_SUBSCRIPTION_YEARLY = "yearly"
        private const val OFFER_SPECIAL = "special-offer"
        private const val OFFER_PREPAID = "prepaid"
    }

}
