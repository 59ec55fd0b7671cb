/*
 * Wraps the Play Billing client as a process-wide singleton that connects, queries subscription
 * products and purchases, launches purchase flows, acknowledges bought subscriptions and mirrors
 * the subscription state into shared preferences and in-memory flags. Results from background
 * purchase queries and from the client's update listener both go through handlePurchaseResult. For
 * subscription queries it first clears the stored state, then re-applies it per purchase via
 * processPurchase, acknowledgePurchase and redeemSubscription. Network-bound work runs on an IO
 * coroutine scope, and queries and the acknowledgement retry loop run through runConnected, which
 * retries the connection first. Other components learn of changes through EventBus events, and
 * init must be called before instance is read.
 */
package de.lorleren.android.noteeverything.billing

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.preference.PreferenceManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.google.firebase.functions.FirebaseFunctions

import de.lorleren.android.noteeverything.util.AnalyticsHelper
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.L

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await

import org.greenrobot.eventbus.EventBus

class BillingService private constructor(context: Context) : PurchasesUpdatedListener {
    /**
     * Parent job of backgroundScope, so every coroutine launched by this service is a child of one
     * job.
     */
    private val serviceJob: CompletableJob = Job()
    private val backgroundScope = CoroutineScope(Dispatchers.IO + serviceJob)
    /**
     * Holds the persisted subscription flag under "isprsu" and the last purchase-check timestamp
     * under "lsc".
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Assigned once in the init block; its listener is this instance, so results of launched
     * billing flows arrive in onPurchasesUpdated.
     */
    internal val billingClient: BillingClient

    /**
     * Empty until redeemSubscription sets it for an owned SKU; resetSubscription clears it back to
     * an empty string.
     */
    var subscriptionManagementLink: String
        private set

    /**
     * Purchase tokens that already produced an error event, so each failing purchase is reported
     * to the user at most once.
     */
    private val erroredPurchaseTokens: MutableList<String>

    /**
     * True when the redeemed purchase is not auto-renewing.
     */
    var isPrepaidSubscription: Boolean = false
        private set

    var hasPendingPurchase: Boolean = false
        private set

    var hasPendingTopUp: Boolean = false
        private set

    /**
     * Reads the persisted flag, so the answer survives restarts until the next successful
     * subscription query resets it.
     */
    fun hasSubscription(): Boolean = prefs.getBoolean("isprsu", false)

    /**
     * Remembered by purchaseProduct so acknowledgePurchase can log the completed purchase with the
     * product and offer the user picked; cleared after that single log.
     */
    private var lastBillingFlowProductDetails: ProductDetails? = null

    private var lastBillingFlowSubscriptionOfferDetails: ProductDetails.SubscriptionOfferDetails? = null

    /**
     * Token of the last redeemed subscription, needed by querySubscriptionExpiryTime; null after a
     * reset or before any purchase is redeemed.
     */
    private var subscriptionPurchaseToken: String? = null

    /**
     * Returns true immediately when connected; otherwise makes up to MAX_RETRIES attempts, each
     * preceded by a RETRY_DELAY pause. With 5 tries and 500 ms, that is about 2.5 s of waiting
     * plus the setup time of each attempt. A try in which the client is still CONNECTING only
     * counts, without starting another connection.
     */
    private suspend fun ensureConnected(): Boolean {
        if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) {
            return true
        }

