/*
 * Draws a 32 dp icon for a note from its integer type code by picking a bundled drawable. For type
 * 3 with a non-empty photo URI, it instead loads that image asynchronously through Coil, using the
 * same drawable as placeholder and error image. Two previews render the icon for each provided
 * type and for a photo note.
 */
package de.lorleren.android.noteeverything.ui.noteslist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import coil3.compose.rememberAsyncImagePainter
import de.lorleren.android.noteeverything.R

@Composable
fun NoteTypeIcon(
    type: Int,
    modifier: Modifier = Modifier,
    photoUri: String? = null,
) {
    // Code 7 and any unlisted value, including negatives, fall through to the text icon, so
    // unknown types still render.
    val iconRes = when (type) {
        0 -> R.drawable.ic_36_note_text
        1 -> R.drawable.ic_36_note_voice
        2 -> R.drawable.ic_36_note_paint
        3 -> R.drawable.ic_36_note_photo
        4 -> R.drawable.ic_36_note_checklist
        5 -> R.drawable.ic_36_note_durablechecklist
        6 -> R.drawable.ic_36_note_gallery
        8 -> R.drawable.ic_36_note_video
        else -> R.drawable.ic_36_note_text
    }

    // Photo notes show the photo itself, falling back to the type icon while loading or on error
    if (type == 3 && !photoUri.isNullOrEmpty()) {
        Image(
            painter = rememberAsyncImagePainter(
                model = photoUri,
                placeholder = painterResource(iconRes),
                error = painterResource(iconRes),
            ),
            contentDescription = null,
            modifier = modifier
                .height(32.dp)
                .width(32.dp),
        )
        // Returning here keeps the fixed-icon Image below from also being drawn for a photo note.
        return
    }

    // Reached for every non-photo type, and for type 3 when photoUri is null or empty.
    Image(
        painter = painterResource(id = iconRes),
        contentDescription = "",
        modifier = modifier
            .height(32.dp)
            .width(32.dp),
        contentScale = ContentScale.Fit,
    )

}

@Preview
@Composable
fun NoteTypeIconPreview(
    @PreviewParameter(NoteTypePreviewParamenterProvider::class) type: Int,
) {
    Column {
        // The type comes from the parameter provider, so one preview renders per supplied value.
        NoteTypeIcon(type = type)
    }
}

@Preview
@Composable
fun NoteTypeIconPhotoPreview() {
    Column {
        NoteTypeIcon(
            type = 3,
            photoUri = "https://picsum.photos/200/300"
        )
    }
}
