/*
 * Keeps the app's pro subscription state in step with Google Play Billing. Construction starts a
 * background connection with retries. Purchase outcomes reach onPurchasesUpdated, and
 * queryPurchases re-reads owned purchases on demand. Both paths end in processPurchases, which
 * rebuilds the in-memory fields and the persisted "isprsu" flag and posts EventBus events.
 * Acknowledgements and queries go through executeWhenConnected, which reconnects first, and
 * querySubscriptionDetails asks a Firebase callable function about the stored token.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import de.lorleren.android.noteeverything.NoteEverythingApp
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * Registered below as the client's purchase listener, so outcomes of billing flows arrive in
 * onPurchasesUpdated.
 */
class BillingManager(app: NoteEverythingApp) : PurchasesUpdatedListener {
    /**
     * Product and offer from the last launchBillingFlow call, kept in memory only for the
     * analytics purchase event; processPurchases clears both after logging it.
     */
    private var pendingProductDetails: ProductDetails? = null
    private var pendingOffer: ProductDetails.SubscriptionOfferDetails? = null
    private val analytics = FirebaseAnalytics.getInstance(app)
    /**
     * Connecting and acknowledging run on the IO dispatcher; the SupervisorJob keeps one failed
     * coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Token of the last completed pro purchase seen by processPurchases. Upgrades in
     * launchBillingFlow need it, and querySubscriptionDetails sends it. Cleared when a
     * subscription query starts rebuilding state.
     */
    private var subscriptionToken: String? = null
    private val prefs = app.getSharedPreferences(
        PreferenceNames.getPreferencesName(app),
        Context.MODE_PRIVATE
    )

    /**
     * Set by processPurchases when a pending purchase contains a pro product; cleared at the start
     * of each successful subscription query.
     */
    var hasProPurchase: Boolean = false

