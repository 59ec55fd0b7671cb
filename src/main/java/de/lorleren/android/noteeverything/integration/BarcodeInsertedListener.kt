package de.lorleren.android.noteeverything.integration

/**
 * Listener for barcode scan results.
 */
interface BarcodeInsertedListener {
    /**
     * Called with the scanned value as plain text.
     */
    fun onBarcodeScanned(value: String)
}
