/*
 * Runs an on-demand check of the user's subscriptions through the Play Billing library and shows
 * its progress and outcome as Compose dialogs. SubscriptionCheckDialog is driven by a
 * SubscriptionCheckState that the caller holds. While the state is Loading, a LaunchedEffect runs
 * performSubscriptionCheck and reports the resulting Result through onStateChange; a Result stays
 * on screen until dismissal moves the state to Idle. performSubscriptionCheck builds a short-lived
 * BillingClient, connects it, queries subscription purchases and product details, and ends the
 * connection in its finally block. Every outcome, success or failure, carries a plain-text details
 * report built from the formatting helpers plus device info, which the result dialog can hand to a
 * support mail intent.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.util.SupportHelper
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Shows nothing for states other than Loading and Result. The caller owns the state and must store
 * what onStateChange reports; while it stays Loading, the loading dialog stays up.
 */
@Composable
fun SubscriptionCheckDialog(
    state: SubscriptionCheckState,
    onStateChange: (SubscriptionCheckState) -> Unit
) {
    val context = LocalContext.current

    if (state is SubscriptionCheckState.Loading) {
        // The effect key is Unit, so the check starts once when the Loading branch enters
        // composition and is cancelled if the branch leaves composition first. Handing the result
        // to onStateChange is what moves the dialog on to Result.
        LaunchedEffect(Unit) {
            val result = performSubscriptionCheck(context)
            onStateChange(result)
        }
        LoadingDialog()
    } else if (state is SubscriptionCheckState.Result) {
        // Dismissal resets the state to Idle, which this composable renders as nothing.
        ResultDialog(
            result = state,
            onDismiss = { onStateChange(SubscriptionCheckState.Idle) }
        )
    }
}

@Composable
private fun LoadingDialog() {
    // The empty onDismissRequest and confirmButton leave no way to close this dialog, so it stays
    // until the check reports a result.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {},
        title = { Text(stringResource(R.string.restore_purchases_checking)) },
        text = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                androidx.compose.material3.CircularProgressIndicator(
                    modifier = Modifier.width(24.dp).height(24.dp),
                    strokeWidth = 2.dp
                )
                Spacer(Modifier.width(16.dp))
                Text(stringResource(R.string.restore_purchases_connecting))
            }
        }
    )
}

@Composable
private fun ResultDialog(
    result: SubscriptionCheckState.Result,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current

    // The OK button and an outside dismissal both go through onDismiss, so either one resets the
    // caller's state to Idle.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.dialog_ok))
            }
        },
        title = { Text(result.title) },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(result.message)
                Spacer(modifier = Modifier.height(16.dp))
                // Dismisses first, then wraps the mail intent from SupportHelper in a chooser,
                // passing result.details to it.
                TextButton(
                    onClick = {
                        onDismiss()
                        val mailIntent = SupportHelper.getSupportMailIntent(context, result.details)
                        context.startActivity(
                            Intent.createChooser(
                                mailIntent,
                                context.getString(R.string.restore_purchases_report_to_support)
                            )
                        )
                    },
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Text(stringResource(R.string.restore_purchases_report_to_support))
                }
                // The store and settings shortcuts appear only when isActive is false. Every error
                // outcome and the no-purchase outcome set it that way.
                if (!result.isActive) {
                    TextButton(
                        onClick = {
                            try {
                                // setPackage limits the link to com.android.vending. If that app
                                // is missing or cannot handle the link, the catch swallows the
                                // failure and the tap does nothing.
                                val playIntent = Intent(Intent.ACTION_VIEW).apply {
                                    data = Uri.parse("market://details?id=de.lorleren.android.noteeverything")
                                    setPackage("com.android.vending")
                                }
                                context.startActivity(playIntent)
                            } catch (e: Exception) {
                                // ignore
                            }
                        },
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Text(stringResource(R.string.restore_purchases_open_play_store))
                    }
                    TextButton(
                        onClick = {
                            try {
                                // Opens the system app-info screen for the store package; as with
                                // the link above, any failure to start it is swallowed.
                                val settingsIntent = Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:com.android.vending")
                                )
                                context.startActivity(settingsIntent)
                            } catch (e: Exception) {
                                // ignore
                            }
                        },
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Text(stringResource(R.string.restore_purchases_open_play_store_settings))
                    }
                }
            }
        }
    )
}

/**
 * Returns a Result on every path: connection failure, purchase-query failure, active purchase
 * found, no active purchase, or a caught exception. The purchases listener is a no-op because this
 * function launches no purchase flow and reads purchases only through the query.
 */
