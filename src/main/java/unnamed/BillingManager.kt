package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import de.lorleren.android.noteeverything.NoteEverythingApp
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await

class BillingManager(app: NoteEverythingApp) : PurchaseUpdateListener {
    private var pendingProductDetails: StoreProduct? = null
    private var pendingOffer: StoreOffer? = null
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var subscriptionToken: String? = null
    private val prefs = app.getSharedPreferences(
        PreferenceNames.defaultName(app),
        Context.MODE_PRIVATE
    )

    var hasProPurchase: Boolean = false

    companion object {
        var instance: BillingManager? = null

        // Response codes that are not reported as unexpected errors
        val handledErrorCodes = setOf(
            12,
            -3,
            2,
            -1,
            3,
            6,
            7,
            8
        )
    }

    private val billingClient: StoreBillingClient =
        StoreBillingClientBuilder(app.applicationContext).let { builder ->
            builder.listener = this
            builder.enabled = true
            builder.pendingPurchasesOptions = PendingPurchasesOptions(true)
            builder.build()
        }

    // region needed metadata
    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    private val proFeatures = listOf(
        "pro_features"
    )

    var manageSubscriptionUrl: String = ""
        private set

    var isAutoRenewing: Boolean = true
        private set

    /** Whether the active subscription has a pending update */
    private var isPendingUpdate: Boolean = false

    // endregion

    // region init
    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    init {
        scope.launch { connectWithRetry() }
    }

    // connection state 2 is connected, 1 is still connecting
    private suspend fun connectWithRetry(): Boolean {
        val state = synchronized(billingClient.lock) {
            billingClient.connectionState
        }
        if (state == 2) {
            return true
        }
        repeat(5) { attempt ->
            delay(500)
            val currentState = synchronized(billingClient.lock) {
                billingClient.connectionState
            }
            // while a connection is being established, only wait for the next attempt
            if (currentState != 1) {
                val billingResult = suspendCancellableCoroutine<StoreBillingResult> { continuation ->
                    billingClient.connect(ConnectionCallback(continuation, this, 8.toByte()))
                }
                if (billingResult.responseCode == 0) {
                    return true
                }
                Log.e("NoteEverything", "BillingService connection failed")
                if (attempt == 4) {
                    CrashReporter.e(
                        BillingException(
                            billingResult,
                            "Failed to connect to billing service, max retries reached, giving up"
                        )
                    )
                }
            }
        }
        return false
    }

    // endregion

    // region purchase process for activity result
    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    // purchase tokens whose processing error was already reported
    private val reportedTokens: ArrayList<String> = ArrayList()

    fun reportPurchaseErrorOnce(exception: BillingException, purchase: StorePurchase) {
        if (reportedTokens.contains(purchase.token()))
            return
        reportedTokens.add(purchase.token())
        EventHub.instance().publish(PurchaseErrorEvent(exception.message ?: "unknown from firePurchaseProcessError"))
    }

    override fun onPurchasesResult(billingResult: StoreBillingResult, purchases: MutableList<StorePurchase>?) {
        processPurchases(billingResult, purchases ?: emptyList(), "", true)
    }

