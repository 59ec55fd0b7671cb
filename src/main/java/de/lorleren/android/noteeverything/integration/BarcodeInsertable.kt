package de.lorleren.android.noteeverything.integration

/**
 * Fragments that can accept barcode scan results should implement this interface.
 */
interface BarcodeInsertable {
    /**
     * Nullable: implementers must cope with no listener being set.
     */
    var barcodeInsertedListener: BarcodeInsertedListener?
}
