/*
 * Renders one selectable subscription offer as a bordered card with a radio button, the period
 * title, an optional description, the pricing phases ordered from cheapest to dearest, and the
 * renewal text. OfferItem carries the display strings and the PricingPhaseItem list. OfferItemView
 * lays these out and hands each phase to PricePhase, which turns the phase's billing period and
 * recurrence mode into a price with a pluralized unit label. Selection is not kept here: the
 * caller passes selected and receives taps through onClick, which both the card and the radio
 * button call.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.billingclient.api.ProductDetails
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.billing.PeriodParser
import de.lorleren.android.noteeverything.compose.TextBodyLarge
import de.lorleren.android.noteeverything.compose.TextBodyMedium
import de.lorleren.android.noteeverything.compose.TextBodySmall
import de.lorleren.android.noteeverything.compose.theme.AppTheme

/**
 * Display model for one offer; of its fields, OfferItemView reads only periodTitle, description,
 * pricingPhases and renewalPeriod, so productDetails may be null, as every preview passes it.
 */
data class OfferItem(
    val periodTitle: String,
    val renewalPeriod: String,
    val description: String?,
    val offerToken: String,
    val pricingPhases: List<PricingPhaseItem>,
    val productDetails: ProductDetails?,
    val subscriptionOfferDetails: ProductDetails.SubscriptionOfferDetails? = null,
    val isPrepaid: Boolean = false
)

@Composable
fun OfferItemView(offerItem: OfferItem, selected: Boolean = false, onClick: () -> Unit) {
    /**
     * The card stays transparent, so selection is shown only by the border width (3dp when
     * selected, 1dp otherwise), the radio button and the bold title.
     */
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        border = BorderStroke(if (selected) 3.dp else 1.dp, MaterialTheme.colorScheme.primary)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The radio button reuses the card's onClick, so tapping either one raises the same
            // single callback to the caller.
            RadioButton(selected = selected, onClick = onClick)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                // The 48dp end padding, together with the 32dp spacer after the column, keeps the
                // centred title and the description clear of the card's right edge.
                Text(
                    text = offerItem.periodTitle,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 48.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 18.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )
                // Both a null and an empty description skip the text entirely, so no 8dp top gap
                // is left behind.
                offerItem.description?.let { description ->
                    if (!description.isNullOrEmpty()) {

                        Text(
                            description,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp, end = 48.dp),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
                // Phases are drawn sorted by priceAmountMicros, so a free trial (0 micros) comes
                // first whatever order the list arrives in; with 0, 1000000 and 1500000 micros,
                // index 0 is the free phase. Only that first phase is emphasized, and only when
                // there are at least two phases, so a lone phase always uses the smaller style.
                offerItem.pricingPhases.sortedBy{it.priceAmountMicros }.forEachIndexed {index, pricingPhase ->
                    PricePhase(pricingPhase = pricingPhase, emphasized = (offerItem.pricingPhases.size > 1 && index == 0))
                    // The "afterwards" label goes between consecutive phases and never after the
                    // last one; three phases give two labels.
                    if (index < offerItem.pricingPhases.size - 1) {
                        Spacer(Modifier.height(16.dp))
                        TextBodySmall(
                            stringResource(id = R.string.afterwards),
                            fontSize = 11.sp
                        )
                        Spacer(Modifier.height(16.dp))
                    } else {
                        if (index < offerItem.pricingPhases.size - 2) Spacer(Modifier.height(24.dp))
                    }
                }
                Spacer(Modifier.height(4.dp))
                // The renewal text is always drawn below the phases, even when the phase list is
                // empty.
                TextBodySmall(offerItem.renewalPeriod)
            }
            Spacer(Modifier.width(32.dp))
        }
    }
}

/**
 * Draws a single phase as a price followed by a unit text, whose plural resource and count depend
 * on recurrenceMode.
 */
@Composable
fun PricePhase(pricingPhase: PricingPhaseItem, emphasized: Boolean, modifier: Modifier = Modifier) {
    // The numeric period value is read once and used below as the plural count, multiplied when
    // the phase repeats a fixed number of times.
    val periodValue = PeriodParser.getValueFromPeriod(pricingPhase.billingPeriod)
    Row(
        modifier = modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Modes 2 and 3 share the "for" wording and mode 1 uses the "per" wording; any other mode
        // falls back to R.plurals.blank.
        val perUnitStringId = when (pricingPhase.recurrenceMode) {
            2 -> PeriodParser.getForUnitFromPeriod(pricingPhase.billingPeriod)
            3 -> PeriodParser.getForUnitFromPeriod(pricingPhase.billingPeriod)
            1 -> PeriodParser.getPerUnitFromPeriod(pricingPhase.billingPeriod)
            else -> R.plurals.blank
        }
        // Only mode 2 multiplies by billingCycleCount, and a null count counts as 1; a period
        // value of 1 with 3 cycles gives 3, while modes 1 and 3 keep the period value as it is.
        val intervalValue = if (pricingPhase.recurrenceMode == 2) {
            periodValue * (pricingPhase.billingCycleCount ?: 1)
        } else {
            periodValue
        }
        // Emphasized prices use 20sp instead of 15sp; alignByBaseline on both texts keeps the
        // larger price and the unit label on one baseline.
        if (emphasized) {
            TextBodyLarge(
                pricingPhase.formattedPrice,
                fontSize = 20.sp,
                modifier = Modifier.alignByBaseline()
            )
        } else {
            TextBodyMedium(
                pricingPhase.formattedPrice,
                fontSize = 15.sp,
                modifier = Modifier.alignByBaseline()
            )
        }
        Spacer(Modifier.width(8.dp))
        // intervalValue serves both to choose the plural form and as the format argument shown in
        // the text.
        TextBodyMedium(
            pluralStringResource(
                perUnitStringId,
                intervalValue,
                intervalValue
            ), modifier = Modifier.alignByBaseline()
        )
        // The weighted spacer takes up the remaining width, so the price and label stay packed at
        // the start of the row.
        Spacer(Modifier.weight(1F))
    }
}

