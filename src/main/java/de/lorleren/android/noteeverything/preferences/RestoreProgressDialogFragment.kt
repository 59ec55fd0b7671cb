/*
 * Shows a spinner dialog that cannot be cancelled while the unique work named "restore" runs. The
 * dialog is built in onCreateDialog. From onCreate, the fragment observes that work's WorkInfo
 * LiveData. Once the work finishes, the dialog's message changes. On failure, the dialog is
 * dismissed and an error alert is shown instead.
 */
package de.lorleren.android.noteeverything.preferences

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.lorleren.android.noteeverything.R

class RestoreProgressDialogFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Blocks back-press and outside-touch dismissal, so the dialog stays until the observer
        // dismisses it.
        isCancelable = false

        val workManager = WorkManager.getInstance(requireContext())
        val restoreTaskInfoLiveData = workManager.getWorkInfosForUniqueWorkLiveData("restore")
        // The observer is tied to this fragment's lifecycle, and only the first WorkInfo in the
        // list is checked.
        restoreTaskInfoLiveData.observe(this) { workInfos ->
            if (workInfos.isNotEmpty()) {
                if (workInfos[0].state.isFinished) {
                    // The type check guards the cast. Every finished state, including FAILED and
                    // CANCELLED, switches the message.
                    val pd = dialog
                    if (pd is ProgressDialog) {
                        pd.setMessage(getString(R.string.restore_restarting_app))
                    }
                }
                if(workInfos[0].state == WorkInfo.State.FAILED) {
                    // A FAILED run has already passed the finished branch above; dismissing here
                    // replaces the progress dialog with the error alert.
                    dismiss()
                    MaterialAlertDialogBuilder(requireContext())
                        .setMessage(R.string.task_restore_error)
                        .setPositiveButton(R.string.ok, null)
                        .show()
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val pd = ProgressDialog(requireContext(), theme)
        pd.setTitle(R.string.please_wait)
        pd.setMessage(getString(R.string.task_restore))
        pd.isIndeterminate = true
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        return pd
    }

    companion object {
        const val TAG = "RestoreProgressDialogFragment"
    }
}
