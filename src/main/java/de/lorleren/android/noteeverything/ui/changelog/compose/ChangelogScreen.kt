/*
 * Shows the app's changelog as a full-screen Compose screen. ChangelogScreen reads a raw YAML
 * resource once, parses it with SnakeYAML into ChangelogData and shows a spinner until loading
 * ends. If loading fails, it logs a non-fatal error and calls onDismiss. ChangelogContent then
 * renders the parsed entries in a scrolling list above a fixed footer. The footer holds a feedback
 * text that opens a support mail and a close button, and the caller's onDismiss is the only way
 * the screen ends.
 */
package de.lorleren.android.noteeverything.ui.changelog.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.parseMarkdown
import de.lorleren.android.noteeverything.compose.theme.AppTheme
import de.lorleren.android.noteeverything.model.ChangelogData
import de.lorleren.android.noteeverything.model.ChangelogEntry
import de.lorleren.android.noteeverything.model.ChangelogSection
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.SupportHelper
import org.yaml.snakeyaml.Yaml

@Composable
fun ChangelogScreen(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Both values are kept by remember across recompositions; changelogData stays null until
    // parsing succeeds, and isLoading starts true so the first frame is the spinner.
    var changelogData by remember { mutableStateOf<ChangelogData?>(null) }
    var isLoading by remember { mutableStateOf(true) }

    // The Unit key makes the load run once while the screen stays in composition, not on every
    // recomposition; reading and parsing run inside this coroutine without switching dispatcher.
    LaunchedEffect(Unit) {
        try {
            val inputStream = context.resources.openRawResource(R.raw.changelog)
            // use closes the reader, and with it the raw resource stream, even when reading
            // throws.
            val text = inputStream.bufferedReader().use { it.readText() }
            val yaml = Yaml()
            // loadAs builds a ChangelogData from the YAML text; a document that does not fit the
            // class throws and lands in the catch below.
            changelogData = yaml.loadAs(text, ChangelogData::class.java)
        } catch (e: Exception) {
            // Any exception from opening, reading or parsing is reported as non-fatal and the
            // screen is closed, so the user does not stay on a broken changelog.
            CrashlyticsHelper.getInstance().logNonFatal(e)
            onDismiss()
        } finally {
            // Runs on success and failure alike, so the spinner is always replaced once the effect
            // finishes.
            isLoading = false
        }
    }

    AppTheme {
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            // When loading has ended but changelogData is still null, this branch draws nothing.
            changelogData?.let { data ->
                ChangelogContent(data, onDismiss)
            }
        }
    }
}

@Composable
private fun ChangelogContent(
    data: ChangelogData,
    onDismiss: () -> Unit
) {
    // Padding from the system bar insets keeps both the list and the footer clear of the status
    // and navigation bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(WindowInsets.systemBars.asPaddingValues()),
    ) {
        // weight(1f) gives the list all the height the footer leaves, so the list scrolls while
        // the footer stays pinned at the bottom.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // With spacedBy(16.dp) this spacer puts 24 + 16 = 40 dp between the top inset and the
            // title.
            item {
                Spacer(modifier = Modifier.height(24.dp))
            }
            item {
                Text(
                    text = stringResource(R.string.changelog_title),
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontWeight = FontWeight.ExtraBold,
                        color = MaterialTheme.colorScheme.primary
                    ),
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            }
            // One card per entry, shown in the order the YAML lists them.
            items(data.entries) { entry ->
                ChangelogEntryCard(entry)
            }
            // Leaves 16 + 8 = 24 dp below the last card, so it does not sit against the footer's
            // shadow.
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
        
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 8.dp
        ) {
            Column {
                // The click lambda below runs outside composition, so the context is captured here
                // for it to use.
                val context = androidx.compose.ui.platform.LocalContext.current
                // parseMarkdown turns the feedback string resource into annotated text, with the
                // theme's secondary color passed as its primaryColor.
                val annotatedText = parseMarkdown(
                    text = stringResource(R.string.changelog_feedback_contact),
                    primaryColor = MaterialTheme.colorScheme.secondary
                )
                ClickableText(
                    text = annotatedText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 24.dp),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    ),
                    onClick = { _ ->
                        // Any click on the feedback text opens the support mail
                        val mailIntent = SupportHelper.getSupportMailIntent(context, "")

                        try {
                            // Any exception from starting the mail activity is caught and ignored,
                            // so a click that finds no handler leaves the screen as it was.
                            context.startActivity(mailIntent)
                        } catch (_: Exception) {
                        }
                    }
                )
                // The button calls the caller's onDismiss directly; this composable keeps no
                // visibility state of its own.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary
                    )
                ) {
                    Text(stringResource(R.string.close))
                }
            }
        }
    }
}

/**
 * Renders ChangelogContent with inline sample data, skipping the resource load, so the layout and
 * markdown styling of the items can be checked in the IDE.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewChangelogContent() {
    AppTheme {
        ChangelogContent(
            data = ChangelogData(
                entries = listOf(
                    ChangelogEntry(
                        version = "v1.0.0",
                        sections = listOf(
                            ChangelogSection(
                                title = "Features",
                                items = listOf(
                                    "First stable release",
                                    "Jetpack Compose Migration",
                                    "Material 3 implementation"
                                )
                            ),
                            ChangelogSection(
                                title = "Fixes",
                                items = listOf(
                                    "Removed legacy toolbar",
                                    "Improved performance"
                                )
                            )
                        )
                    ),
                    ChangelogEntry(
                        version = "v0.0.10",
                        sections = listOf(
                            ChangelogSection(
                                title = "Features",
                                items = listOf(
                                    "**New**: Attachment preview in list widget.",
                                    "List widget now shows a **preview of the attachment content**. This helps you remember what was *linked* to your note."
                                )
                            ),
                            ChangelogSection(
                                title = "Fixed",
                                items = listOf(
                                    "List title in widgets now uses the **correct font size**. The widget now supports 3 font sizes: Small, Medium, and Large.",
                                    "Markdown text is now also displayed without extra empty lines between list items"
                                )
                            )
                        )
                    )
                )
            ),
            onDismiss = { }
        )
    }
}
