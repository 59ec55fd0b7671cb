/*
 * An IOException subtype that carries only a message.
 */
package de.lorleren.android.noteeverything.gdrive

import java.io.IOException

class ResumableUploadSessionExpiredException(message: String) : IOException(message)
