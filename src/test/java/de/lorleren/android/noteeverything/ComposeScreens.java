package de.lorleren.android.noteeverything;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reads and taps a Compose screen (and its open Compose dialogs) under Robolectric. */
public final class ComposeScreens
{
	private static void nodes(View view, List<SemanticsNode> out)
	{
		if (view instanceof ViewRootForTest)
		{
			// Compose lays out again when it draws, which a test's window never does.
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

	private static List<SemanticsNode> nodes(Activity activity)
	{
		List<SemanticsNode> out = new ArrayList<>();
		nodes(activity.getWindow().getDecorView(), out);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				nodes(dialog.getWindow().getDecorView(), out);
		return out;
	}

	/** A node's text, else its content description. */
	private static String text(SemanticsNode node)
	{
		List<AnnotatedString> text = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
		List<String> description = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getContentDescription(), () -> null);
		return text != null && !text.isEmpty() ? text.get(0).getText() : description != null && !description.isEmpty() ? description.get(0) : null;
	}

	/** Waits (in looper and real time: work runs on both) until the screen shows text. */
	public static SemanticsNode waitFor(Activity activity, String text)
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

	/** Taps the node, or the nearest clickable node around it. */
	public static void click(SemanticsNode node)
	{
		while (!node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()))
			node = node.getParent();
		node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
	}
}
