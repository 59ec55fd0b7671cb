package unnamed

import com.android.billingclient.api.BillingResult

/**
 * A billing call that failed, with the billing result that says why.
 */
class BillingException(val billingResult: BillingResult, message: String) : Exception(message)
