/*
 * Renders a full-screen billing error panel: a fixed title and subtitle from resources, then the
 * caller's message shown on its own and again inside a formatted description. A weighted spacer
 * pushes two actions to the bottom. One opens a chooser for a support mail intent; the other hands
 * control back to the caller through onClick.
 */
package de.lorleren.android.noteeverything.ui.billing.compose

import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.TextBodyLarge
import de.lorleren.android.noteeverything.compose.TextBodyMedium
import de.lorleren.android.noteeverything.util.SupportHelper

@Composable
fun ErrorContent(message: String, title: String? = null, modifier: Modifier = Modifier, onClick: () -> Unit = {}){
    // Read during composition because the click lambda below runs later, outside composition, and
    // cannot read LocalContext itself.
    val context = LocalContext.current

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        ) {
        TextBodyLarge(stringResource(R.string.subscription_error_title))
        Spacer(modifier = Modifier.height(16.dp))

        TextBodyMedium(
            stringResource(R.string.subscription_error_subtitle),
            modifier = Modifier.fillMaxWidth(),
            fontSize = 18.sp
        )
        Spacer(modifier = Modifier.height(16.dp))
        TextBodyMedium(
            message,
            modifier = Modifier.fillMaxWidth(),
            fontSize = 18.sp
        )
        Spacer(modifier = Modifier.height(32.dp))
        // The message is passed as the format argument of the description resource.
        TextBodyMedium(
            stringResource(R.string.subscription_error_description, message),
            modifier = Modifier.fillMaxWidth()
        )

        // Takes whatever height is left in the full-size column, which keeps the two buttons at
        // the bottom; when the content is taller than the screen it gets zero height.
        Spacer(modifier = Modifier.weight(1f))

        // Wraps the support mail intent in a chooser titled with the contact_support string; a
        // null title becomes an empty string before the intent is built.
        TextButton(
            onClick = {
                context.startActivity(
                    Intent.createChooser(
                        SupportHelper.getSupportMailIntent(context, title ?: ""),
                        context.getString(R.string.contact_support)
                    )
                )
            },
            modifier = Modifier.align(Alignment.Start),
            content = { Text("Contact Support") }
        )


        Spacer(modifier = Modifier.height(16.dp))
        // Retrying is left entirely to onClick, whose default does nothing.
        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            content = { Text("Try again") }
        )
    }
}

@Preview
@Composable
private fun ErrorContentPreview(){
    // Only the required message is supplied, so title stays null and the retry button does
    // nothing.
    Scaffold(content = {
        ErrorContent("Error")
    })
}
