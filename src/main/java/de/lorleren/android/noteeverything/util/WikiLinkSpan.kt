/*
 * A clickable span for a wiki-style link that opens the note with the given title. When clicked,
 * it looks up the title through the notes provider. If a note is found, it opens that note for
 * editing by its id URI. Otherwise it starts EditTextNote to create a new note with that title in
 * the current folder.
 */
package de.lorleren.android.noteeverything.util

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import de.lorleren.android.noteeverything.EditTextNote
import de.lorleren.android.noteeverything.provider.Notes

class WikiLinkSpan(
    private val wikiTitle: String,
    private val currentFolder: String
) : ClickableSpan() {
    override fun onClick(widget: View) {
        val uri = Uri.withAppendedPath(Notes.CONTENT_URI, wikiTitle)
        // -1 means not found, and it stays that way when the query returns no cursor or no row.
        var noteId = -1L
        
        val context = widget.context
        context.contentResolver.query(uri, arrayOf("_id"), null, null, null)?.use {
            if (it.moveToFirst()) {
                noteId = it.getLong(0)
            }
        }

        val editNote = Intent()
        if (noteId == -1L) {
            // Create new note
            editNote.action = Intent.ACTION_INSERT
            // The create path names its activity explicitly, while the edit path relies on
            // whichever activity resolves ACTION_EDIT for the note URI.
            editNote.setClass(context, EditTextNote::class.java)
            editNote.putExtra("title", wikiTitle)
            editNote.putExtra("folder", currentFolder)
        } else {
            // Edit existing note
            editNote.action = Intent.ACTION_EDIT
            val internalNoteUri = ContentUris.withAppendedId(Notes.CONTENT_URI, noteId)
            editNote.data = internalNoteUri
        }

        // If the activity cannot start, for example because nothing handles the intent, the click
        // does nothing.
        try {
            context.startActivity(editNote)
        } catch (e: Exception) {
            // Ignored
        }
    }
}