private suspend fun performSubscriptionCheck(context: Context): SubscriptionCheckState.Result {
    val billingClient = BillingClient.newBuilder(context.applicationContext)
        .setListener { _, _ -> }
        .enableAutoServiceReconnection()
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        )
        .build()

    // Collected before connecting so that every outcome can include it, the exception handler too.
    val deviceInfo = getDeviceInfo(context)

    try {
        val connectResult = connectBillingClient(billingClient)
        // Any code other than OK ends the check here, including the synthetic SERVICE_DISCONNECTED
        // from connectBillingClient; the finally block still ends the connection.
        if (connectResult.responseCode != BillingResponseCode.OK) {
            val errorDetails = buildString {
                appendLine("Connection failed.")
                appendLine()
                appendLine("Response Code: ${billingResponseCodeToString(connectResult.responseCode)} (${connectResult.responseCode})")
                appendLine("Debug Message: ${connectResult.debugMessage}")
                appendLine()
                append(deviceInfo)
            }
            return SubscriptionCheckState.Result(
                title = context.getString(R.string.restore_purchases_error_title),
                message = context.getString(R.string.restore_purchases_error_title),
                details = errorDetails,
                isActive = false
            )
        }

        // Only subscription-type purchases are requested, so one-time products never reach the
        // outcome or the report.
        val queryResult = billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )

        if (queryResult.billingResult.responseCode != BillingResponseCode.OK) {
            val errorDetails = buildString {
                appendLine("Query failed.")
                appendLine()
                appendLine("Response Code: ${billingResponseCodeToString(queryResult.billingResult.responseCode)} (${queryResult.billingResult.responseCode})")
                appendLine("Debug Message: ${queryResult.billingResult.debugMessage}")
                appendLine()
                append(deviceInfo)
            }
            return SubscriptionCheckState.Result(
                title = context.getString(R.string.restore_purchases_error_title),
                message = context.getString(R.string.restore_purchases_error_title),
                details = errorDetails,
                isActive = false
            )
        }

        // The report lists purchases unfiltered, while activePurchases decides the outcome. For
        // example, a single PENDING purchase shows "Purchases found: 1" in the details, yet the
        // result gets the none-found title and isActive false.
        val purchases = queryResult.purchasesList
        // queryProductInfo catches its own exceptions and always returns report text, so a failed
        // product-details query never changes the outcome.
        val productInfo = queryProductInfo(billingClient)
        val activePurchases = purchases.filter {
            it.purchaseState == Purchase.PurchaseState.PURCHASED
        }

        val fullDetails = buildString {
            appendLine(formatPurchaseDetails(purchases))
            appendLine(productInfo)
            append(deviceInfo)
        }

        // Any purchase in the PURCHASED state counts, whatever product it is for and whether or
        // not it is acknowledged.
        return if (activePurchases.isNotEmpty()) {
            SubscriptionCheckState.Result(
                title = context.getString(R.string.restore_purchases_active_title),
                message = context.getString(R.string.restore_purchases_active_message),
                details = fullDetails,
                isActive = true
            )
        } else {
            SubscriptionCheckState.Result(
                title = context.getString(R.string.restore_purchases_none_title),
                message = context.getString(R.string.restore_purchases_none_message),
                details = fullDetails,
                isActive = false
            )
        }
    } catch (e: Exception) {
        // Exceptions from connecting or querying land here. Their message becomes the user-facing
        // text, with a fixed fallback when it is null.
        return SubscriptionCheckState.Result(
            title = context.getString(R.string.restore_purchases_error_title),
            message = e.message ?: "An unknown error occurred",
            details = buildString {
                appendLine("Exception: ${e.javaClass.simpleName}")
                appendLine("Message: ${e.message}")
                appendLine("Cause: ${e.cause?.message ?: "none"}")
                appendLine()
                appendLine("Full: $e")
                appendLine()
                append(deviceInfo)
            },
            isActive = false
        )
    } finally {
        // Runs on every path, including both early returns, so each check releases the client it
        // built.
        billingClient.endConnection()
    }
}

/**
 * Turns the callback-based startConnection into a suspend call. The isActive checks let only the
 * first callback resume the continuation. A second callback, or one that arrives after
 * cancellation, is ignored instead of resuming twice.
 */
private suspend fun connectBillingClient(billingClient: BillingClient): BillingResult {
    return suspendCancellableCoroutine { continuation ->
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (continuation.isActive) {
                    continuation.resume(billingResult)
                }
            }

            // A disconnect before setup finishes becomes a built SERVICE_DISCONNECTED result, so
            // the caller treats it like any other failed connection.
            override fun onBillingServiceDisconnected() {
                if (continuation.isActive) {
                    continuation.resume(
                        BillingResult.newBuilder()
                            .setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED)
                            .setDebugMessage("Service disconnected during connection attempt")
                            .build()
                    )
                }
            }
        })
    }
}

