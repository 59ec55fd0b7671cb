/*
 * Extension functions that move Uris and DocumentFiles through WorkManager Data by storing each
 * Uri's string form and parsing it back when read.
 */
package de.lorleren.android.noteeverything.worker

import android.content.Context
import android.net.Uri

import androidx.documentfile.provider.DocumentFile
import androidx.work.Data

fun Data.getUri(key: String): Uri? {
    // A missing key becomes an empty string, which parses to a Uri equal to Uri.EMPTY, so null is
    // returned.
    val uriString = getString(key).orEmpty()
    val uri = Uri.parse(uriString)
    return if (uri == Uri.EMPTY) null else uri
}

fun Data.Builder.putUri(key: String, uri: Uri): Data.Builder {
    return putString(key, uri.toString())
}

fun Data.getDocumentFile(key: String, context: Context): DocumentFile? {
    val uri = getUri(key)
    val documentFile = if (uri == null) null else DocumentFile.fromSingleUri(context, uri)
    return documentFile
}

fun Data.Builder.putDocumentFile(key: String, documentFile: DocumentFile): Data.Builder {
    return putString(key, documentFile.uri.toString())
}
