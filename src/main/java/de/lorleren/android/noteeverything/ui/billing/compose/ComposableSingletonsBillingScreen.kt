/*
 * Holds three composable lambdas, each kept as one private value and exposed through an internal
 * field that refers to the same object. The first shows a one-line title made from the app name
 * plus " Pro". The other two draw icons, a back arrow and a bug-report drawable, both tinted with
 * the theme's onSecondary color.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import de.lorleren.android.noteeverything.R

@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$BillingScreenKt` {
    /**
     * maxLines 1 with an ellipsis keeps a long app name from wrapping, so the title is cut at the
     * end instead.
     */
    private val titleLambda: @Composable (() -> Unit) = {
        Text(
            text = stringResource(R.string.app_name) + " Pro",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }

    /**
     * The back arrow uses the auto-mirrored icon, so it flips direction in right-to-left layouts.
     */
    private val backIconLambda: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Localized description",
            tint = MaterialTheme.colorScheme.onSecondary,
        )
    }

    private val bugReportIconLambda: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(id = R.drawable.ic_bug_report),
            contentDescription = stringResource(id = R.string.restore_purchases),
            tint = MaterialTheme.colorScheme.onSecondary,
        )
    }

    internal val `lambda$1661632444` = titleLambda

    internal val `lambda$-1705035621` = backIconLambda

    internal val `lambda$1842052970` = bugReportIconLambda
}
