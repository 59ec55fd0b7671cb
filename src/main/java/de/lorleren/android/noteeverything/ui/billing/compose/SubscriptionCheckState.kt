package de.lorleren.android.noteeverything.ui.billing.compose

/**
 * Represents the detailed state of the subscription check process in the Compose UI.
 */
sealed class SubscriptionCheckState {
    data object Idle : SubscriptionCheckState()
    data object Loading : SubscriptionCheckState()
    /**
     * Final outcome; isActive holds the subscription status apart from the display strings.
     */
    data class Result(
        val title: String,
        val message: String,
        val details: String,
        val isActive: Boolean
    ) : SubscriptionCheckState()
}
