package de.lorleren.android.noteeverything.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Pro subscription screen (J40), reached from a Pro gate; with no store the state is unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest
{
	private final Context context = ApplicationProvider.getApplicationContext();
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@After
	public void closeScreens()
	{
		for (ActivityController<?> controller : opened)
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void nodes(View view, List<SemanticsNode> out)
	{
		if (view instanceof ViewRootForTest)
		{
			((ViewRootForTest) view).measureAndLayoutForTest();
			walk(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
		}
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				nodes(((ViewGroup) view).getChildAt(i), out);
	}

	private static void walk(SemanticsNode node, List<SemanticsNode> out)
	{
		out.add(node);
		for (SemanticsNode child : node.getChildren())
			walk(child, out);
	}

	/** The semantics nodes of the screen and of its open Compose dialogs. */
	private static List<SemanticsNode> nodes(Activity activity)
	{
		List<SemanticsNode> out = new ArrayList<>();
		nodes(activity.getWindow().getDecorView(), out);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				nodes(dialog.getWindow().getDecorView(), out);
		return out;
	}

	private static String text(SemanticsNode node)
	{
		List<AnnotatedString> text = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
		List<String> description = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getContentDescription(), () -> null);
		return text != null && !text.isEmpty() ? text.get(0).getText() : description != null && !description.isEmpty() ? description.get(0) : null;
	}

	/** Waits (in looper and real time: billing retries on both) until the screen shows text. */
	private static SemanticsNode waitFor(Activity activity, String text)
	{
		List<String> seen = new ArrayList<>();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; )
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			seen.clear();
			for (SemanticsNode node : nodes(activity))
			{
				if (text.equals(text(node)))
					return node;
				seen.add(text(node));
			}
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
		throw new AssertionError(text + " not in " + seen);
	}

	private static void click(SemanticsNode node)
	{
		while (!node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()))
			node = node.getParent();
		node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
	}

	@Test
	public void printGateOpensTheSubscriptionScreenAndOnlyAPurchaseOpensTheGate() throws Exception
	{
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
		ActivityController<NotesList> listController = Robolectric.buildActivity(NotesList.class).setup();
		opened.add(listController);
		NotesList list = listController.get();
		NoteItem note = new NoteItemPreviewProvider().getValues().iterator().next();
		ContextMenuItem print = new ContextMenuItem(2131755900, "Print", true);

		// A free user's print: the Pro hint, whose Subscribe opens the subscription screen.
		list.bridge.getOnContextMenuItemSelected().invoke(print, note);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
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
		waitFor(billing, context.getString(R.string.restore_purchases_error_title));
		click(waitFor(billing, context.getString(R.string.dialog_ok)));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isprsu", false));

		// The test's own purchase, handed to the purchase handler as the store would.
		Purchase purchase = new Purchase("{\"productId\":\"pro_features\",\"purchaseState\":0,\"purchaseToken\":\"t1\",\"acknowledged\":true,\"autoRenewing\":true}", "");
		BillingService.Companion.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(purchase));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isprsu", false));
		waitFor(billing, context.getString(R.string.thank_you));
		waitFor(billing, context.getString(R.string.manage_subscription));

		list.bridge.getOnContextMenuItemSelected().invoke(print, note);
		started = shadowOf(list).getNextStartedActivity();
		assertEquals("de.lorleren.android.noteeverything.ui.printing.PrintingActivity", started.getComponent().getClassName());
	}
}
