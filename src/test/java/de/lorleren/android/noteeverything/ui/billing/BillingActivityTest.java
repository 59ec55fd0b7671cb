/*
 * Follows the Pro gate from the notes list to the subscription screen and back. A free user's
 * print from the list's context menu shows a dialog whose positive button starts BillingActivity.
 * Robolectric records that start without launching it, so the activity is built from the recorded
 * intent. With the NoPlayStore rule applied, the screen shows its disconnected error, and the
 * restore check leaves "isprsu" false. A purchase passed to BillingService's onPurchasesUpdated
 * then sets it, and after that the same print starts the printing activity. Each controller that
 * is opened is kept so the teardown can close it.
 */
package de.lorleren.android.noteeverything.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static de.lorleren.android.noteeverything.ComposeScreens.click;
import static de.lorleren.android.noteeverything.ComposeScreens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.billing.BillingService;
import de.lorleren.android.noteeverything.compose.ContextMenuItem;
import de.lorleren.android.noteeverything.ui.noteslist.compose.NoteItem;
import de.lorleren.android.noteeverything.ui.noteslist.compose.NoteItemPreviewProvider;

import org.junit.After;
import de.lorleren.android.noteeverything.NoPlayStore;
import de.lorleren.android.noteeverything.TestHost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The Pro subscription screen, reached from a Pro gate; with no store the state is unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();
	/**
	 * Holds every controller built in the test; all of them are handed to TestHost.closeScreens
	 * afterward.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@After
	public void closeScreens()
	{
		TestHost.closeScreens(opened);
	}

	@Test
	public void printGateOpensTheSubscriptionScreenAndOnlyAPurchaseOpensTheGate() throws Exception
	{
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		// Marks migrated_to_storage_framework as done before NotesList is built.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
		ActivityController<NotesList> listController = Robolectric.buildActivity(NotesList.class).setup();
		opened.add(listController);
		NotesList list = listController.get();
		// The first note from the preview provider is the target of both prints.
		NoteItem note = new NoteItemPreviewProvider().getValues().iterator().next();
		// The print menu item is built with its numeric id as it stands; the bridge's handler is
		// invoked with it directly rather than through a menu.
		ContextMenuItem print = new ContextMenuItem(2131755900, "Print", true);

		// A free user's print: the Pro hint, whose Subscribe opens the subscription screen.
		list.bridge.getOnContextMenuItemSelected().invoke(print, note);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The recorded intent must name BillingActivity and is then reused to build that activity.
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<BillingActivity> controller = Robolectric.buildActivity(BillingActivity.class, started).setup();
		opened.add(controller);
		BillingActivity billing = controller.get();
		// No store: the error content with its retry.
		waitFor(billing, context.getString(R.string.billing_error_service_disconnected));
		waitFor(billing, "Try again");
		// The top bar's check finds no subscription.
		click(waitFor(billing, "Check for updates"));
		// The check shows its error title and is dismissed with OK; "isprsu" stays false, so the
		// check did not grant Pro.
		waitFor(billing, context.getString(R.string.restore_purchases_error_title));
		click(waitFor(billing, context.getString(R.string.dialog_ok)));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isprsu", false));

		// The test's own purchase, handed to the purchase handler as the store would.
		Purchase purchase = new Purchase("{\"productId\":\"pro_features\",\"purchaseState\":0,\"purchaseToken\":\"t1\",\"acknowledged\":true,\"autoRenewing\":true}", "");
		// An OK result carrying the parsed purchase marks the user Pro in "isprsu", and the open
		// screen switches to its thank-you content with a manage-subscription link.
		BillingService.Companion.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(purchase));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isprsu", false));
		waitFor(billing, context.getString(R.string.thank_you));
		waitFor(billing, context.getString(R.string.manage_subscription));

		// The same print now passes the gate: no dialog is clicked, and the next started activity
		// is the printing screen.
		list.bridge.getOnContextMenuItemSelected().invoke(print, note);
		started = shadowOf(list).getNextStartedActivity();
		assertEquals("de.lorleren.android.noteeverything.ui.printing.PrintingActivity", started.getComponent().getClassName());
	}
}
