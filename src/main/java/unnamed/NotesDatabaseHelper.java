/*
 * Creates and migrates the SQLite database for notes, checklist items, shortcut icons, title-bar
 * configuration, widget mappings, priorities and sync bookkeeping, stored as notes.db at schema
 * version 26. onCreate builds every table in its latest layout and seeds shortcut icons,
 * priorities, title-bar entries and a root folder row. onUpgrade instead enters a falling-through
 * switch at the stored version and applies each later step in order, then runs a shared pass that
 * removes doubled title-bar actions and adds missing ones. Priority labels, resource names and
 * preferences come through the provider's context, so the provider must be able to supply a
 * context whenever the database is opened.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.preference.PreferenceManager;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.NoteEverythingProvider;

public final class NotesDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Supplies the Context used to read localized priority labels, resource names and default
	 * shared preferences while creating or upgrading.
	 */
	public final NoteEverythingProvider provider;

	public NotesDatabaseHelper(NoteEverythingProvider provider, Context context)
	{
		// SQLiteOpenHelper compares 26 with the stored version to choose between onCreate and
		// onUpgrade; any stored version the switch does not list, such as one below 3, gets no
		// changes from onUpgrade.
		super(context, "notes.db", null, 26);
		this.provider = provider;
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// Columns that onUpgrade adds step by step are declared here directly; cursor_pos and
		// chklst_sort_order default to -1 and priority to 0.
		db.execSQL("CREATE TABLE Notes (_id INTEGER PRIMARY KEY" +
        	",title TEXT" +
        	",type INTEGER" +
        	",data_uri TEXT" +
        	",body TEXT" +
        	",auto_number INTEGER" +
        	",encrypted INTEGER" +
        	",reminder INTEGER" +
        	",sticked INTEGER" +
        	",created_at INTEGER" +
        	",modified_at INTEGER" +
        	",folder TEXT" +
        	",is_folder INTEGER" +
        	",sync_date INTEGER" +
        	",cursor_pos INTEGER DEFAULT -1" +
        	",chklst_sort_order INTEGER DEFAULT -1" +
        	",priority INTEGER DEFAULT 0" +
        	",sync_guid TEXT" +
        	",sync_etag TEXT" +
        	");");

		// Items point to their note only through note_id, with no foreign key; the notes_cleanup
		// trigger below removes them when their note is deleted.
		db.execSQL("CREATE TABLE ChecklistItems (_id INTEGER PRIMARY KEY" +
				",note_id INTEGER" +
				",item_text TEXT" +
				",checked INTEGER" +
				",created_at INTEGER" +
				",modified_at INTEGER" +
				",sort_order INTEGER" +
				",priority INTEGER DEFAULT 0" +
		        ");");
		
		// icon_type is the primary key, so each type can have at most one row.
		db.execSQL("CREATE TABLE ShortcutIcons (icon_type INTEGER PRIMARY KEY" + 
				",icon_package TEXT" +
	        	",icon_resource TEXT" +
	        	");");

		insertShortcutIcons(db);
		
		db.execSQL("CREATE TABLE TitleBarConfig (_id INTEGER PRIMARY KEY"+
				",view TEXT"+
				",resid TEXT"+
				", type TEXT"+
				", icon TEXT"+
				",action TEXT"+
				",webstation INTEGER"+
				",pro INTEGER"+
				",sort_order INTEGER"+
				",active INTEGER"+
				");");
		
		NoteEverythingProvider.resetTitleBarConfig(provider.getContext(), db);

		//insert root folder
		ContentValues cv = new ContentValues();
		// The root folder is a Notes row with an empty folder string and is_folder set to 1, the
		// same row the version-11 upgrade step inserts.
		cv.put("folder", "");
		cv.put("is_folder", 1);
		db.insert("Notes", null, cv);

		// trigger to delete checklist items and resource files, if a note will be deleted
		db.execSQL("CREATE TRIGGER IF NOT EXISTS notes_cleanup" +
				" DELETE ON Notes" +
				" BEGIN" +
				" DELETE FROM ChecklistItems WHERE note_id = old._id;" +
				"SELECT _DELETE_FILE(old.data_uri);" +
				" END ");

		NoteEverythingProvider.resetTitleBarConfig(provider.getContext(), db);

		db.execSQL("CREATE TABLE WidgetMapping (_id INTEGER PRIMARY KEY"+
				",note_id INTEGER"+
				");");
		
		// Without IF NOT EXISTS this fails when the index already exists, which is why the
		// version-18 upgrade step wraps it in a try.
		db.execSQL("CREATE  INDEX \"idx_note_search\" ON \"Notes\" (\"title\" ASC, \"body\" ASC)");
		
		// insertPriorities fills this with fixed _id values 0 to 5 rather than autoincremented
		// ones.
		db.execSQL("CREATE TABLE Priorities (_id INTEGER PRIMARY KEY"+
				",item_text TEXT" +
				",color INTEGER" +
				",created_at INTEGER"+
				",modified_at INTEGER"+
				");");
		
		insertPriorities(db);

		// server_guid is UNIQUE, so a second row with the same guid violates the constraint.
		db.execSQL("CREATE TABLE SyncHelp (_id INTEGER PRIMARY KEY"+
				",server_date INTEGER" +
				",server_guid TEXT UNIQUE"+
				",server_etag TEXT"+
				",server_entry TEXT"+
				");");

		db.execSQL("CREATE TABLE SyncHelpDeletedNotes (_id INTEGER PRIMARY KEY"+
				",sync_guid TEXT" +
				",sync_etag TEXT"+
				");");

		// skey is UNIQUE, so each setting key can appear in at most one row.
		db.execSQL("CREATE TABLE Settings (_id INTEGER PRIMARY KEY"+
				",skey TEXT UNIQUE" +
				",svalue TEXT"+
				");");
	}

	/**
	 * Static so both onCreate and the upgrade steps can call it; it empties the table and writes
	 * rows for icon types 0 to 6 and 8, reusing one ContentValues so icon_package set for the
	 * first row carries over to every later row.
	 */
	public static void insertShortcutIcons(SQLiteDatabase db)
	{
		// Clearing first makes repeated calls work: otherwise a second call would collide on the
		// icon_type primary key and each db.insert would return -1 instead of adding a row.
		db.execSQL("DELETE FROM ShortcutIcons");
		
		ContentValues cv = new ContentValues();
		cv.put("icon_type", 0);
		cv.put("icon_package", "de.lorleren.android.noteeverything");
    	cv.put("icon_resource", "de.lorleren.android.noteeverything:drawable/ic_36_note_text");
    	db.insert("ShortcutIcons", null, cv);
    	
    	cv.put("icon_type", 2);
    	cv.put("icon_resource", "de.lorleren.android.noteeverything:drawable/ic_36_note_paint");
    	db.insert("ShortcutIcons", null, cv);
    	
    	cv.put("icon_type", 1);
    	cv.put("icon_resource", "de.lorleren.android.noteeverything:drawable/ic_36_note_voice");
    	db.insert("ShortcutIcons", null, cv);
    	
    	cv.put("icon_type", 3);
    	cv.put("icon_resource", "de.lorleren.android.noteeverything:drawable/ic_36_note_photo");
    	db.insert("ShortcutIcons", null, cv);
    	
    	cv.put("icon_type", 4);
    	cv.put("icon_resource", "de.lorleren.android.noteeverything:drawable/ic_36_note_checklist");
    	db.insert("ShortcutIcons", null, cv);
    	
    	cv.put("icon_type", 5);
    	cv.put("icon_resource", "de.lorleren.android.noteeverything:drawable/ic_36_note_durablechecklist");
    	db.insert("ShortcutIcons", null, cv);
    	
    	cv.put("icon_type", 6);
    	cv.put("icon_resource", "de.lorleren.android.noteeverything:drawable/ic_36_note_gallery");
    	db.insert("ShortcutIcons", null, cv);
    	
    	cv.put("icon_type", 8);
    	cv.put("icon_resource", "de.lorleren.android.noteeverything:drawable/ic_36_note_video");
    	db.insert("ShortcutIcons", null, cv);
	}

	/**
	 * Instance method because the labels are localized strings read through the provider's
	 * context; it empties Priorities and inserts six rows with explicit ids.
	 */
	public final void insertPriorities(SQLiteDatabase db)
	{
		db.execSQL("DELETE FROM Priorities");
		
		ContentValues cv = new ContentValues();
		cv.put("_id", 0);
		cv.put("item_text", provider.getContext().getText(R.string.str_no_priority).toString());
		cv.put("color", 0);
		// Set only once; because cv is reused, every later row keeps this created_at and a
		// modified_at of 0.
		cv.put("created_at", System.currentTimeMillis());
		cv.put("modified_at", 0);
		db.insert("Priorities", null, cv);
		
		// Ids run from 5 for the high label down to 1 for low, with 0 for the no-priority row;
		// each later put replaces only _id, item_text and color.
		cv.put("_id", 5);
		cv.put("item_text", provider.getContext().getText(R.string.str_high_priority).toString());
		cv.put("color", Color.RED);
		db.insert("Priorities", null, cv);
		
		cv.put("_id", 4);
		cv.put("item_text", provider.getContext().getText(R.string.str_above_normal_priority).toString());
		cv.put("color", Color.YELLOW);
		db.insert("Priorities", null, cv);
		
		cv.put("_id", 3);
		cv.put("item_text", provider.getContext().getText(R.string.str_normal_priority).toString());
		cv.put("color", Color.GRAY);
		db.insert("Priorities", null, cv);
		
		cv.put("_id", 2);
		cv.put("item_text", provider.getContext().getText(R.string.str_below_normal_priority).toString());
		cv.put("color", Color.CYAN);
		db.insert("Priorities", null, cv);
		
		cv.put("_id", 1);
		cv.put("item_text", provider.getContext().getText(R.string.str_low_priority).toString());
		cv.put("color", Color.BLUE);
		db.insert("Priorities", null, cv);
	}

	/**
	 * The switch falls through on purpose: entering at case N runs every step from N down to case
	 * 24, so a database at version 8 gets steps 8 through 24 in order. Case 24 breaks and case 25
	 * does nothing, and both then reach the shared cleanup after the switch. Many steps wrap DDL
	 * in try/catch so a table or column that already exists does not abort the rest of the
	 * upgrade.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// A call whose newVersion is not above oldVersion leaves the database unchanged.
		if (newVersion <= oldVersion)
			return;
			
		// getResourceName turns an id into a full name of the form package:type/entry, which is
		// what the title-bar rows store instead of the numeric id.
		Resources res = provider.getContext().getResources();
		
		switch (oldVersion)
		{
		case 3:
        	db.execSQL("ALTER TABLE Notes ADD COLUMN encrypted INTEGER;");
		case 4:
        	db.execSQL("ALTER TABLE Notes ADD COLUMN reminder INTEGER;");
		case 5:
        	// This table is created with sort_order and priority already present, which is why the
        	// steps for versions 12 and 21 ignore the duplicate-column error when adding them.
        	db.execSQL("CREATE TABLE ChecklistItems (_id INTEGER PRIMARY KEY" +
        		",note_id INTEGER" +
        		",item_text TEXT" +
        		",checked INTEGER" +
    			",created_at INTEGER" +
    			",modified_at INTEGER" +
    			",sort_order INTEGER" +
    			",priority INTEGER DEFAULT 0" +
        		");");
		case 6:
        	db.execSQL("ALTER TABLE Notes ADD COLUMN sticked INTEGER;");
		case 7:
	        db.execSQL("CREATE TABLE ShortcutIcons (icon_type INTEGER PRIMARY KEY" + 
	        	",icon_package TEXT" +
	        	",icon_resource TEXT" +
	        	");");
	        insertShortcutIcons(db);
		case 8:
	    		// Order matters: 0 is moved to -1 before 1 is moved to 0, and 1 before 2 is moved
	    		// to 1, so for type-5 notes a row with checked 0 ends at -1, 1 ends at 0 and 2
	    		// ends at 1; running the 1-to-0 update first would send those rows on to -1.
	    		db.execSQL("UPDATE ChecklistItems SET checked = -1 WHERE checked = 0 AND note_id IN (SELECT _id FROM Notes WHERE type = 5)");
	    		db.execSQL("UPDATE ChecklistItems SET checked = 0 WHERE checked = 1 AND note_id IN (SELECT _id FROM Notes WHERE type = 5)");
	    		db.execSQL("UPDATE ChecklistItems SET checked = 1 WHERE checked = 2 AND note_id IN (SELECT _id FROM Notes WHERE type = 5)");
		case 9:
			// Repeated reseeds at 9 and 10 are harmless because insertShortcutIcons empties the
			// table first.
			insertShortcutIcons(db);
		case 10:
			insertShortcutIcons(db);
		case 11:
			//convert to folders as notes
		    {
		    	// This step expects the older layout with a Folders table and a Notes.folder_id
		    	// column; if either is absent the statements below throw and the upgrade stops.
		    	db.execSQL("ALTER TABLE Notes ADD COLUMN sync_date INTEGER");
		    	// In SQLite an INTEGER column still stores the non-numeric folder strings written
		    	// below as text.
		    	db.execSQL("ALTER TABLE Notes ADD COLUMN folder INTEGER");
		    	db.execSQL("ALTER TABLE Notes ADD COLUMN is_folder INTEGER");
		    	
		        // Every old folder except ids 0 and Long.MAX_VALUE becomes a Notes row with
		        // is_folder 1 and its name behind a prefix character; those two ids are handled
		        // separately below.
		        db.execSQL("INSERT INTO Notes (folder, is_folder) SELECT '\u25ba' || foldername, 1 FROM Folders WHERE _id NOT IN (0, "+String.valueOf(Long.MAX_VALUE)+")");
		        
		        // Notes without a folder_id keep a null folder and is_folder.
		        db.execSQL("UPDATE Notes SET is_folder = 0, folder = '\u25ba' || (SELECT foldername FROM Folders WHERE _id = folder_id) WHERE folder_id IS NOT NULL");
		        
		        // Runs after the general update, so for folder_id 0 and Long.MAX_VALUE these
		        // values replace whatever that update produced.
		        db.execSQL("UPDATE Notes SET folder = '\u25ba' WHERE folder_id = 0");
		        db.execSQL("UPDATE Notes SET folder = '\u25bc' WHERE folder_id = "+String.valueOf(Long.MAX_VALUE));
		        
		        // Dropped only after all folder data has been copied into Notes.
		        db.execSQL("DROP TABLE Folders");
		        
		        //insert root folder
			   	ContentValues cv = new ContentValues();
					cv.put("folder", "");
					cv.put("is_folder", 1);
					db.insert("Notes", null, cv);
		    }
		case 12:
			// ChecklistItems made by case 5 has the column already
			try
			{
				// SQLite has no ADD COLUMN IF NOT EXISTS, so the duplicate-column SQLException is
				// caught and the step moves on.
				db.execSQL("ALTER TABLE ChecklistItems ADD COLUMN sort_order INTEGER");
			}
			catch (SQLException e) {}
		case 13:
	        // Sets each item's sort_order to its 1-based rank by _id within its note: for a note
	        // with items 10, 12 and 15, item 12 matches b rows 10 and 12, so it gets 2, and the
	        // three items get 1, 2 and 3.
	        db.execSQL("UPDATE ChecklistItems SET sort_order = (SELECT COUNT(*) AS sortorder FROM ChecklistItems AS a INNER JOIN ChecklistItems AS b ON a.note_id = b.note_id AND a._id >= b._id WHERE a._id = ChecklistItems._id GROUP BY a._id, a.note_id)");
		case 14:
			// Existing rows read the default -1 once the column is added.
			db.execSQL("ALTER TABLE Notes ADD COLUMN cursor_pos INTEGER DEFAULT -1");
		case 15:
			db.execSQL("CREATE TRIGGER IF NOT EXISTS notes_cleanup" +
					" DELETE ON Notes" +
					" BEGIN" +
					" DELETE FROM ChecklistItems WHERE note_id = old._id;" +
					"SELECT _DELETE_FILE(old.data_uri);" +
					" END ");
		case 16:
			insertShortcutIcons(db);
			
			try
			{
				// When the table already exists, CREATE throws and the reset inside the try is
				// skipped; the reset after the catch runs in either case.
				db.execSQL("CREATE TABLE TitleBarConfig (_id INTEGER PRIMARY KEY"+
						",view TEXT"+
						",resid TEXT"+
						", type TEXT"+
						", icon TEXT"+
						",action TEXT"+
						",webstation INTEGER"+
						",pro INTEGER"+
						",sort_order INTEGER"+
						",active INTEGER"+
						");");
				
				NoteEverythingProvider.resetTitleBarConfig(provider.getContext(), db);
			}
			catch (Exception e1) {}
			
			NoteEverythingProvider.resetTitleBarConfig(provider.getContext(), db);
		case 17:
			try
			{
				// The catch keeps an existing WidgetMapping table and its rows.
				db.execSQL("CREATE TABLE WidgetMapping (_id INTEGER PRIMARY KEY"+
						",note_id INTEGER"+
						");");
			}
			catch (Exception e1) {}
		case 18:
			try
			{
				db.execSQL("CREATE  INDEX \"idx_note_search\" ON \"Notes\" (\"title\" ASC, \"body\" ASC)");
			}
			catch (Exception e2) {}
		case 19:
			insertShortcutIcons(db);
			NoteEverythingProvider.resetTitleBarConfig(provider.getContext(), db);
		case 20:
			//add priorities
			try
			{
				// If the table already exists the catch keeps it, and insertPriorities then
				// replaces its rows.
				db.execSQL("CREATE TABLE Priorities (_id INTEGER PRIMARY KEY"+
						",item_text TEXT" +
						",color INTEGER" +
						",created_at INTEGER"+
						",modified_at INTEGER"+
						");");
			}
			catch (Exception e2) {}
			
			insertPriorities(db);
			
			try
			{
				db.execSQL("ALTER TABLE Notes ADD COLUMN chklst_sort_order INTEGER DEFAULT -1");
			}
			catch (Exception e2) {}
			try
			{
				db.execSQL("ALTER TABLE Notes ADD COLUMN priority INTEGER DEFAULT 0");
			}
			catch (Exception e2) {}
			
			//insert sort order titlebar item
			NoteEverythingProvider.insertTitleBarItem(db, "EditChecklistNote", 0, 0, 0, 10, res.getResourceName(R.string.menu_main_sortchecklist), 0, res.getResourceName(R.drawable.menu_sort_list_az), "actionChkLstSortOrder");
			NoteEverythingProvider.insertTitleBarItem(db, "EditDurableChecklistNote", 0, 0, 0, 10, res.getResourceName(R.string.menu_main_sortchecklist), 0, res.getResourceName(R.drawable.menu_sort_list_az), "actionChkLstSortOrder");
			
		case 21:
			//insert priority titlebar item
			try
			{
				// Databases whose ChecklistItems came from the version-5 step already have this
				// column, so the error is ignored.
				db.execSQL("ALTER TABLE ChecklistItems ADD COLUMN priority INTEGER DEFAULT 0");
			}
			catch (SQLException e) {}
			
			db.execSQL("DELETE FROM Priorities");
			insertPriorities(db);
			
			// A stored value of "7" becomes "9"; any other value, including an absent key read as
			// "", is left alone, and commit writes it before continuing.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(provider.getContext());
			if ("7".equals(sp.getString("checklist_sortorder", "")))
				sp.edit().putString("checklist_sortorder", "9").commit();
			if ("7".equals(sp.getString("durablechecklist_sortorder", "")))
				sp.edit().putString("durablechecklist_sortorder", "9").commit();
			
			// The sixth argument takes the place that the cleanup below fills from
			// getNextTitleBarSortOrder, and differs here between views.
			NoteEverythingProvider.insertTitleBarItem(db, "EditTextNote", 0, 0, 0, 11, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
			NoteEverythingProvider.insertTitleBarItem(db, "EditPaintNote", 0, 0, 0, 13, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
			NoteEverythingProvider.insertTitleBarItem(db, "EditVoiceNote", 0, 0, 0, 11, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
			NoteEverythingProvider.insertTitleBarItem(db, "EditPhotoNote", 0, 0, 0, 12, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
			NoteEverythingProvider.insertTitleBarItem(db, "EditChecklistNote", 0, 0, 0, 11, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
			NoteEverythingProvider.insertTitleBarItem(db, "EditDurableChecklistNote", 0, 0, 0, 11, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
			NoteEverythingProvider.insertTitleBarItem(db, "EditGalleryNote", 0, 0, 0, 11, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
			NoteEverythingProvider.insertTitleBarItem(db, "EditVideoNote", 0, 0, 0, 11, res.getResourceName(R.string.menu_main_priority), 0, res.getResourceName(R.drawable.ic_menu_priority), "actionPriority");
		case 22:
			//add sync
			try
			{
				db.execSQL("ALTER TABLE Notes ADD COLUMN sync_guid TEXT");
			}
			catch (SQLException e) {}
			try
			{
				db.execSQL("ALTER TABLE Notes ADD COLUMN sync_etag TEXT");
			}
			catch (SQLException e) {}
			
			// Each sync table is created in its own try so one that already exists does not stop
			// the others from being created.
			try
			{
				db.execSQL("CREATE TABLE SyncHelp (_id INTEGER PRIMARY KEY"+
						",server_date INTEGER" +
						",server_guid TEXT UNIQUE"+
						",server_etag TEXT"+
						",server_entry TEXT"+
						");");
			}
			catch (SQLException e) {}
			
			try
			{
				db.execSQL("CREATE TABLE SyncHelpDeletedNotes (_id INTEGER PRIMARY KEY"+
						",sync_guid TEXT" +
						",sync_etag TEXT"+
						");");
			}
			catch (SQLException e) {}
			
			try
			{
				db.execSQL("CREATE TABLE Settings (_id INTEGER PRIMARY KEY"+
						",skey TEXT UNIQUE" +
						",svalue TEXT"+
						");");
			}
			catch (SQLException e) {}
			
			//add undo to titlebar item
			NoteEverythingProvider.insertTitleBarItem(db, "EditPaintNote", 0, 0, 0, 14, res.getResourceName(R.string.menu_paint_undo), 0, res.getResourceName(R.drawable.ic_menu_undo), "actionUndoPaint");
			
			//update the backup item
			ContentValues cv22 = new ContentValues();
			// update changes zero rows without error when no backup row exists.
			cv22.put("pro", 1);
			db.update("TitleBarConfig", cv22, "view=? AND action=?", new String[] {"FoldersList", "actionStartBackup"});
		case 23:
			ContentValues cv23 = new ContentValues();
			cv23.put("pro", 0);
			// update returns the number of rows changed; zero means no undo row exists, as for a
			// database that enters the switch at 23 and so skipped the version-22 insert, and then
			// the row is inserted.
			if (db.update("TitleBarConfig", cv23, "view=? AND action=?", new String[] {"EditPaintNote", "actionUndoPaint"}) == 0)
			{
				//... or insert!
				NoteEverythingProvider.insertTitleBarItem(db, "EditPaintNote", 0, 0, 0, 14, res.getResourceName(R.string.menu_paint_undo), 0, res.getResourceName(R.drawable.ic_menu_undo), "actionUndoPaint");
			}
			
			// Chained with the version-21 step, a "7" stored before upgrading from 21 becomes "9"
			// there and then "10" here.
			SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(provider.getContext());
			if ("9".equals(sp2.getString("checklist_sortorder", "")))
				sp2.edit().putString("checklist_sortorder", "10").commit();
			if ("9".equals(sp2.getString("durablechecklist_sortorder", "")))
				sp2.edit().putString("durablechecklist_sortorder", "10").commit();
			// Keeps the per-note value in step with the preference change just made.
			db.execSQL("UPDATE Notes SET chklst_sort_order = 10 WHERE chklst_sort_order = 9");
		case 24:
			//add print
			NoteEverythingProvider.insertTitleBarItem(db, "EditTextNote", 0, 1, 0, 12, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
			NoteEverythingProvider.insertTitleBarItem(db, "EditPaintNote", 0, 1, 0, 15, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
			NoteEverythingProvider.insertTitleBarItem(db, "EditVoiceNote", 0, 1, 0, 12, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
			NoteEverythingProvider.insertTitleBarItem(db, "EditPhotoNote", 0, 1, 0, 12, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
			NoteEverythingProvider.insertTitleBarItem(db, "EditChecklistNote", 0, 1, 0, 12, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
			NoteEverythingProvider.insertTitleBarItem(db, "EditDurableChecklistNote", 0, 1, 0, 12, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
			NoteEverythingProvider.insertTitleBarItem(db, "EditGalleryNote", 0, 1, 0, 12, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
			NoteEverythingProvider.insertTitleBarItem(db, "EditVideoNote", 0, 1, 0, 12, res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");
			// Ends the fall-through; execution continues with the cleanup after the switch.
			break;
		case 25:
			break;
		// Returning rather than breaking also skips the cleanup below.
		default:
			//unknown old version: nothing to migrate
			return;
		}
		
		//delete possible double items
		String[] duplicate = new String[] {"actionChkLstSortOrder", "actionPriority", "actionUndoPaint", "actionPrint"};
		for (int i = 0; i < duplicate.length; ++i)
		{
			String action = duplicate[i];
			
			// For each view holding the action, keeps the row with the highest active, then the
			// lowest _id, and deletes the others with that action; rows of other actions are
			// untouched. Example: EditPaintNote undo rows 40 (active 0) and 55 (active 1) keep 55
			// and delete 40.
			String del = "DELETE FROM TitleBarConfig WHERE action=? AND _id NOT IN (SELECT " +
					"(SELECT t2._id FROM TitleBarConfig t2 WHERE t2.view=t1.view AND t2.action=t1.action ORDER BY t2.active DESC, t2._id ASC LIMIT 1) " +
					"FROM TitleBarConfig t1 WHERE t1.action=? GROUP BY t1.view)";
			// Both placeholders are bound to the same action.
			db.execSQL(del, new Object[] {action, action});
		}

		//insert missing print item
		if (DatabaseUtils.queryNumEntries(db, "TitleBarConfig", "view=? AND action=?", new String[] {"EditVoiceNote", "actionPrint"}) == 0)
			NoteEverythingProvider.insertTitleBarItem(db, "EditVoiceNote", 0, 1, 0,
					NoteEverythingProvider.getNextTitleBarSortOrder(db, "EditVoiceNote"),
					res.getResourceName(R.string.menu_noteitem_print), 0, res.getResourceName(R.drawable.ic_menu_print_white), "actionPrint");

		//insert missing sort list item
		String[] checklists = new String[] {"EditChecklistNote", "EditDurableChecklistNote"};
		for (int i = 0; i < checklists.length; ++i)
		{
			String view = checklists[i];
			// Adds a sort row only to checklist views that lack one.
			if (DatabaseUtils.queryNumEntries(db, "TitleBarConfig", "view=? AND action=?", new String[] {view, "actionChkLstSortOrder"}) == 0)
				NoteEverythingProvider.insertTitleBarItem(db, view, 0, 0, 0,
						NoteEverythingProvider.getNextTitleBarSortOrder(db, view),
						res.getResourceName(R.string.menu_main_sortchecklist), 0, res.getResourceName(R.drawable.menu_sort_list_az), "actionChkLstSortOrder");
		}
		
		//insert missing jump_to menu items
		String[] jump = new String[] {"EditTextNote", "EditVoiceNote", "EditPhotoNote", "EditGalleryNote", "EditVideoNote"};
		for (int i = 0; i < jump.length; ++i)
		{
			String jumpNote = jump[i];
			// Only actionJumpToStart is checked; when it is missing both jump rows are added
			// together.
			if (DatabaseUtils.queryNumEntries(db, "TitleBarConfig", "view=? AND action=?", new String[] {jumpNote, "actionJumpToStart"}) <= 0)
			{
				// The order is fetched once, so the start and end rows take o and o+1 and stay
				// next to each other.
				int o = NoteEverythingProvider.getNextTitleBarSortOrder(db, jumpNote);
				NoteEverythingProvider.insertTitleBarItem(db, jumpNote, 0, 0, 0, o,
						res.getResourceName(R.string.menu_main_jump_to_top), 0, res.getResourceName(R.drawable.menu_jump_to_top), "actionJumpToStart");
				NoteEverythingProvider.insertTitleBarItem(db, jumpNote, 0, 0, 0, o+1,
						res.getResourceName(R.string.menu_main_jump_to_bottom), 0, res.getResourceName(R.drawable.menu_jump_to_bottom), "actionJumpToEnd");
			}
		}
	}
}
