/*
 * Builds the billing screen: a top bar with back and refresh buttons over a body that follows the
 * view model's billing UI state and shows loading, subscribed, pending, offer or error content.
 * Purchases started from the subscribed or offer content, and retries from the error content, go
 * back to the view model. A subscription check dialog is driven by a remembered state. The refresh
 * button sets that state to Loading, and the dialog writes its own changes back through its
 * callback. Each state variant is reported to analytics at most once while the body stays
 * composed.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.theme.AppTheme
import de.lorleren.android.noteeverything.ui.billing.BillingViewModel
import de.lorleren.android.noteeverything.ui.billing.BillingViewModel.BillingUiState
import de.lorleren.android.noteeverything.util.AnalyticsHelper

@Suppress("AssignedValueIsNeverRead")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BillingScreen(
    modifier: Modifier = Modifier,
    model: BillingViewModel = viewModel()
) {
    val context = LocalContext.current
    val topAppBarState = rememberTopAppBarState()
    // Pinned behavior keeps the bar fixed while the content scrolls. It is tied to the remembered
    // bar state from the line above.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(topAppBarState)
    // Starts as Idle and survives recomposition only. It uses plain remember, so it returns to
    // Idle when the activity is recreated.
    val subscriptionCheckState = remember { mutableStateOf<SubscriptionCheckState>(SubscriptionCheckState.Idle) }

    // The dialog reads and writes the same state object as the refresh button. It is composed
    // outside AppTheme, so it uses the surrounding theme rather than the one applied to the
    // Scaffold.
    SubscriptionCheckDialog(
        state = subscriptionCheckState.value,
        onStateChange = { subscriptionCheckState.value = it }
    )

    // The title bar paints a stretched drawable behind a transparent container, so the image shows
    // through.
    AppTheme {
        Scaffold(
            topBar = {
                CenterAlignedTopAppBar(
                    title = { Text(text = stringResource(R.string.billing_title)) },
                    modifier = Modifier.paint(
                        painterResource(R.drawable.titlebar_background),
                        contentScale = ContentScale.FillBounds
                    ),
                    navigationIcon = {
                        IconButton(onClick = {
                            val activity = context.getActivityOrNull()
                            activity?.finish()
                        }) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Default.ArrowBack,
                                contentDescription = stringResource(R.string.action_settings)
                            )
                        }
                    },
                    actions = {
                        IconButton(onClick = { subscriptionCheckState.value = SubscriptionCheckState.Loading }) {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = "Check for updates"
                            )
                        }
                    },
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                        containerColor = Color.Transparent,
                        titleContentColor = MaterialTheme.colorScheme.onSecondary
                    ),
                    scrollBehavior = scrollBehavior
                )
            }
        ) { paddingValues ->
            Box(
                modifier = modifier
                    .padding(paddingValues)
                    .fillMaxSize(),
            ) {
                // Collection stops while the lifecycle is below STARTED. Each new state emitted
                // recomposes the branch below.
                val uiState by model.uiState.collectAsStateWithLifecycle()
                // Each screen variant is reported to analytics only once
                var subscribedTracked by remember { mutableStateOf(false) }
                // These flags are never reset once set. For example, Error then Loading then Error
                // reports the error screen only once, until the Box leaves composition.
                var successTracked by remember { mutableStateOf(false) }
                var errorTracked by remember { mutableStateOf(false) }
                var pendingTracked by remember { mutableStateOf(false) }

                // The delegated value is copied into a local so each branch can smart-cast it and
                // read its fields.
                when (val state = uiState) {
                    is BillingUiState.Loading -> LoadingContent()
                    is BillingUiState.Subscribed -> {
                        // The flag is flipped during composition before the analytics call. Later
                        // recompositions for the same state therefore skip the report.
                        if (!subscribedTracked) {
                            subscribedTracked = true
                            AnalyticsHelper.getInstance().trackComposeScreen("BillingSubscribedScreen")
                        }
                        // Top-up offers use the same startPurchase path as new subscriptions,
                        // passing the activity, product and chosen offer from the content's click.
                        SubscribedContent(
                            state.manageSubscriptionUrl,
                            offerItems = state.topUpOffers,
                            prepaidExpiryDate = state.prepaidExpiryTime,
                            isPrepaid = state.isTopUpPending,
                            onTopUpClick = { activity, productDetails, offerDetails ->
                                model.startPurchase(activity, productDetails, offerDetails)
                            },
                        )
                    }
                    is BillingUiState.PendingPurchase -> {
                        if (!pendingTracked) {
                            pendingTracked = true
                            AnalyticsHelper.getInstance().trackComposeScreen("BillingPendingScreen")
                        }
                        // The pending state passes no data, so the content shows nothing that
                        // depends on the purchase.
                        PendingPurchaseContent()
                    }
                    is BillingUiState.Success -> {
                        if (!successTracked) {
                            successTracked = true
                            // The Success state shows the purchasable offers, so it is reported
                            // under the offer screen name.
                            AnalyticsHelper.getInstance().trackComposeScreen("BillingOfferScreen")
                        }
                        // The arguments are positional: product details, the purchase callback,
                        // then whether the pro app is installed.
                        OfferContent(
                            state.productDetails,
                            { activity, productDetails, offerDetails ->
                                model.startPurchase(activity, productDetails, offerDetails)
                            },
                            state.isProInstalled,
                        )
                    }
                    is BillingUiState.Error -> {
                        if (!errorTracked) {
                            errorTracked = true
                            AnalyticsHelper.getInstance().trackComposeScreen("BillingErrorScreen")
                        }
                        // The retry button calls update on the view model, and its outcome arrives
                        // as a new uiState value rather than as a return value.
                        ErrorContent(state.message, state.debugInfo, onClick = { model.update() })
                    }
                }
            }
        }
    }
}
