/*
 * Lets the user pick a folder named noteeverything through the storage access framework, then
 * starts MigrationService with that tree URI. When MigrationService reports that no file migration
 * is needed, onCreate starts the migration without restart and leaves the loading view showing.
 * The picked URI is stored in selectedUri by onActivityResult and checked by
 * checkStoragePermission, which enables or disables the start button. Progress arrives as
 * MigrationProgressEvent on the main thread. An error re-enables folder selection, while
 * completion opens NoteEverything and finishes this screen.
 */
package de.lorleren.android.noteeverything.migration

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.documentfile.provider.DocumentFile

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.CircularProgressIndicator

import de.lorleren.android.noteeverything.NEActivity
import de.lorleren.android.noteeverything.NoteEverything
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.ui.changelog.ChangelogActivity
import de.lorleren.android.noteeverything.util.AnalyticsHelper
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.StorageAccessHelper

import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MigrationActivity : NEActivity() {

	private lateinit var storageButton: Button
	private lateinit var progressBar: ProgressBar
	private lateinit var progressText: TextView
	private lateinit var startButton: Button
	private lateinit var selectedText: TextView
	private lateinit var content: View
	private lateinit var loading: CircularProgressIndicator
	private var helpWasShown = false
	/**
	 * Tree URI from the folder picker; null until a successful pick, and reset to null on any
	 * other result.
	 */
	private var selectedUri: Uri? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.migration_activity)
		storageButton = requireViewById(R.id.storage_button)
		startButton = requireViewById(R.id.start_button)
		progressBar = requireViewById(R.id.progress_bar)
		progressText = requireViewById(R.id.progress_text)
		selectedText = requireViewById(R.id.selected_uri)
		content = requireViewById(R.id.scrollView)
		loading = requireViewById(R.id.loading)

		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)

		// needed for supporting clicking on the links
		val explanation = requireViewById<TextView>(R.id.explanation)
		explanation.text =
			Html.fromHtml(getString(R.string.migration_explanation))
		explanation.movementMethod = LinkMovementMethod.getInstance()

		storageButton.setOnClickListener {
			try {
				StorageAccessHelper.requestMigrationDirGrant(this)
			} catch (e: Exception) {
				CrashlyticsHelper.getInstance().logNonFatal(e)
				AlertDialog.Builder(this)
					.setTitle(R.string.error_documentsui_title)
					.setMessage(R.string.error_documentsui_message)
					.setPositiveButton(R.string.error_documentsui_to_playstore) { _, _ ->
						val browserIntent = Intent(Intent.ACTION_VIEW)
						browserIntent.data =
							Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.nbu.files")
						startActivity(browserIntent)
					}.setNegativeButton(R.string.cancel, null)
					.show()
			}
		}
		startButton.setOnClickListener { migrate() }
		// The content only replaces the loading indicator when a file migration is actually
		// required.
		if (!MigrationService.checkFileMigrationRequired(this)) {
			// nothing to migrate
			AnalyticsHelper.getInstance().logMigrationNoAttachments()
			MigrationService.startMigrationWithoutRestart(this)
		} else {
			loading.visibility = View.GONE
			content.visibility = View.VISIBLE
		}
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menu?.add(R.string.migration_help)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// The help item is added without an id, so it is matched by title; both sides read
		// R.string.migration_help.
		if (item.title == getString(R.string.migration_help)) {
			handleHelpButton()
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onResume() {
		super.onResume()
		// Re-checks on every resume, so the status text and start button follow the current
		// selectedUri.
		checkStoragePermission()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only request code 52334 with RESULT_OK keeps the URI; a cancelled pick or another
		// request clears the selection.
		if (requestCode == 52334 && resultCode == RESULT_OK) {
			selectedUri = data!!.data
		} else {
			// reset:
			selectedUri = null
		}
		// re-check the folder
		checkStoragePermission()
	}

	/**
	 * Checks run in order: no URI, a name other than noteeverything (compared lowercased, so
	 * NoteEverything passes), then unreadable or not a directory. Only a URI that passes all three
	 * enables the start button.
	 */
	private fun checkStoragePermission() {
		if (selectedUri == null) {
			selectedText.text = getString(R.string.no_folder_selected)
			startButton.isEnabled = false
		} else {
			val dir = DocumentFile.fromTreeUri(this, selectedUri!!)
			val name = dir?.name?.lowercase(Locale.ROOT)
			if (name != "noteeverything") {
				selectedText.text = getString(R.string.migration_wrong_source_folder_error)
				startButton.isEnabled = false
			} else if (!dir!!.canRead() || !dir.isDirectory) {
				selectedText.text =
					getString(R.string.migration_grant_missing_source_folder_error)
				startButton.isEnabled = false
			} else {
				selectedText.text = getString(R.string.migration_permission_granted)
				startButton.isEnabled = true
			}
		}
	}

	/**
	 * Locks both buttons while a migration runs; selectedUri is non-null because the start button
	 * is enabled only after checkStoragePermission accepted a URI.
	 */
	private fun migrate() {
		storageButton.isEnabled = false
		startButton.isEnabled = false
		progressBar.isIndeterminate = true
		MigrationService.startStorageFrameworkMigration(this, selectedUri!!)
	}

	/**
	 * EventBus calls this on the main thread. A max of 0 makes the bar indeterminate, while
	 * progress 3 with max 10 shows a determinate bar at 30%. On error the folder button comes
	 * back, the start button follows the folder check, and the bar stops spinning.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onMigrationEvent(event: MigrationProgressEvent) {
		progressBar.max = event.max
		progressBar.progress = event.progress
		progressBar.isIndeterminate = (event.max == 0)
		progressText.text = event.message
		if (event.error) {
			storageButton.isEnabled = true
			checkStoragePermission()
			progressBar.isIndeterminate = false
		} else if (event.done) {
			// Finishing this screen keeps back navigation from returning to the migration.
			startActivity(Intent(this, NoteEverything::class.java))
			finish()
		}
	}

	/**
	 * The first use offers an email to support with the app version, device model and SDK level;
	 * helpWasShown turns true only once that intent is started. Later uses offer to start the
	 * migration with a null URI in place of a folder.
	 */
	private fun handleHelpButton() {
		if (!helpWasShown) {
			AnalyticsHelper.getInstance().logMigrationHelpRequested()
			MaterialAlertDialogBuilder(this).setMessage(R.string.migration_help_contact_support)
				.setPositiveButton(R.string.migration_contact_support) { _, _ ->
					val subject = "Migration problem: ${licenseChecker.humanReadableVersion}"
					val body = "\n\nModel: ${Build.MODEL}\n" +
							"Android SDK: ${Build.VERSION.SDK_INT}"
					val intent = Intent()
					intent.action = Intent.ACTION_SEND
					intent.type = "text/plain"
					intent.addCategory(Intent.CATEGORY_DEFAULT)
					intent.putExtra(
						Intent.EXTRA_EMAIL,
						arrayOf("support@vendor.example")
					)
					intent.putExtra(Intent.EXTRA_SUBJECT, subject)
					intent.putExtra(Intent.EXTRA_TEXT, body)
					startActivity(intent)
					helpWasShown = true
				}.setNegativeButton(R.string.cancel, null)
				.show()
		} else {
			// The support dialog was already shown.
			// Offer to start the migration without copying any files:
			MaterialAlertDialogBuilder(this).setMessage(R.string.migration_skip_copy_files)
				.setPositiveButton(R.string.migration_start_without_copy_files) { _, _ ->
					AnalyticsHelper.getInstance().logMigrationManuallySkipped()
					CrashlyticsHelper.getInstance()
						.logNonFatal(RuntimeException("Migration manually skipped"))
					MigrationService.startStorageFrameworkMigration(this, null)
				}.setNegativeButton(R.string.cancel, null)
				.show()
		}
	}

	companion object {
		/**
		 * A missing preference reads as false, so the user counts as not migrated.
		 */
		fun isMigrated(activity: Activity): Boolean {
			return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
				"migrated_to_storage_framework",
				false
			)
		}

		/**
		 * Checks whether the user has been migrated and, if not, opens the migration screen
		 */
		fun checkForMigration(activity: Activity) {
			// Both screens are excluded so the migration screen does not relaunch itself and the
			// changelog is not interrupted.
			if (activity::class.java != MigrationActivity::class.java
				&& activity::class.java != ChangelogActivity::class.java
				&& !isMigrated(activity)
			) {
				val intent = Intent(activity, MigrationActivity::class.java)
				activity.startActivity(intent)
				activity.finish()
			}
		}
	}
}
