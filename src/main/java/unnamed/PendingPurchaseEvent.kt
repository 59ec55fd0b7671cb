package unnamed

/**
 * Posted when a purchase the user started is still pending.
 */
class PendingPurchaseEvent
