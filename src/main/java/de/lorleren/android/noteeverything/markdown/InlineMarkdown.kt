/*
 * Gates inline markdown handling on two preference checks and offers plain and styled-run views of
 * a string. isEnabled needs both the inline_markdown flag, which defaults to true, and
 * PreferencesHelper.hasSubscription on the default preferences. The other methods return null or
 * empty input unchanged, and they do the same when the check fails.
 */
package de.lorleren.android.noteeverything.markdown

import android.content.Context
import androidx.preference.PreferenceManager
import unnamed.PreferencesHelper
import kotlin.jvm.JvmStatic

object InlineMarkdown {
    @JvmStatic
    fun isEnabled(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("inline_markdown", true)
            && PreferencesHelper.hasSubscription(PreferenceManager.getDefaultSharedPreferences(context))
    }

    @JvmStatic
    fun stripIfEnabled(context: Context, text: String?): String? {
        if (text.isNullOrEmpty() || !isEnabled(context)) return text
        return InlineMarkdownParser.strip(text)
    }

    @JvmStatic
    fun printRunsIfEnabled(context: Context, text: String?): List<Map<String, Any>>? {
        if (text.isNullOrEmpty() || !isEnabled(context)) return null
        // Each run becomes a map holding its text and three booleans for bold, italic and
        // strikethrough.
        return InlineMarkdownParser.toRuns(text).map { run ->
            mapOf(
                "text" to run.text,
                "bold" to run.styles.contains(InlineMarkdownParser.Style.BOLD),
                "italic" to run.styles.contains(InlineMarkdownParser.Style.ITALIC),
                "strikethrough" to run.styles.contains(InlineMarkdownParser.Style.STRIKETHROUGH)
            )
        }
    }
}
