/*
 * Describes one context menu entry; entries are enabled unless stated otherwise.
 */
package de.lorleren.android.noteeverything.compose

data class ContextMenuItem(
    val id: Int,
    val title: String,
    val enabled: Boolean = true
)
