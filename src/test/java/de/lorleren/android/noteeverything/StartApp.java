package de.lorleren.android.noteeverything;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (not a test: surefire's patterns leave it out): starts the app as
 * Android does, the Application and then the launcher activity that the manifest names, prints
 * the screen's views and texts and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	@Test
	public void start() throws Exception
	{
		android.content.Context context = ApplicationProvider.getApplicationContext();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
		String name = launchers.isEmpty() ? null : launchers.get(0).activityInfo.name;
		System.out.println("launcher: " + name);
		Class<? extends Activity> launcher;
		try
		{
			launcher = Class.forName(name).asSubclass(Activity.class);
		}
		catch (ClassNotFoundException | NullPointerException e)
		{
			System.out.println("the launcher activity is not in the build yet");
			return;
		}
		Activity activity = Robolectric.buildActivity(launcher, main.setClassName(context, name)).setup().get();
		// Robolectric hands the started activities back last first
		List<Intent> started = new ArrayList<>();
		for (Intent intent; (intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null; )
			started.add(0, intent);
		Intent next = started.isEmpty() ? null : started.get(0);
		if (next != null && next.getComponent() != null)
		{
			System.out.println("forwarded to " + next.getComponent().getClassName());
			for (Intent also : started.subList(1, started.size()))
				System.out.println("also started " + also.getComponent().getClassName());
			try
			{
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			catch (ClassNotFoundException e)
			{
				System.out.println("the next screen, " + next.getComponent().getClassName() + ", is not in the build yet");
				return;
			}
		}
		// What the screen loads off the main thread arrives through the main looper, and Compose
		// shows it on a later frame: give both time.
		for (int i = 0; i < 20; i++)
		{
			Thread.sleep(25);
			Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		System.out.println("screen of " + activity.getClass().getName() + ":");
		View root = activity.getWindow().getDecorView();
		print(root, "  ");
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-screen.png");
	}

	private static void print(View view, String indent)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		// A Compose view shows its texts through its semantics tree.
		if (view instanceof androidx.compose.ui.platform.ViewRootForTest)
		{
			// laid out first: Compose lays out new content when it draws
			((androidx.compose.ui.platform.ViewRootForTest) view).measureAndLayoutForTest();
			print(((androidx.compose.ui.platform.ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), indent + "  ");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	private static void print(androidx.compose.ui.semantics.SemanticsNode node, String indent)
	{
		java.util.List<androidx.compose.ui.text.AnnotatedString> text = node.getConfig().getOrElseNullable(androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getText(), () -> null);
		if (text != null && !text.isEmpty())
			System.out.println(indent + "\"" + text.get(0).getText() + "\"");
		for (androidx.compose.ui.semantics.SemanticsNode child : node.getChildren())
			print(child, indent);
	}
}
