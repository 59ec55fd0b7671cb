package unnamed

/**
 * Posted (sticky) when a purchase the user started has completed.
 */
class PurchaseCompletedEvent
