/*
 * Renders a one-line header strip: a 16 dp folder icon followed by the given text, in white on a
 * dark grey background that fills the available width. The text is limited to one line and ends
 * with an ellipsis when too long, so a long name never makes the bar taller. The preview shows the
 * bar with a sample label.
 */
package de.lorleren.android.noteeverything.ui.noteslist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.lorleren.android.noteeverything.R

@Composable
fun FolderBar(text: String, modifier: Modifier = Modifier) {
	// The caller's modifier comes first and the background is applied before the padding, so the
	// grey also covers the 4 dp inset around the row.
	Box(
		modifier = modifier
			.background(Color(0xFF444444))
			.padding(horizontal = 4.dp, vertical = 4.dp)
			.fillMaxWidth(),
		contentAlignment = Alignment.TopStart
	) {
		Row(
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.Top
		) {
			Image(
				painter = painterResource(R.drawable.ic_16_ind_folder),
				contentDescription = "",
				modifier = Modifier.height(16.dp).width(16.dp),
				contentScale = ContentScale.Fit
			)
			// The 4 dp start padding separates the text from the icon.
			Text(
				text = text,
				modifier = Modifier.padding(start = 4.dp),
				color = Color.White,
				overflow = TextOverflow.Ellipsis,
				maxLines = 1
			)
		}
	}
}

@Preview
@Composable
fun FolderBarPreview() {
	FolderBar("Folder")
}
