/*
 * Walks the context's wrapper chain to find a ComponentActivity, then registers a one-time
 * launcher under the key "barcode" with that activity's result registry. The callback passes on
 * the SCAN_RESULT extra when there is one, then unregisters the launcher.
 */
package de.lorleren.android.noteeverything.integration

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Scans a barcode with a scanner app (the SCAN intent) and hands the scanned text on.
 */
class BarcodeIntegration(private val context: Context) {

    fun scanBarcode(onScanned: (String) -> Unit) {
        var base = context
        while (base !is ComponentActivity && base is ContextWrapper) {
            base = base.baseContext
        }
        // A context that neither is nor wraps a ComponentActivity returns without scanning.
        val activity = base as? ComponentActivity ?: return
        var launcher: androidx.activity.result.ActivityResultLauncher<Intent>? = null
        launcher = activity.activityResultRegistry.register(
            "barcode", ActivityResultContracts.StartActivityForResult()
        ) { result ->
            result.data?.getStringExtra("SCAN_RESULT")?.let(onScanned)
            // The launcher is declared nullable first because the callback refers to it before the
            // assignment ends.
            launcher?.unregister()
        }
        launcher.launch(Intent("com.google.zxing.client.android.SCAN"))
    }
}