    /**
     * handledErrorCodes holds response codes that processPurchases drops without logging; codes 0
     * and 1 have their own branches and never reach this set.
     */
    companion object {
        @JvmField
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

    /**
     * Declared before the init block so the client exists when the launched connection attempt
     * reads it, because Kotlin runs initializers and init blocks in source order. Pending one-time
     * purchases are enabled, so processPurchases must handle purchases not yet completed.
     */
    private val billingClient: BillingClient =
        BillingClient.newBuilder(app.applicationContext)
            .setListener(this)
            .enableAutoServiceReconnection()
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()

    // region needed metadata
    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    private val proFeatures = listOf(
        "pro_features"
    )

    /**
     * Play Store subscription page for the owned pro product, filled in by processPurchases; empty
     * after a subscription query that finds none.
     */
    var manageSubscriptionUrl: String = ""
        private set

    /**
     * Copied from the purchase JSON's autoRenewing field, where a missing field reads as false;
     * reset to true when a subscription query starts.
     */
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
        // Returns at once when already connected. Otherwise up to 5 attempts follow, each after a
        // 500 ms delay, so giving up takes at least 2.5 s. An attempt that sees state 1 only
        // waits; if all 5 do, false is returned with no connection call and no report.
        val state = billingClient.connectionState
        if (state == 2) {
            return true
        }
        repeat(5) { attempt ->
            delay(500)
            val currentState = billingClient.connectionState
            // while a connection is being established, only wait for the next attempt
            if (currentState != 1) {
                // Suspends until setup finishes; the isActive check keeps a repeated callback from
                // resuming the continuation a second time, which would throw.
                val billingResult = suspendCancellableCoroutine<BillingResult> { continuation ->
                    billingClient.startConnection(object : BillingClientStateListener {
                        override fun onBillingSetupFinished(result: BillingResult) {
                            if (continuation.isActive) continuation.resume(result)
                        }

                        // the next call reconnects
                        override fun onBillingServiceDisconnected() {
                            Log.e("NoteEverything", "BillingService disconnected")
                        }
                    })
                }
                if (billingResult.responseCode == 0) {
                    return true
                }
                Log.e("NoteEverything", "BillingService connection failed")
                // Only the last of the 5 attempts (index 4) reports a non-fatal, so an early
                // failure followed by success leaves no report.
                if (attempt == 4) {
                    CrashlyticsHelper.getInstance().logNonFatal(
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

    /**
     * Posts a PurchaseErrorEvent at most once per purchase token for the life of this instance;
     * later failures for the same token return early. A null message is replaced by fixed text.
     */
    fun reportPurchaseErrorOnce(exception: BillingException, purchase: Purchase) {
        if (reportedTokens.contains(purchase.purchaseToken))
            return
        reportedTokens.add(purchase.purchaseToken)
        EventBus.getDefault().post(PurchaseErrorEvent(exception.message ?: "unknown from firePurchaseProcessError"))
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // A null list becomes empty, and the empty product type makes processPurchases skip the
        // subscription reset, so an interactive update only adds to the current state.
        processPurchases(billingResult, purchases ?: emptyList(), "", true)
    }

    /**
     * Applies one billing result. isInteractive decides whether pending and completed events are
     * posted. Product type "subs" means the list is the full set of owned subscriptions, so state
     * is cleared first and then rebuilt from it.
     */
    private fun processPurchases(
        billingResult: BillingResult,
        purchases: List<Purchase>,
        productType: String,
        isInteractive: Boolean
    ) {
        if (billingResult.responseCode == 0) {
            // Result OK with purchases

            // reset subscription status if this is a subscription query
            if (productType == "subs") {
                // Read before clearing so a set flag triggers the event below. If the pro purchase
                // is still owned, the completed branch then reads the cleared flag, sets it again
                // and posts its own event.
                val isprsu = prefs.getBoolean("isprsu", false)
                prefs.edit().putBoolean("isprsu", false).apply()
                manageSubscriptionUrl = ""
                isAutoRenewing = true
                subscriptionToken = null
                hasProPurchase = false
                isPendingUpdate = false

                // notify when a subscription was active before
                if (isprsu)
                    EventBus.getDefault().postSticky(PremiumStateChangedEvent())
            }

            // process queried purchases
            for (purchase in purchases) {
                val purchaseState = purchase.purchaseState
                // Parsed for acknowledged, autoRenewing and pendingPurchaseUpdate; JSONObject
                // throws on text it cannot parse.
                val json = JSONObject(purchase.originalJson)

                // pending purchase
                if (purchaseState == 2) {
                    val products: List<String> = purchase.products
                    if (products.isNotEmpty()) {
                        for (productId in products) {
                            if (proFeatures.contains(productId)) {
                                hasProPurchase = true
                                break
                            }
                        }
                    }

                    // Background queries never post PendingPurchaseEvent; an interactive result
                    // posts it for every pending purchase, pro or not.
                    if (isInteractive)
                        (EventBus.getDefault().post(PendingPurchaseEvent()))

                } else if (purchase.purchaseState == 1) {
                    // completed purchase
                    val products: List<String> = purchase.products
                    for (productId in products) {
                        if (proFeatures.contains(productId)) {
                            // optBoolean defaults to true, so a purchase whose JSON lacks the
                            // field counts as acknowledged and is neither logged nor acknowledged.
                            if (!json.optBoolean("acknowledged", true)) {
                                // The analytics purchase event needs the product and offer cached
                                // by launchBillingFlow; when either is missing the event is
                                // skipped but the acknowledgement still runs.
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
                                        // Same item bundle shape as the begin_checkout event in
                                        // launchBillingFlow, logged as "purchase" with the offer
                                        // price as its value.
                                        analytics.logEvent("purchase", bundle1)

                                        pendingProductDetails = null
                                        pendingOffer = null
                                    }
                                }
                                // Launched without waiting, so the loop continues before
                                // acknowledgement finishes; a failed connection ends up in
                                // reportPurchaseErrorOnce.
                                scope.launch { acknowledgePurchase(purchase) }
                            }

                            // Read before setting so the event below fires only when the persisted
                            // flag changes from false to true.
                            val isprsu = prefs.getBoolean("isprsu", false)
                            prefs.edit().putBoolean("isprsu", true).apply()
                            isAutoRenewing = json.optBoolean("autoRenewing")
                            subscriptionToken = purchase.purchaseToken
                            isPendingUpdate = json.optJSONObject("pendingPurchaseUpdate") != null
                            manageSubscriptionUrl =
                                "https://play.google.com/store/account/subscriptions?sku=$productId&package=de.lorleren.android.noteeverything"

                            // send premium success event only when premium was previously not active
                            if (!isprsu)
                                EventBus.getDefault().postSticky(PremiumStateChangedEvent())
                        }
                    }
                    // Posted once per completed purchase in an interactive result, whether or not
                    // it held a pro product.
                    if (isInteractive)
                        EventBus.getDefault().postSticky(PurchaseCompletedEvent())
                }
            }

        } else if (billingResult.responseCode == 1) {
            // user canceled the billing flow
            analytics.logEvent("cancel_checkout", null)

        } else {
            // Handle any other error codes.
            if (!handledErrorCodes.contains(billingResult.responseCode)) {
                // Codes in handledErrorCodes end here silently; any other code is logged and
                // reported as a non-fatal.
                Log.e(
                    "NoteEverything",
                    "handlePurchaseResult: " + billingResult.responseCode + ", " + billingResult.debugMessage
                )

                CrashlyticsHelper.getInstance().logNonFatal(BillingException(billingResult, "Unexpected error in handlePurchaseResult"))
            }
        }
    }

    // endregion

    // region public functions
    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    fun launchBillingFlow(
        activity: Activity,
        productDetails: ProductDetails,
        offer: ProductDetails.SubscriptionOfferDetails,
        upgrade: Boolean
    ) {
        // begin_checkout is logged before the try block, so it is recorded even when the flow
        // below fails to launch.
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
        analytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle1)

        // cache it here for sending detailed event on purchase success
        pendingProductDetails = productDetails
        pendingOffer = offer

        // Every exception here, including those thrown for bad input, is reported as a non-fatal
        // and then rethrown to the caller.
        try {
            val productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            productParamsBuilder.setProductDetails(productDetails)

            // A one-time product takes its token from its own offer; for "subs" the passed offer's
            // token replaces it and must not be empty.
            productDetails.oneTimePurchaseOfferDetails?.let { oneTimeOffer ->
                oneTimeOffer.offerToken?.let { offerToken ->
                    productParamsBuilder.setOfferToken(offerToken)
                }
            }
            if (productDetails.productType == "subs") {
                if (TextUtils.isEmpty(offer.offerToken)) {
                    throw IllegalArgumentException("offerToken can not be empty")
                }
                productParamsBuilder.setOfferToken(offer.offerToken)
            }

            // An upgrade needs the token stored by processPurchases after a completed pro
            // purchase; without it the call throws before any flow starts.
            val oldToken =
                if (upgrade) {
                    subscriptionToken ?: run {
                        throw IllegalStateException("No subscription to replace")
                    }
                } else null

            if (oldToken != null) {
                val replacementParams = BillingFlowParams.ProductDetailsParams.SubscriptionProductReplacementParams.newBuilder()
                replacementParams.setOldProductId(productDetails.productId)
                replacementParams.setReplacementMode(4)
                productParamsBuilder.setSubscriptionProductReplacementParams(replacementParams.build())
            }

            val flowParamsBuilder = BillingFlowParams.newBuilder()
            flowParamsBuilder.setProductDetailsParamsList(listOf(productParamsBuilder.build()))

            if (oldToken != null) {
                if (TextUtils.isEmpty(oldToken)) {
                    throw IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.")
                }
                val updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                updateParams.setOldPurchaseToken(oldToken)
                flowParamsBuilder.setSubscriptionUpdateParams(updateParams.build())
            }

            val flowParams = flowParamsBuilder.build()
            val billingResult = billingClient.launchBillingFlow(
                activity,
                flowParams
            )

            // A non-zero launch code becomes a BillingException; the purchase outcome itself
            // arrives later through onPurchasesUpdated.
            if (billingResult.responseCode != 0) {
                throw BillingException(
                    billingResult,
                    "Failed to launch billing flow: " + billingResult.responseCode + ", " + billingResult.debugMessage
                )
            }
        } catch (e: Exception) {
            CrashlyticsHelper.getInstance().logNonFatal(e)
            throw e
        }
    }

    suspend fun queryPurchases(productType: String) {
        try {
            // Results reach processPurchases as a non-interactive update. Any exception is
            // reported and swallowed, so the caller cannot tell whether the query ran.
            executeWhenConnected("queryPurchases failed due to missing connection") {
                onQueryPurchases(
                    productType
                )
            }
        } catch (e: Exception) {
            CrashlyticsHelper.getInstance().logMessage("Tried to query purchases, giving up")
            CrashlyticsHelper.getInstance().logNonFatal(e)
        }
    }

    /**
     * Fetches expiry, base plan and prepaid state of the active subscription from a cloud function.
     */
    suspend fun querySubscriptionDetails(): SubscriptionDetails? {
        // Returns null when no token is stored or the result is not a map; a failing function call
        // throws from await to the caller.
        subscriptionToken?.also { token ->
            val functions = FirebaseFunctions.getInstance("us-central1")
            val data = mapOf(
                "packageName" to "de.lorleren.android.noteeverything",
                "purchaseToken" to token
            )
            val result: HttpsCallableResult = functions.getHttpsCallable("getSubscriptionStatus").call(data).await()

            val map = result.data as? Map<*, *>
            if (map != null) {
                // Each field is null when absent or of another type; the expiry number is read as
                // epoch milliseconds.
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
        // Each call tries connecting again. On failure a BillingException with code -1 and the
        // given message is reported and thrown, so block never runs.
        if (!connectWithRetry()) {
            val billingResult = BillingResult.newBuilder().setResponseCode(-1).setDebugMessage(errorMessage).build()
            val exception = BillingException(billingResult, errorMessage)
            CrashlyticsHelper.getInstance().logNonFatal(exception)
            throw exception
        }
        return block()
    }

    private suspend fun acknowledgePurchase(purchase: Purchase) {
        try {
            // Only the BillingException from a failed connection is caught; it is reported once
            // per purchase token through reportPurchaseErrorOnce.
            executeWhenConnected("createAcknowledgePurchaseTask failed due to missing connection") {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build())
            }
        } catch (e: BillingException) {
            reportPurchaseErrorOnce(e, purchase)
        }
    }

    private suspend fun onQueryPurchases(productType: String) {
        // The product type is passed on, so a "subs" query resets subscription state before the
        // result is applied.
        val queryResult = billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build())

        processPurchases(
            queryResult.billingResult,
            queryResult.purchasesList,
            productType,
            false
        )
    }

    // endregion

}