/**
 * Builds a text section for the details report and never affects the outcome. If the query throws,
 * the section is the header plus the exception message.
 */
private suspend fun queryProductInfo(billingClient: BillingClient): String {
    return try {
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("pro_features")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                )
            )
            .build()

        val result = billingClient.queryProductDetails(queryProductDetailsParams)
        val productDetailsList = result.productDetailsList

        return buildString {
            appendLine("=== Product Details ===")
            appendLine("Query Result: ${billingResponseCodeToString(result.billingResult.responseCode)} (${result.billingResult.responseCode})")
            // A null list and an empty list both print the same line; the debug message is added
            // only when it is non-empty.
            if (productDetailsList.isNullOrEmpty()) {
                appendLine("No product details returned.")
                if (result.billingResult.debugMessage.isNotEmpty()) {
                    appendLine("Debug Message: ${result.billingResult.debugMessage}")
                }
            } else {
                for (product in productDetailsList) {
                    appendLine("Product ID: ${product.productId}")
                    appendLine("Name: ${product.name}")
                    appendLine("Type: ${product.productType}")
                    // subscriptionOfferDetails may be null; the offer count and list are then left
                    // out for that product.
                    product.subscriptionOfferDetails?.let { offers ->
                        appendLine("Offers: ${offers.size}")
                        for (offer in offers) {
                            appendLine("  - Base Plan: ${offer.basePlanId}, Tags: ${offer.offerTags.joinToString()}")
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        "=== Product Details ===\nQuery failed: ${e.message}\n"
    }
}

/**
 * Falls back to "not installed" when the package lookup throws and to "unknown" when versionName
 * is null.
 */
private fun getDeviceInfo(context: Context): String {
    val playStoreVersion = try {
        context.packageManager.getPackageInfo("com.android.vending", 0).versionName ?: "unknown"
    } catch (e: Exception) {
        "not installed"
    }
    return buildString {
        appendLine("=== Device Info ===")
        appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
        appendLine("Android: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
        appendLine("Play Store: $playStoreVersion")
    }
}

/**
 * With an empty list, returns one sentence with no trailing newline, which the caller's appendLine
 * supplies. With two purchases, the count line is followed by blocks headed "--- Purchase 1 ---"
 * and "--- Purchase 2 ---", each preceded by a blank line.
 */
private fun formatPurchaseDetails(purchases: List<Purchase>): String {
    if (purchases.isEmpty()) return "No purchases returned by Google Play."
    val sb = StringBuilder()
    sb.appendLine("Purchases found: ${purchases.size}")
    purchases.forEachIndexed { index, purchase ->
        sb.appendLine()
        sb.appendLine("--- Purchase ${index + 1} ---")
        sb.appendLine("Products: ${purchase.products.joinToString()}")
        sb.appendLine("State: ${purchaseStateToString(purchase.purchaseState)}")
        sb.appendLine("Acknowledged: ${purchase.isAcknowledged}")
        sb.appendLine("Auto-Renewing: ${purchase.isAutoRenewing}")
        sb.appendLine("Order ID: ${purchase.orderId}")
        // purchaseTime is in epoch milliseconds. SimpleDateFormat formats it in the device's
        // default time zone, and the US locale keeps the digit format fixed.
        sb.appendLine("Purchase Time: ${java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date(purchase.purchaseTime))}")
    }
    return sb.toString()
}

/**
 * Codes without a branch map to "UNKNOWN". Every caller prints the numeric code next to the name,
 * so the exact value still appears in the report.
 */
private fun billingResponseCodeToString(code: Int): String = when (code) {
    BillingResponseCode.OK -> "OK"
    BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
    BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
    BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
    BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
    BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
    BillingResponseCode.ERROR -> "ERROR"
    BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
    BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
    BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
    BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
    BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
    BillingResponseCode.NETWORK_ERROR -> "NETWORK_ERROR"
    else -> "UNKNOWN"
}

/**
 * Unmapped states keep their number in the label; for example, 5 gives "UNKNOWN (5)".
 */
private fun purchaseStateToString(state: Int): String = when (state) {
    Purchase.PurchaseState.PURCHASED -> "PURCHASED"
    Purchase.PurchaseState.PENDING -> "PENDING"
    Purchase.PurchaseState.UNSPECIFIED_STATE -> "UNSPECIFIED"
    else -> "UNKNOWN ($state)"
}
