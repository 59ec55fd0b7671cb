package de.lorleren.android.noteeverything.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

/**
 * A billing call that failed, with the billing result that says why.
 */
class BillingException(val billingResult: BillingResult, message: String) : Exception(message) {
    companion object {
        /** The result of a call that found no connection to the store. */
        fun BillingResultDisconnected(debugMessage: String): BillingResult = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            .setDebugMessage(debugMessage)
            .build()
    }
}
