/*
 * Wraps content in MaterialTheme with the light or dark app scheme and shared typography, inside a
 * Surface painting that scheme's surface color.
 */
package de.lorleren.android.noteeverything.compose.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

/**
 * darkTheme defaults to the system setting, but callers may force either scheme.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable() () -> Unit
) {

    MaterialTheme(
        colorScheme = if (darkTheme) AppDarkColorScheme else AppLightColorScheme,
        typography = typography
    ) {
        Surface {
            content()
        }
    }

}
