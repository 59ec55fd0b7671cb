package de.lorleren.android.noteeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ImportDialogClickListener;
import unnamed.NotesProviderContract;

/** Export text notes to a folder and one note to a file; import CSV, Outlook CSV, a text file and a folder of files. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();
	private NotesList list;

	@Before
	public void setUp()
	{
		WorkManagerTestInitHelper.initializeTestWorkManager(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("migrated_to_storage_framework", true).commit();
		list = Robolectric.buildActivity(NotesList.class).get();
		list.curfolder = "\u25baHome";
	}

	private Uri note(String title, String body, String folder)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("body", body);
		values.put("type", 0);
		values.put("folder", folder);
		return context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);
	}

	/** "folder|title|body" of every note, in id order. */
	private List<String> notes()
	{
		List<String> out = new ArrayList<>();
		try (Cursor c = context.getContentResolver().query(NotesProviderContract.CONTENT_URI, new String[]{"folder", "title", "body"}, null, null, "_id"))
		{
			while (c.moveToNext())
				out.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		}
		return out;
	}

	private File file(String name, String content) throws Exception
	{
		File f = new File(context.getCacheDir(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** A folder that the system's picker returned, with read and write granted. */
	private Uri grantedTree(File folder)
	{
		Uri tree = FolderDocumentsProvider.tree(folder);
		context.grantUriPermission(context.getPackageName(), tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return tree;
	}

	private WorkInfo awaitUnique(String name) throws Exception
	{
		for (int i = 0; i < 600; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
			if (!infos.isEmpty() && infos.get(0).getState().isFinished()) return infos.get(0);
			Thread.sleep(50);
		}
		throw new AssertionError("work did not finish");
	}

	/** The CSV import as the list starts it once its help dialog's OK has picked the file. */
	private List<String> importCsv(int requestCode, String csv) throws Exception
	{
		list.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("import.csv", csv))));
		assertEquals(WorkInfo.State.SUCCEEDED, awaitUnique("import").getState());
		return notes();
	}

	/** The list's export writes the text notes outside the recycle bin to the picked folder; ExportNote writes one note. */
	@Test
	public void exportNotes() throws Exception
	{
		long shopping = ContentUris.parseId(note("Shopping", "milk, bread", "\u25baHome"));
		long ideas = ContentUris.parseId(note("Ideas", "write a song", "\u25ba"));
		Uri plans = note("Plans", "travel", "\u25baHome");
		// Deleted: the note goes to the recycle bin.
		context.getContentResolver().delete(note("Old", "gone", "\u25ba"), null, null);
		File folder = new File(context.getCacheDir(), "export");
		folder.mkdirs();
		Uri tree = grantedTree(folder);
		// an earlier export's file goes; a file of the user's own stays
		Files.write(new File(folder, "text99_Old.txt").toPath(), new byte[0]);
		Files.write(new File(folder, "textbook.txt").toPath(), new byte[0]);

		list.exportAction.performAction();
		Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
		list.onActivityResult(2131755321, Activity.RESULT_OK, new Intent().setData(tree));
		assertEquals(WorkInfo.State.SUCCEEDED, awaitUnique("exportToSD").getState());

		String[] names = folder.list();
		Arrays.sort(names);
		String[] expected = {"text" + shopping + "_Shopping.txt", "text" + ideas + "_Ideas.txt", "text" + ContentUris.parseId(plans) + "_Plans.txt", "textbook.txt"};
		Arrays.sort(expected);
		assertEquals(Arrays.asList(expected), Arrays.asList(names));
		assertEquals("Shopping\nmilk, bread", new String(Files.readAllBytes(new File(folder, "text" + shopping + "_Shopping.txt").toPath()), StandardCharsets.UTF_8));

		ExportNote export = Robolectric.buildActivity(ExportNote.class, new Intent().setData(plans).setClass(context, ExportNote.class)).setup().get();
		export.findViewById(R.id.btnExport).performClick();
		File out = new File(Environment.getExternalStorageDirectory(), "Plans.txt");
		assertEquals("travel", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		assertTrue(export.isFinishing());

		// an attachment whose file name has no dot is saved beside it under the note's name alone
		ContentValues attachment = new ContentValues();
		attachment.put("data_uri", file("sketch", "lines").getAbsolutePath());
		context.getContentResolver().update(plans, attachment, null, null);
		export = Robolectric.buildActivity(ExportNote.class, new Intent().setData(plans).setClass(context, ExportNote.class)).setup().get();
		((android.widget.CheckBox) export.findViewById(R.id.chkAttachment)).setChecked(true);
		export.findViewById(R.id.btnExport).performClick();
		File plansAttachment = new File(Environment.getExternalStorageDirectory(), "Plans");
		assertEquals("lines", new String(Files.readAllBytes(plansAttachment.toPath()), StandardCharsets.UTF_8));

		// a full storage (/dev/full) fails the attachment's copy, and the export says so
		plansAttachment.delete();
		Files.createSymbolicLink(plansAttachment.toPath(), new File("/dev/full").toPath());
		export = Robolectric.buildActivity(ExportNote.class, new Intent().setData(plans).setClass(context, ExportNote.class)).setup().get();
		((android.widget.CheckBox) export.findViewById(R.id.chkAttachment)).setChecked(true);
		export.findViewById(R.id.btnExport).performClick();
		assertEquals(context.getString(R.string.error_writing_file), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** The list's import choices: CSV rows into category folders, a text file, a folder of files (vCards) through MassImport; and the file picker. */
	@Test
	public void importNotes() throws Exception
	{
		List<String> expected = new ArrayList<>(Arrays.asList("\u25baWork|Call Bob|\nabout the offer", "\u25baHome|Water plants|", "\u25baWork|Send invoice|"));
		assertEquals(expected, importCsv(2131755391, "\"Work\",\"Call Bob\r\nabout the offer\"\r\n\"Home\",\"Water plants\"\r\n\"Work\",\"Send invoice\"\r\n"));

		new ImportDialogClickListener(list, (byte) 0).onClick(null, 0);
		Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("text/plain", pick.getType());
		list.onActivityResult(2131755395, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("recipe.txt", "Flour and water"))));
		Robolectric.buildActivity(EditTextNote.class, shadowOf(list).getNextStartedActivity()).setup().pause();
		expected.add("\u25baHome|recipe|Flour and water");
		assertEquals(expected, notes());

		String vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:Anna Berg\nTEL:123\nEND:VCARD\n";
		Uri tree = grantedTree(file("contacts/anna.vcf", vcard).getParentFile());
		new ImportDialogClickListener(list, (byte) 0).onClick(null, 1);
		ActivityController<MassImport> controller = Robolectric.buildActivity(MassImport.class, shadowOf(list).getNextStartedActivity()).setup();
		MassImport mass = controller.get();
		assertFalse(mass.startButton.isEnabled());
		mass.folderNameText.performClick();
		shadowOf(mass).receiveResult(shadowOf(mass).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(tree));
		controller.pause().resume();
		mass.startButton.performClick();
		mass.importTask.join();
		shadowOf(Looper.getMainLooper()).idle();
		expected.add("\u25baHome|anna.vcf|" + vcard);
		assertEquals(expected, notes());
		assertEquals(1, mass.importProgress.getProgress());

		File backup = file("backups/notes.zip", "zip");
		file("backups/readme.txt", "text");
		Intent start = new Intent(FileSystemPicker.ACTION_PICK_FILE).setClass(context, FileSystemPicker.class)
				.putExtra(FileSystemPicker.EXTRA_INITIAL_FOLDER, backup.getParent()).putExtra(FileSystemPicker.EXTRA_EXTENSION_FILTER, ".zip");
		FileSystemPicker picker = Robolectric.buildActivity(FileSystemPicker.class, start).setup().get();
		// The parent folder first, then the one .zip file.
		assertEquals(2, picker.getListAdapter().getCount());
		picker.getListView().performItemClick(null, 1, 0);
		picker.findViewById(R.id.btnPick).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Uri.fromFile(backup), result.getData());
		assertEquals(backup.getAbsolutePath(), result.getStringExtra(FileSystemPicker.EXTRA_FILE));
	}

	@Test
	public void outlookCsvSkipsItsHeaderRow() throws Exception
	{
		List<String> notes = importCsv(2131755389, "\"Subject\",\"Body\"\r\n\"Work\",\"Call Bob\"\r\n\"Home\",\"Water plants\"\r\n");
		assertEquals(Arrays.asList("\u25baWork|Call Bob|", "\u25baHome|Water plants|"), notes);
	}

	/** A CSV in UTF-8 without byte order mark keeps its letters, as one in Windows-1252 does. */
	@Test
	public void csvKeepsItsLettersInUtf8AndInWindows1252() throws Exception
	{
		assertEquals(Arrays.asList("\u25baWork|Grüße|"), importCsv(2131755391, "\"Work\",\"Grüße\"\r\n"));
		File ansi = file("ansi.csv", "");
		Files.write(ansi.toPath(), "\"Home\",\"Käse\"\r\n".getBytes("Windows-1252"));
		list.onActivityResult(2131755391, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ansi)));
		assertEquals(WorkInfo.State.SUCCEEDED, awaitUnique("import").getState());
		assertEquals(Arrays.asList("\u25baWork|Grüße|", "\u25baHome|Käse|"), notes());
	}

	@Test
	public void csvWithUnfinishedRowImportsNothing() throws Exception
	{
		// The last row's text never closes: fewer texts than folders, so the file is refused whole.
		assertEquals(new ArrayList<String>(), importCsv(2131755391, "\"Work\",\"Call Bob\"\r\n\"Home\",\"Water plants\r\n"));
	}
}
