package unnamed

import java.util.Date

/**
 * The active subscription as the subscription-status function reports it; each part is null when
 * it is not reported.
 */
data class SubscriptionDetails(val expiry: Date?, val basePlanId: String?, val prepaid: Boolean?)
