/*
 * Renders a scrollable upgrade screen that lists Pro features, one selectable row per offer, and a
 * purchase button. One remembered selection state links the offer rows, the button label and the
 * purchase callback. Tapping an offer updates the selection and animates the shared scroll state
 * to its end. The button finds the hosting Activity through getActivityOrNull and passes it to
 * onPurchaseClick with the selected offer's product details and subscription offer details.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.billingclient.api.ProductDetails
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.TextBodyLarge
import de.lorleren.android.noteeverything.compose.TextBodyMedium
import de.lorleren.android.noteeverything.compose.TextBodySmall
import de.lorleren.android.noteeverything.compose.theme.AppTheme
import kotlinx.coroutines.launch

/**
 * Content of the Pro Upgrade screen.
 *
 * It lists Pro features, the available offers and a purchase button.
 *
 * @param offers available offers; the first one is selected initially
 * @param onPurchaseClick called with the current [Activity], selected product and
 * subscription offer details to start the purchase
 * @param discontinued whether the subscription product has been discontinued; shows
 * an additional hint above the title
 */
@Composable
fun OfferContent(
    offers: List<OfferItem>,
    onPurchaseClick: (
        activity: Activity,
        productDetails: ProductDetails,
        subscriptionOfferDetails: ProductDetails.SubscriptionOfferDetails
    ) -> Unit,
    discontinued: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The context is captured by onBuyClick, so the Activity is resolved only when the button is
    // pressed.
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    // An infinite end offset makes the gradient stretch to the size of the area it is drawn on, so
    // it runs diagonally from the top-left to the bottom-right of the title background.
    val gradientBrush = Brush.linearGradient(
        colorStops = arrayOf(
            0f to colorResource(R.color.ne_dark),
            1f to colorResource(R.color.pro_accent)
        ),
        start = Offset.Zero,
        end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
    )

    // Padding comes after verticalScroll, so it belongs to the scrolled content, and the scroll
    // state's maxValue includes the bottom padding.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When the product is discontinued, a small hint and a feature note appear above the
        // title, and the last two feature rows are highlighted.
        if (discontinued) {
            TextBodySmall(
                text = stringResource(R.string.pro_add_on_discontinuation_hint),
                fontSize = 11.sp,
            )
            Spacer(Modifier.height(4.dp))
            Row {
                Icon(
                    painterResource(R.drawable.ic_subscription),
                    contentDescription = "Checkmark",
                    modifier = Modifier.size(16.dp),
                    tint = colorResource(R.color.colorOnSurfaceVariant)
                )
                Spacer(Modifier.width(8.dp))
                TextBodySmall(
                    text = stringResource(R.string.pro_subscription_features_hint),
                    fontSize = 11.sp,
                )
            }
            Spacer(Modifier.height(16.dp))
        }

        Card {
            // The background comes before the padding, so the gradient fills the padded area as
            // well. An unlimited maxLines lets a long title wrap instead of being cut off.
            TextBodyLarge(
                text = stringResource(R.string.billing_title),
                modifier = Modifier
                    .background(brush = gradientBrush)
                    .wrapContentHeight()
                    .padding(16.dp)
                    .fillMaxWidth(),
                maxLines = Int.MAX_VALUE,
                color = colorResource(R.color.white)
            )
        }

        Spacer(Modifier.height(16.dp))
        TextBodyMedium(
            text = stringResource(R.string.billing_subtitle),
            maxLines = Int.MAX_VALUE
        )
        Spacer(Modifier.height(16.dp))

        Card {
            Column(modifier = Modifier
                .wrapContentHeight()
                .padding(8.dp)) {
                ProAdvantageItem(
                    text = stringResource(R.string.pro_feat_checklists)
                )
                ProAdvantageItem(
                    text = stringResource(R.string.pro_feat_durable_checklists)
                )
                ProAdvantageItem(
                    text = stringResource(R.string.pro_feat_photo)
                )
                ProAdvantageItem(
                    text = stringResource(R.string.pro_feat_video)
                )
                ProAdvantageItem(
                    text = stringResource(R.string.pro_feat_reaminders)
                )
                ProAdvantageItem(
                    text = stringResource(R.string.pro_feat_encryption)
                )
                ProAdvantageItem(
                    text = stringResource(R.string.pro_feat_backup)
                )
                // These two rows pass checked explicitly and are highlighted only while
                // discontinued is true, which ties them to the hint shown at the top.
                ProAdvantageItem(
                    text = stringResource(R.string.pro_feat_online_backup),
                    checked = true,
                    highlighted = discontinued
                )
                ProAdvantageItem(
                    text = stringResource(R.string.pro_feat_pdf_print),
                    checked = true,
                    highlighted = discontinued
                )
            }
        }

        Spacer(Modifier.height(16.dp))
        TextBodyMedium(text = stringResource(R.string.billing_choose_plan))
        Spacer(Modifier.height(16.dp))

        // remember has no keys, so the state keeps the first offer from the first composition; a
        // later change to offers does not reset it.
        val selection = remember { mutableStateOf(offers.first()) }
        offers.forEach {
            // Rows are compared with ==, so OfferItem's equality decides which row is drawn as
            // selected.
            val isSelected = selection.value == it
            // Selecting an offer scrolls down so the purchase button becomes visible
            val onClick: () -> Unit = remember(it, coroutineScope, scrollState) {
                {
                    // The lambda writes to the state object rather than a captured copy, so
                    // reusing the remembered lambda across recompositions still updates the
                    // current selection.
                    selection.value = it
                    coroutineScope.launch {
                        // maxValue is read when the coroutine runs, so the scroll targets the
                        // content height at that moment.
                        scrollState.animateScrollTo(scrollState.maxValue)
                    }
                }
            }
            OfferItemView(it, isSelected, onClick)
            Spacer(Modifier.height(16.dp))
        }
        Spacer(Modifier.weight(1f))

        // The selection is read from state at click time, so the offer picked last is the one
        // passed on, even though the lambda is only rebuilt when context or onPurchaseClick
        // changes.
        val onBuyClick = remember(context, onPurchaseClick) {
            {
                val activity: Activity? = context.getActivityOrNull()
                val offer = selection.value!!
                onPurchaseClick(
                    activity!!,
                    offer.productDetails!!,
                    offer.subscriptionOfferDetails!!
                )
            }
        }
        Button(onClick = onBuyClick, modifier = Modifier.fillMaxWidth()) {
            // Only an offer whose isPrepaid is exactly true gets the prepaid label; false or a
            // null selection shows the subscribe label.
            Text(stringResource(if (selection.value?.isPrepaid == true) R.string.buy_prepaid else R.string.subscribe))
        }

        Spacer(Modifier.height(16.dp))
        TextBodySmall(text = stringResource(R.string.subscription_terms))
    }
}

/**
 * The preview wraps the screen in the app theme with no offers and a purchase callback that does
 * nothing.
 */
@Composable
@Preview
private fun OfferContentPreview() {
    AppTheme {
        OfferContent(
            modifier = Modifier.padding(16.dp),
            offers = emptyList(),
            discontinued = false,
            onPurchaseClick = { _, _, _ ->{}}
        )
    }
}

/**
 * Walks up the context wrappers to find the current activity, or returns null if there is none.
 */
fun Context.getActivityOrNull(): Activity? {
    // Each pass either returns an Activity or unwraps one layer. For example, a theme wrapper
    // around an Activity yields the Activity on the second pass.
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        // Unwrapping stops when baseContext is not a ContextWrapper. An application context
        // unwraps to its base context, which is not an Activity, so the function returns null.
        context = context.baseContext
    }
    return null
}
