package de.lorleren.android.noteeverything.compose.theme

import androidx.compose.material3.Typography

/**
 * Material 3's type scale; the app's texts set their own sizes and colours (compose/Text.kt).
 */
val typography = Typography()
