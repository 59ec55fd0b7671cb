/*
 * Renders a square, display-only checkbox icon whose drawable is picked from the checked flag. It
 * also has a preview composable that stacks the unchecked and checked icons.
 */
package de.lorleren.android.noteeverything.ui.noteslist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.lorleren.android.noteeverything.R

@Composable
fun Checkbox(
    checked: Boolean,
    modifier: Modifier = Modifier,
) {
    // There is no click handling here, so any toggling must come from the caller, for example
    // through the modifier. Fit scales the drawable into the 32 by 32 dp box without cropping.
    Image(
        painter =
            painterResource(
                if (checked) R.drawable.ic_36_list_checked else R.drawable.ic_36_list_checkbox,
            ),
        contentDescription = "",
        modifier = modifier.height(32.dp).width(32.dp),
        contentScale = ContentScale.Fit,
    )
}

/**
 * At 230 dpi the 720 px wide device is about 720 × 160 / 230 ≈ 501 dp wide. Each 32 dp icon takes
 * about 32 × 230 / 160 = 46 px.
 */
@Preview(
    showBackground = true,
    locale = "EN",
    device = "spec:width=720px,height=1280px,dpi=230",
    name = "Checkbox",
)
@Composable
fun CheckboxPreview() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Checkbox(checked = false)
        Checkbox(checked = true)
    }
}