    private fun processPurchases(
        billingResult: StoreBillingResult,
        purchases: List<StorePurchase>,
        productType: String,
        isInteractive: Boolean
    ) {
        if (billingResult.responseCode == 0) {
            // Result OK with purchases

            // reset subscription status if this is a subscription query
            if (productType == "subs") {
                val isprsu = prefs.getBoolean("isprsu", false)
                prefs.edit().putBoolean("isprsu", false).apply()
                manageSubscriptionUrl = ""
                isAutoRenewing = true
                subscriptionToken = null
                hasProPurchase = false
                isPendingUpdate = false

                // notify when a subscription was active before
                if (isprsu)
                    EventHub.instance().publishSticky(PremiumStateChangedEvent())
            }

            // process queried purchases
            for (purchase in purchases) {
                val purchaseState = purchase.state()
                val json = purchase.json

                // pending purchase
                if (purchaseState == 2) {
                    val products: List<String> = purchase.products()
                    if (products.isNotEmpty()) {
                        for (productId in products) {
                            if (proFeatures.contains(productId)) {
                                hasProPurchase = true
                                break
                            }
                        }
                    }

                    if (isInteractive)
                        (EventHub.instance().publish(PurchasePendingEvent()))

                } else if (purchase.state() == 1) {
                    // completed purchase
                    val products: List<String> = purchase.products()
                    for (productId in products) {
                        if (proFeatures.contains(productId)) {
                            if (!json.optBoolean("acknowledged", true)) {
                                val details = pendingProductDetails
                                if (details != null) {
                                    val offer = pendingOffer
                                    if (offer != null) {
                                        val currency = OfferPrices.currencyCode(offer)
                                        val price = OfferPrices.amount(offer)
                                        val bundle = Bundle().apply {
                                            putString(
                                                FirebaseAnalytics.Param.ITEM_ID,
                                                details.productId
                                            )
                                            putString(
                                                FirebaseAnalytics.Param.ITEM_NAME,
                                                details.title
                                            )
                                            putString(
                                                FirebaseAnalytics.Param.ITEM_VARIANT,
                                                offer.basePlanId
                                            )
                                            putLong(
                                                FirebaseAnalytics.Param.QUANTITY,
                                                1
                                            )
                                            putString(
                                                FirebaseAnalytics.Param.CURRENCY,
                                                currency
                                            )
                                            putDouble(
                                                FirebaseAnalytics.Param.PRICE,
                                                price
                                            )
                                        }

                                        val bundle1 = Bundle().apply {
                                            putParcelableArray(
                                                FirebaseAnalytics.Param.ITEMS,
                                                arrayOf<Parcelable>(bundle)
                                            )
                                            putString(
                                                FirebaseAnalytics.Param.CURRENCY,
                                                currency
                                            )
                                            putDouble(
                                                FirebaseAnalytics.Param.VALUE,
                                                price
                                            )
                                        }
                                        Analytics.eventLogger.log(bundle1, "purchase")

                                        pendingProductDetails = null
                                        pendingOffer = null
                                    }
                                }
                                scope.launch { acknowledgePurchase(purchase) }
                            }

                            val isprsu = prefs.getBoolean("isprsu", false)
                            prefs.edit().putBoolean("isprsu", true).apply()
                            isAutoRenewing = json.optBoolean("autoRenewing")
                            subscriptionToken = purchase.token()
                            isPendingUpdate = json.optJSONObject("pendingPurchaseUpdate") != null
                            manageSubscriptionUrl =
                                "https://play.google.com/store/account/subscriptions?sku=$productId&package=com.example.notes"

                            // send premium success event only when premium was previously not active
                            if (!isprsu)
                                EventHub.instance().publishSticky(PremiumStateChangedEvent())
                        }
                    }
                    if (isInteractive)
                        EventHub.instance().publishSticky(PurchaseCompletedEvent())
                }
            }

        } else if (billingResult.responseCode == 1) {
            // user canceled the billing flow
            Analytics.eventLogger.log(null, "cancel_checkout")

        } else {
            // Handle any other error codes.
            if (!handledErrorCodes.contains(billingResult.responseCode)) {
                Log.e(
                    "NoteEverything",
                    "handlePurchaseResult: " + billingResult.responseCode + ", " + billingResult.debugMessage
                )

                CrashReporter.e(BillingException(billingResult, "Unexpected error in handlePurchaseResult"))
            }
        }
    }

    // endregion