        var tries = 0
        while (tries < MAX_RETRIES) {
            delay(RETRY_DELAY)
            // Only start a new connection if none is currently being established
            if (billingClient.connectionState != BillingClient.ConnectionState.CONNECTING) {
                val res = suspendCancellableCoroutine<BillingResult> { continuation ->
                    billingClient.startConnection(object : BillingClientStateListener {
                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            // The listener can fire after the coroutine was cancelled or already
                            // resumed; a second resume throws IllegalStateException, which is
                            // logged instead of crashing the callback.
                            if (continuation.isActive) {
                                try {
                                    continuation.resume(billingResult)
                                } catch (e: IllegalStateException) {
                                    CrashlyticsHelper.getInstance().logNonFatal(e)
                                }
                            }
                        }

                        override fun onBillingServiceDisconnected() {
                            L.e("BillingService disconnected")
                            // Starts a fresh background connection loop so later calls find the
                            // client connected.
                            reConnect()
                        }
                    })
                }

                if (res.responseCode == BillingClient.BillingResponseCode.OK) {
                    L.d("BillingService connected")
                    return true
                }

                L.e("BillingService connection failed")
                // Only the last failed attempt is reported, so transient failures on earlier tries
                // do not flood crash logs.
                if (tries == MAX_RETRIES - 1) {
                    val e = BillingException(res, "Failed to connect to billing service, max retries reached, giving up")
                    CrashlyticsHelper.getInstance().logNonFatal(e)
                }
            }
            tries++
        }

        return false
    }

    /**
     * Runs the block only after a connection is established; if ensureConnected gives up, it logs
     * and throws a BillingException carrying debugMsg, so callers must catch it.
     */
    private suspend fun <T> runConnected(debugMsg: String, onConnected: suspend () -> T): T {
        if (!ensureConnected()) {
            val e = BillingException(BillingException.BillingResultDisconnected(debugMsg), debugMsg)
            CrashlyticsHelper.getInstance().logNonFatal(e)
            throw e
        }
        return onConnected()
    }

    /**
     * Fire-and-forget variant of ensureConnected; its boolean result is ignored.
     */
    internal fun reConnect() {
        backgroundScope.launch {
            ensureConnected()
        }
    }

    /**
     * Builds one SUBS product entry per configured SKU, currently just one for "pro_features", and
     * returns the client's details. A null list on success becomes empty; a non-OK response is
     * logged and thrown.
     */
    suspend fun queryProductDetails(): List<ProductDetails> {
        return runConnected("updateProductDetails due to missing connection") {
            val totalSubs = SUBSCRIPTION_SKUS.size
            val productList: MutableList<QueryProductDetailsParams.Product> = ArrayList(totalSubs + totalSubs)

            for (productId in SUBSCRIPTION_SKUS) {
                productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                )
            }

            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

            val productDetailsResult = billingClient.queryProductDetails(queryProductDetailsParams)
            if (productDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                productDetailsResult.productDetailsList.orEmpty()
            } else {
                val e = BillingException(productDetailsResult.billingResult, "Failed to queryProductDetails")
                CrashlyticsHelper.getInstance().logNonFatal(e)
                throw e
            }
        }
    }

    /**
     * Stores the chosen product and offer for later analytics, then opens the Play purchase
     * screen. The outcome does not come back here but arrives asynchronously in
     * onPurchasesUpdated. Any exception, including a non-OK launch result, is logged and rethrown
     * to the caller.
     */
    fun purchaseProduct(activity: Activity, productDetails: ProductDetails, subscriptionOfferDetails: ProductDetails.SubscriptionOfferDetails) {
        AnalyticsHelper.getInstance().logBeginPurchase(productDetails.productId, productDetails.name, subscriptionOfferDetails.basePlanId, subscriptionOfferDetails.currencyCode(), subscriptionOfferDetails.price())
        lastBillingFlowProductDetails = productDetails
        lastBillingFlowSubscriptionOfferDetails = subscriptionOfferDetails
        try {
            val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
            // Only subscription products carry an offer token; other product types are launched
            // without one.
            if (productDetails.productType == BillingClient.ProductType.SUBS) {
                productDetailsParamsBuilder.setOfferToken(subscriptionOfferDetails.offerToken)
            }
            val productDetailsParamsList = listOf(productDetailsParamsBuilder.build())

            // Launch the billing flow.
            val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build()
            val billingResult = billingClient.launchBillingFlow(activity, flowParams)
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                throw BillingException(billingResult, "Failed to launch billing flow: ${billingResult.responseCode}, ${billingResult.debugMessage}")
            }
        } catch (e: Exception) {
            CrashlyticsHelper.getInstance().logNonFatal(e)
            throw e
        }
    }

    /**
     * Throttles the background check to once per 24 hours using the "lsc" timestamp. For example,
     * a check stored 10 hours ago gives 10 h < 24 h and returns. The timestamp is written before
     * querying, so a failed query is not repeated until the next day.
     */
    fun updatePurchases() {
        if (System.currentTimeMillis() - prefs.getLong("lsc", 0) < TimeUnit.DAYS.toMillis(1)) {
            return
        }
        prefs.edit { putLong("lsc", System.currentTimeMillis()) }
        queryPurchasesAsync()
    }

    /**
     * Launches the subscription purchase query on the IO scope without waiting for it.
     */
    fun queryPurchasesAsync() {
        backgroundScope.launch {
            queryPurchases(BillingClient.ProductType.SUBS)
        }
    }

    suspend fun queryPurchases() {
        queryPurchases(BillingClient.ProductType.SUBS)
    }

    /**
     * Queries owned purchases of the given type and applies them with userInitiated false, so no
     * pending or completed events are posted. Connection and other failures are logged and
     * swallowed rather than propagated.
     */
    private suspend fun queryPurchases(productType: String) {
        try {
            runConnected("queryPurchases failed due to missing connection") {
                val params = QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build()
                val purchaseResult = billingClient.queryPurchasesAsync(params)
                return@runConnected handlePurchaseResult(purchaseResult.billingResult, purchaseResult.purchasesList, productType, false)
            }
        } catch (e: Exception) {
            CrashlyticsHelper.getInstance().logMessage("Tried to query purchases, giving up")
            CrashlyticsHelper.getInstance().logNonFatal(e)
        }
    }

    /**
     * Central handler for both queried and user-initiated results. On OK for SUBS, state is
     * cleared first and rebuilt from the purchases, so an empty list means the subscription is
     * gone. Cancels are only recorded in analytics. Codes in RETRIABLE_ERRORS are ignored, and any
     * other code is logged.
     */
    internal fun handlePurchaseResult(billingResult: BillingResult, purchases: List<Purchase>, productType: String, userInitiated: Boolean) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // onPurchasesUpdated passes an empty product type, so user-initiated updates add
                // to the current state instead of clearing it.
                if (productType == BillingClient.ProductType.SUBS) {
                    resetSubscription()
                }
                for (purchase in purchases) {
                    processPurchase(purchase, userInitiated)
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                AnalyticsHelper.getInstance().logPurchaseCanceled()
            }
            else -> {
                if (!RETRIABLE_ERRORS.contains(billingResult.responseCode)) {
                    CrashlyticsHelper.getInstance().logNonFatal(BillingException(billingResult, "Unexpected error in handlePurchaseResult"))
                }
            }
        }
    }

    /**
     * Purchases in any state other than PENDING or PURCHASED are left untouched.
     */
    private fun processPurchase(purchase: Purchase, userInitiated: Boolean) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PENDING -> {
                // Pending purchases are neither acknowledged nor redeemed until they reach
                // PURCHASED.
                if (purchase.products.any { isSubscriptionSku(it) }) {
                    hasPendingPurchase = true
                }

                // The purchase is pending and is not finished yet, i.e. don't ack it (yet)
                if (userInitiated) {
                    // Sticky so a screen that registers after this point still receives the
                    // notice.
                    EventBus.getDefault().postSticky(ShowPendingPurchaseInfoEvent())
                }
            }

            Purchase.PurchaseState.PURCHASED -> {
                for (product in purchase.products) {
                    if (isSubscriptionSku(product)) {
                        // The acknowledgement runs in the background, so the subscription is
                        // redeemed locally before Play confirms the acknowledgement.
                        acknowledgePurchase(purchase)
                        redeemSubscription(product, purchase, userInitiated)
                    }
                }

                if (userInitiated) {
                    EventBus.getDefault().post(PurchaseCompletedEvent())
                }
            }
        }
    }

    /**
     * Bridges the callback-based acknowledge call into a suspend function that resumes with the
     * raw result.
     */
    internal suspend fun acknowledgePurchaseAsync(purchase: Purchase): BillingResult = suspendCoroutine { continuation ->
        val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        billingClient.acknowledgePurchase(params, object : AcknowledgePurchaseResponseListener {
            override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                continuation.resume(billingResult)
            }
        })
    }

    /**
     * Already acknowledged purchases, such as those seen again on later queries, are skipped, so
     * analytics and acknowledgement happen once per purchase.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (purchase.isAcknowledged) {
            return
        }

        // The completion is logged only when a billing flow was started in this process; the
        // fields are cleared so the same flow is not logged twice.
        val productDetails = lastBillingFlowProductDetails
        val offerDetails = lastBillingFlowSubscriptionOfferDetails
        if (productDetails != null && offerDetails != null) {
            val currency = offerDetails.currencyCode()
            AnalyticsHelper.getInstance().logPurchaseCompleted(productDetails.productId, productDetails.name, offerDetails.basePlanId, currency, offerDetails.price())
            lastBillingFlowProductDetails = null
            lastBillingFlowSubscriptionOfferDetails = null
        }

        backgroundScope.launch {
            runConnected("acknowledgePurchase failed due to missing connection") {
                val sku = purchase.products.firstOrNull() ?: "unknown"
                // Up to MAX_RETRIES acknowledge attempts. OK ends the loop, and a non-retriable
                // code reports an error and stops. A retriable code waits RETRY_DELAY and tries
                // again, except on the fifth attempt, which reports an error.
                for (i in 0 until MAX_RETRIES) {
                    val billingResult = acknowledgePurchaseAsync(purchase)
                    when (billingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            return@runConnected
                        }

                        in RETRIABLE_ERRORS -> {
                            val e = when (i) {
                                MAX_RETRIES - 1 -> {
                                    val msg = "Tried to ack purchase $sku, max retries reached, giving up"
                                    val error = BillingException(billingResult, msg)
                                    firePurchaseProcessError(error, purchase)
                                    error
                                }
                                else -> {
                                    delay(RETRY_DELAY)
                                    BillingException(billingResult, "Tried to ack purchase $sku, retrying")
                                }
                            }
                            CrashlyticsHelper.getInstance().logNonFatal(e)
                        }
                        else -> {
                            val msg = "Tried to ack purchase $sku, error can't be retried, giving up"
                            val e = BillingException(billingResult, msg)
                            CrashlyticsHelper.getInstance().logNonFatal(e)
                            firePurchaseProcessError(e, purchase)
                            return@runConnected
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts at most one sticky error event per purchase token, even if acknowledgement fails again
     * on later queries.
     */
    internal fun firePurchaseProcessError(e: Exception, purchase: Purchase) {
        if (erroredPurchaseTokens.contains(purchase.purchaseToken)) {
            return
        }
        erroredPurchaseTokens.add(purchase.purchaseToken)
        EventBus.getDefault().postSticky(ShowPurchaseErrorEvent(e.message ?: "unknown from firePurchaseProcessError"))
    }

    /**
     * Clears the persisted flag and all in-memory subscription state. A change event is posted
     * only when the user was previously marked subscribed.
     */
    private fun resetSubscription() {
        val alreadySubscribed = prefs.getBoolean("isprsu", false)
        prefs.edit {
            putBoolean("isprsu", false)
        }
        subscriptionManagementLink = ""
        isPrepaidSubscription = false
        subscriptionPurchaseToken = null
        hasPendingPurchase = false
        hasPendingTopUp = false

        // During a subscription query with an active purchase, this event is followed by
        // redeemSubscription reading the just-cleared flag as false and posting its own event too.
        if (alreadySubscribed) {
            EventBus.getDefault().post(SubscriptionChangedEvent())
        }
    }

    /**
     * Marks the user subscribed and records renewal type, token, pending top-up state and
     * management link for the given SKU. The event is posted only when the stored flag was false
     * before this call.
     */
    private fun redeemSubscription(sku: String, purchase: Purchase, userInitiated: Boolean) {
        val alreadySubscribed = prefs.getBoolean("isprsu", false)
        prefs.edit {
            putBoolean("isprsu", true)
        }

        isPrepaidSubscription = !purchase.isAutoRenewing
        subscriptionPurchaseToken = purchase.purchaseToken
        // A non-null pending purchase update means a change to this subscription is still pending.
        hasPendingTopUp = purchase.pendingPurchaseUpdate != null
        setManagementLink(sku)

        if (!alreadySubscribed) { // Set event because it just got redeemed, not on purchase validation at startup
            EventBus.getDefault().post(SubscriptionChangedEvent())
        }
    }


    /**
     * Asks the "getSubscriptionStatus" callable function for the stored token's status and
     * converts "expiryTimeMillis" to a Date. It returns null without a token, or when the response
     * is not a map or lacks a numeric expiry. Errors from the call propagate to the caller.
     */
    suspend fun querySubscriptionExpiryTime(): Date? {
        val token = subscriptionPurchaseToken ?: return null

        val functions = FirebaseFunctions.getInstance("us-central1")
        val data = mapOf(
                "packageName" to "de.lorleren.android.noteeverything",
                "purchaseToken" to token
        )

        val result = functions.getHttpsCallable("getSubscriptionStatus").call(data).await()
        val resultMap = result.data as? Map<*, *>
        val expiryTime = resultMap?.get("expiryTimeMillis") as? Number
        return expiryTime?.let { Date(it.toLong()) }
    }

    /**
     * Builds the Play subscription management address with the SKU and this app's package as query
     * parameters.
     */
    private fun setManagementLink(sku: String) {
        subscriptionManagementLink =
                "https://play.google.com/store/account/subscriptions" +
                        "?sku=$sku" +
                        "&package=de.lorleren.android.noteeverything"
    }

    /**
     * Receives results of flows started by purchaseProduct; a null purchase list is treated as
     * empty.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        handlePurchaseResult(billingResult, purchases.orEmpty(), "", true)
    }

    companion object {

        /**
         * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: BillingService
            private set

        // Product ID for integrated purchases
        const val PRO_FEATURES: String = "pro_features"

        val SUBSCRIPTION_SKUS = listOf("pro_features")
        private const val MAX_RETRIES = 5
        private const val RETRY_DELAY = 500L

        const val TAG_OFFER = "offer"
        const val TAG_FREE_TRIAL = "free-trial"
        const val TAG_SPECIAL_OFFER = "special-offer"
        const val TAG_MONTHLY = "monthly"
        const val TAG_YEARLY = "yearly"
        const val TAG_PREPAID = "prepaid"

        /**
         * Codes treated as transient: handlePurchaseResult does not log them, and
         * acknowledgePurchase retries on them.
         */
        internal val RETRIABLE_ERRORS: Set<Int> = setOf(
                BillingClient.BillingResponseCode.NETWORK_ERROR,
                BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                BillingClient.BillingResponseCode.ERROR,
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED
        )

        /**
         * Delegates to isSubscriptionSku, so only the configured subscription SKUs count as valid.
         */
        fun isValidSku(sku: String): Boolean {
            return isSubscriptionSku(sku)
        }

        fun isSubscriptionSku(sku: String): Boolean {
            return SUBSCRIPTION_SKUS.contains(sku)
        }

        /**
         * Each call creates a new service with its own billing client and replaces the previous
         * instance.
         */
        fun init(context: Context) {
            instance = BillingService(context)
        }
    }

    init {
        // Uses the application context so the client does not hold onto a short-lived component.
        billingClient = BillingClient.newBuilder(context.applicationContext)
                .setListener(this)
                .enableAutoServiceReconnection()
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .enablePrepaidPlans()
                                .build()
                )
                .build()

        subscriptionManagementLink = ""
        // Checks owned purchases on the IO scope as soon as the service is created, independent of
        // the daily throttle in updatePurchases.
        queryPurchasesAsync()

        erroredPurchaseTokens = ArrayList()
    }
}
