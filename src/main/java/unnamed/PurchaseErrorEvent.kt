package unnamed

/**
 * Posted when a purchase could not be processed (for example not acknowledged); the message says
 * why.
 */
class PurchaseErrorEvent(val message: String)
