/*
 * Hosts the Compose billing screen, and its main-thread @Subscribe handlers react to billing
 * events from the default EventBus. A completed purchase refreshes the BillingViewModel.
 * Pending-purchase and purchase-error notices appear as dialogs only while their sticky event is
 * still stored. Each sticky event is removed before its dialog is built, so a notice shows once.
 * onResume refreshes the model and rechecks both sticky events, so notices posted while the
 * activity was not resumed still appear.
 */
package de.lorleren.android.noteeverything.ui.billing

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.lorleren.android.noteeverything.NEActivity
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.billing.PurchaseCompletedEvent
import de.lorleren.android.noteeverything.billing.ShowPendingPurchaseInfoEvent
import de.lorleren.android.noteeverything.billing.ShowPurchaseErrorEvent
import de.lorleren.android.noteeverything.ui.billing.compose.BillingScreen
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BillingActivity : NEActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            BillingScreen()
        }
    }

    override fun onResume() {
        super.onResume()

        // The viewModels delegate resolves the activity-scoped instance, so this call and the one
        // in onPurchaseCompleted reach the same BillingViewModel.
        val viewModel by viewModels<BillingViewModel>()
        viewModel.update()

        // The events passed here only trigger the handlers: each handler checks the stored sticky
        // event itself, so no dialog shows when none is stored.
        checkForPurchaseError(ShowPurchaseErrorEvent(""))
        onShowPendingPurchaseInfo(ShowPendingPurchaseInfoEvent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseCompleted(event: PurchaseCompletedEvent) {
        val viewModel by viewModels<BillingViewModel>()
        viewModel.update()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowPendingPurchaseInfo(event: ShowPendingPurchaseInfoEvent) {
        if (EventBus.getDefault().getStickyEvent(ShowPendingPurchaseInfoEvent::class.java) != null) {
            EventBus.getDefault().removeStickyEvent(ShowPendingPurchaseInfoEvent::class.java)
            MaterialAlertDialogBuilder(this@BillingActivity)
                .setTitle(R.string.pending_purchase_title)
                .setMessage(R.string.pending_purchase_message)
                .setPositiveButton(R.string.ok) { di, _ -> di.dismiss() }
                .show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun checkForPurchaseError(event: ShowPurchaseErrorEvent) {
        if (EventBus.getDefault().getStickyEvent(ShowPurchaseErrorEvent::class.java) != null) {
            EventBus.getDefault().removeStickyEvent(ShowPurchaseErrorEvent::class.java)
            MaterialAlertDialogBuilder(this@BillingActivity)
                .setTitle(R.string.error)
                .setMessage(getString(R.string.error_billing, event.message))
                .setPositiveButton(R.string.ok) { di, _ -> di.dismiss() }
                .show()
        }
    }
}
