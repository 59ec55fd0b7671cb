package de.lorleren.android.noteeverything.billing

/** Posted when a purchase the user started has completed. */
class PurchaseCompletedEvent

/** Posted (sticky) when a purchase the user started is still pending. */
class ShowPendingPurchaseInfoEvent

/** Posted (sticky) when a purchase could not be processed (for example not acknowledged); the message says why. */
class ShowPurchaseErrorEvent(val message: String)

/** Posted when the subscription became active or ended. */
class SubscriptionChangedEvent
