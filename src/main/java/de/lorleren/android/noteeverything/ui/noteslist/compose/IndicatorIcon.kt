/*
 * Draws a 16 dp indicator image when it is visible, and otherwise a blank spacer of the same size.
 * This lets a row of indicators keep fixed positions whether or not each icon is shown. Two
 * previews render the shown and hidden states.
 */
package de.lorleren.android.noteeverything.ui.noteslist.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.lorleren.android.noteeverything.R

@Composable
fun IndicatorIcon(@DrawableRes drawableResId: Int, visible: Boolean, modifier: Modifier = Modifier) {
	if (visible) {
		Image(
			painter = painterResource(drawableResId),
			contentDescription = "",
			modifier = modifier.height(16.dp).width(16.dp),
			contentScale = ContentScale.Fit
		)
	} else {
		// This branch builds a new Modifier, so the caller's modifier is applied only when the
		// icon is visible.
		Spacer(modifier = Modifier.size(16.dp))
	}
}

@Preview
@Composable
fun IndicatorIconPreviewShown() {
	IndicatorIcon(R.drawable.ic_16_ind_encrypted, true)
}

@Preview
@Composable
fun IndicatorIconPreviewHidden() {
	IndicatorIcon(R.drawable.ic_16_ind_encrypted, false)
}