    // region public functions
    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    fun launchBillingFlow(
        activity: Activity,
        productDetails: StoreProduct,
        offer: StoreOffer,
        upgrade: Boolean
    ) {
        val currency = OfferPrices.currencyCode(offer)
        val price = OfferPrices.amount(offer)
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, productDetails.productId)
            putString(FirebaseAnalytics.Param.ITEM_NAME, productDetails.title)
            putString(FirebaseAnalytics.Param.ITEM_VARIANT, offer.basePlanId)
            putLong(FirebaseAnalytics.Param.QUANTITY, 1)
            putString(FirebaseAnalytics.Param.CURRENCY, currency)
            putDouble(FirebaseAnalytics.Param.PRICE, price)
        }
        val bundle1 = Bundle().apply {
            putParcelableArray(FirebaseAnalytics.Param.ITEMS, arrayOf<Parcelable>(bundle))
            putString(FirebaseAnalytics.Param.CURRENCY, currency)
            putDouble(FirebaseAnalytics.Param.VALUE, price)
        }
        Analytics.eventLogger.log(bundle1, FirebaseAnalytics.Event.BEGIN_CHECKOUT)

        // cache it here for sending detailed event on purchase success
        pendingProductDetails = productDetails
        pendingOffer = offer

        try {
            val productParamsBuilder = ProductParamsBuilder(10.toByte(), false)
            productParamsBuilder.product = productDetails

            productDetails.oneTimeOffer()?.let { oneTimeOffer ->
                oneTimeOffer.offerToken?.let { offerToken ->
                    productParamsBuilder.offerToken = offerToken
                }
            }
            if (productDetails.productType == "subs") {
                if (TextUtils.isEmpty(offer.offerToken)) {
                    throw IllegalArgumentException("offerToken can not be empty")
                }
                productParamsBuilder.offerToken = offer.offerToken
            }

            val oldToken =
                if (upgrade) {
                    subscriptionToken ?: run {
                        throw IllegalStateException("No subscription to replace")
                    }
                } else null

            if (oldToken != null) {
                val replacementParams = ReplacementParams()
                replacementParams.oldProductId = productDetails.productId
                replacementParams.replacementMode = 4
                productParamsBuilder.replacementParams = replacementParams
            }

            val flowParamsBuilder = FlowParamsBuilder(7.toByte())
            val defaultUpdateParams = UpdateParamsBuilder()
            defaultUpdateParams.initialized = true
            flowParamsBuilder.updateParamsBuilder = defaultUpdateParams
            if (productParamsBuilder.product == null) {
                throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams.")
            }
            flowParamsBuilder.productParamsList = ArrayList(listOf(ProductParams(productParamsBuilder)))

            if (oldToken != null) {
                if (TextUtils.isEmpty(oldToken)) {
                    throw IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.")
                }
                val oldPurchaseParams = OldPurchaseParams()
                oldPurchaseParams.purchaseToken = oldToken
                val updateParams = UpdateParamsBuilder()
                updateParams.oldPurchaseToken = oldPurchaseParams.purchaseToken
                flowParamsBuilder.updateParamsBuilder = updateParams
            }

            val flowParams = flowParamsBuilder.build()
            val billingResult = billingClient.launchPurchaseFlow(
                activity,
                flowParams
            )

            if (billingResult.responseCode != 0) {
                throw BillingException(
                    billingResult,
                    "Failed to launch billing flow: " + billingResult.responseCode + ", " + billingResult.debugMessage
                )
            }
        } catch (e: Exception) {
            CrashReporter.e(e)
            throw e
        }
    }

    suspend fun queryPurchases(productType: String) {
        try {
            executeWhenConnected("queryPurchases failed due to missing connection") {
                onQueryPurchases(
                    productType
                )
            }
        } catch (e: Exception) {
            CrashReporter.d("Tried to query purchases, giving up")
            CrashReporter.e(e)
        }
    }

    /**
     * Fetches expiry, base plan and prepaid state of the active subscription from a cloud function.
     */
    suspend fun querySubscriptionDetails(): SubscriptionDetails? {
        subscriptionToken?.also { token ->
            val registry = CloudApp.defaultInstance().component(FunctionsRegistry::class.java)
            SharedDefaults.checkPresent(registry, "Functions component does not exist.")
            val functions = synchronized(registry) {
                var regionInstance = registry.instances["us-central1"]
                if (regionInstance == null) {
                    regionInstance = registry.factory.create()
                    registry.instances["us-central1"] = regionInstance
                }
                regionInstance
            }
            val options = CallOptions()
            val data = mapOf(
                "packageName" to "com.example.notes",
                "purchaseToken" to token
            )
            val executor = functions.executor
            val task = CloudFunctions.providerReady.task
                .continueWithTask(executor, ProviderContinuation(functions, options))
                .continueWithTask(executor, CallContinuation(functions, data, options))
            val result: CallResult = task.await()

            val map = result.data as? Map<*, *>
            if (map != null) {
                return SubscriptionDetails(
                    expiry = (map["expiryTimeMillis"] as? Number)?.let { Date(it.toLong()) },
                    basePlanId = map["basePlanId"] as? String,
                    prepaid = map["isPrepaid"] as? Boolean
                )
            }
        }
        return null
    }

    // endregion

    // region private functions
    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    private suspend fun <T> executeWhenConnected(errorMessage: String, block: suspend () -> T): T {
        if (!connectWithRetry()) {
            val resultBuilder = StoreBillingResult.newBuilder()
            resultBuilder.responseCode = -1
            resultBuilder.debugMessage = errorMessage
            val billingResult = resultBuilder.build()
            val exception = BillingException(billingResult, errorMessage)
            CrashReporter.e(exception)
            throw exception
        }
        return block()
    }

    private suspend fun acknowledgePurchase(purchase: StorePurchase) {
        try {
            executeWhenConnected("createAcknowledgePurchaseTask failed due to missing connection") {
                billingClient.acknowledge(purchase.token())
            }
        } catch (e: BillingException) {
            reportPurchaseErrorOnce(e, purchase)
        }
    }

    private suspend fun onQueryPurchases(productType: String) {
        val queryResult = billingClient.queryPurchases(productType)

        processPurchases(
            queryResult.billingResult,
            queryResult.purchases,
            productType,
            false
        )
    }

    // endregion

}
