/*
 * Defines light and dark Material 3 color schemes that share the same primary and secondary brand
 * colors; the explicit values differ only in surface and onSurfaceVariant, and every other role
 * keeps the library's defaults.
 */
package de.lorleren.android.noteeverything.compose.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

val neDark = Color(0xFF1441AE)
val neLight = Color(0xFF50A0FF)

/**
 * Dark gray here keeps secondary text readable against the white light-mode surface.
 */
val colorOnSurfaceVariantLight = Color(0xFF505050)
val colorOnSurfaceVariantDark = Color(0xFFB6B6B6)

val AppLightColorScheme: ColorScheme = lightColorScheme(
    primary = neDark,
    onPrimary = Color.White,
    secondary = neLight,
    onSecondary = Color.White,
    surface = Color.White,
    onSurfaceVariant = colorOnSurfaceVariantLight,
)

val AppDarkColorScheme: ColorScheme = darkColorScheme(
    primary = neDark,
    onPrimary = Color.White,
    secondary = neLight,
    onSecondary = Color.White,
    surface = Color(0xFF121212),
    onSurfaceVariant = colorOnSurfaceVariantDark,
)
