/*
 * Holds one checklist entry's text and its raw checked status for printing.
 */
package de.lorleren.android.noteeverything.printing

data class ListItem(val text: String, val status: Int)
