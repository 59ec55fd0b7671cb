package de.lorleren.android.noteeverything.util

/**
 * Exception that is thrown, when no network is available
 */
class NoNetworkException(message: String) : RuntimeException(message)
