/*
 * Registers a FileProvider whose shareable paths come from R.xml.file_paths.
 */
package de.lorleren.android.noteeverything.provider

import androidx.core.content.FileProvider
import de.lorleren.android.noteeverything.R

class NoteEverythingFileProvider: FileProvider(R.xml.file_paths)