/**
 * A selected offer with one yearly phase shows the thick border and bold title, no "afterwards"
 * label, and an unemphasized price, since there is only one phase.
 */
@Preview(showBackground = true)
@Composable
private fun OfferItemViewPreview() {
    AppTheme {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            modifier = Modifier.padding(4.dp, 0.dp, 4.dp, 4.dp)
        ) {
            OfferItemView(
                selected = true,
                offerItem = OfferItem(
                    periodTitle = "1 Year",
                    description = "9Process Management\nMetatags\nText Format 17/17 Passes\nLinks\nWithout Ads",
                    pricingPhases = listOf(
                        PricingPhaseItem(
                            billingPeriod = "P1Y",
                            priceAmountMicros = 39990000,
                            formattedPrice = "€39.99",
                            recurrenceMode = 1,
                            billingCycleCount = 0,
                            currencyCode = "EUR",
                        )
                    ),
                    renewalPeriod = "1 Year is automatically renewed for 1 year for",
                    productDetails = null,
                    offerToken = "AxLfFq2MRFMtSDP0u/zQK/OP24DLn95m0SjFKz5IwE2Lw==",
                ), onClick = { })
        }
    }
}

/**
 * Two phases: the free weekly phase with mode 3 sorts first and is emphasized, and one
 * "afterwards" label separates it from the yearly price.
 */
@Preview(showBackground = true)
@Composable
private fun OfferItemViewPreview1() {
    AppTheme {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            modifier = Modifier.padding(4.dp, 0.dp, 4.dp, 4.dp)
        ) {
            OfferItemView(
                selected = false,
                offerItem = OfferItem(
                    periodTitle = "1 Year",
                    description = null,
                    pricingPhases = listOf(
                        PricingPhaseItem(
                            billingPeriod = "P1W",
                            priceAmountMicros = 0,
                            formattedPrice = "€0.00",
                            recurrenceMode = 3,
                            billingCycleCount = 0,
                            currencyCode = "EUR"
                        ),
                        PricingPhaseItem(
                            billingPeriod = "P1Y",
                            priceAmountMicros = 12000000,
                            formattedPrice = "€120.00",
                            recurrenceMode = 1,
                            billingCycleCount = 0,
                            currencyCode = "EUR"
                        )
                    ),
                    renewalPeriod = "1 Year is automatically renewed for 1 year for",
                    productDetails = null,
                    offerToken = "AxLfFq2MRFMtSDP0u//zQK/OP24DLn95m0SjFKz5IwE2Lw==",
                ), onClick = { })
        }
    }
}

/**
 * Three phases, the first two with mode 2, show the unit count scaled by billingCycleCount (2 and
 * 3) before the open-ended phase priced at €1.50.
 */
@Preview(showBackground = true)
@Composable
private fun OfferItemViewPreview2() {
    AppTheme {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            modifier = Modifier.padding(4.dp, 0.dp, 4.dp, 4.dp)
        ) {
            OfferItemView(
                selected = false,
                offerItem = OfferItem(
                    periodTitle = "30 Days",
                    description = null,
                    pricingPhases = listOf(
                        PricingPhaseItem(
                            billingPeriod = "P1W",
                            priceAmountMicros = 0,
                            formattedPrice = "€0.00",
                            recurrenceMode = 2,
                            billingCycleCount = 2,
                            currencyCode = "EUR"
                        ),
                        PricingPhaseItem(
                            billingPeriod = "P30D",
                            priceAmountMicros = 1000000,
                            formattedPrice = "€1.00",
                            recurrenceMode = 2,
                            billingCycleCount = 3,
                            currencyCode = "EUR"
                        ),
                        PricingPhaseItem(
                            billingPeriod = "P30D",
                            priceAmountMicros = 1500000,
                            formattedPrice = "€1.50",
                            recurrenceMode = 1,
                            billingCycleCount = 0,
                            currencyCode = "EUR"
                        )
                    ),
                    renewalPeriod = "30 Days are automatically renewed for 30 days for",
                    productDetails = null,
                    offerToken = "AxLfFq2MRFMtSDP0u//zQK/OP24DLn95m0SjFKz5IwE2Lw==",
                ), onClick = { })
        }
    }
}
