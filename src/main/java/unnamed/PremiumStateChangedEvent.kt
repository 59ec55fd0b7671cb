package unnamed

/**
 * Posted (sticky) when the subscription became active or ended.
 */
class PremiumStateChangedEvent
