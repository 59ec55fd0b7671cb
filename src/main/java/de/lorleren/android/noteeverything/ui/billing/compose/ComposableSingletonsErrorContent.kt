/*
 * Holds four composable lambdas, each exposed through an internal field that refers to the same
 * object. Two lambdas use a RowScope receiver, and each shows one localized label: contact support
 * or retry. The third renders ErrorContent with fixed sample text. The fourth runs the third
 * inside AppTheme.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.theme.AppTheme

@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$ErrorContentKt` {
    private val contactSupportLambda: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.contact_support))
    }

    private val retryLambda: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.retry))
    }

    /**
     * Fixed sample strings, so both the message and the debug info (shown as the title) have text to show.
     */
    private val debugContentLambda: @Composable (() -> Unit) = {
        ErrorContent(
            message = "Error message",
            title = "This is the debug info",
        )
    }

    /**
     * Has the (PaddingValues) -> Unit shape of a slot that hands content its padding, but the
     * padding is not passed on. The ErrorContent therefore gets no inset from it.
     */
    private val themedErrorLambda: @Composable ((PaddingValues) -> Unit) = { padding ->
        AppTheme(content = debugContentLambda)
    }

    internal val `lambda$-1068417687` = contactSupportLambda
    internal val `lambda$1088129046` = retryLambda
    internal val `lambda$-1824576926` = debugContentLambda
    internal val `lambda$-222774376` = themedErrorLambda
}
