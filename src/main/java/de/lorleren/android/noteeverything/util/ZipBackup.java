/*
 * Backs up and restores the notes database together with the app's data directory as a single
 * newbackup.zip kept in the directory NotesList.getDataDir(-1) returns. backup writes the database
 * as entry "notes.db", then adds each file under getDataDir(-2) recursively, named by its path
 * relative to that directory and skipping the zip's own directory. restore removes the data
 * directory's contents except that directory, then sends "notes.db" back to the database file and
 * every other entry under the data directory.
 */
package de.lorleren.android.noteeverything.util;

import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.provider.NoteEverythingProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipBackup
{
	/**
	 * Deletes depth-first and stops at the first child that fails; the directory equal to
	 * getDataDir(-1) is kept with its contents and counts as success, so the zip survives a
	 * restore.
	 */
	private static boolean deleteEverythingInDir(String strdir)
	{
		File dir = null;
		try {
			dir = new File(strdir);
			if (dir.isDirectory()) 
			{
				if (!dir.equals(NotesList.getDataDir(-1)))
				{
					String[] children = dir.list();
					for (int i=0; i<children.length; i++)
					{
						boolean success = deleteEverythingInDir(dir.getPath()+"/"+children[i]);
						if (!success) 
						{
							return false;
						}
					}
				}
				else return true;
			}
		} catch (Exception e){};

		return dir.delete();
	}


	private static void zipDir(String dir2zip, String originalDir, ZipOutputStream zos) throws Exception {
		
		FileInputStream fis;
		File zipDir = new File(dir2zip);
		String[] dirList = zipDir.list();
		byte[] readBuffer = new byte[2156];
		int bytesIn = 0;
		for(int i=0; i< dirList.length; i++) {
			File f = new File(zipDir, dirList[i]);
			if(f.isDirectory()) {
				// the backup directory itself is not included
				if (!f.equals(NotesList.getDataDir(-1)))
				{
					String filePath = f.getPath();
					zipDir(filePath, originalDir, zos);
				}
				// Directories get no entries of their own, so empty folders are not stored.
				continue;
			}
			fis = new FileInputStream(f);
			try {
			// Cutting the originalDir prefix keeps a leading separator: with root "/sd/ne",
			// "/sd/ne/pics/a.png" becomes "/pics/a.png", which restore appends straight to the
			// target path.
			ZipEntry anEntry = new ZipEntry(f.getPath().substring(originalDir.length()));
			zos.putNextEntry(anEntry);
			while((bytesIn = fis.read(readBuffer)) != -1) {
				zos.write(readBuffer, 0, bytesIn);
			}
			} finally {
			fis.close();
			}
		}
	}
	
	public static void backup() throws Exception  {
    	byte[] data = new byte[1024];

		File dir = NotesList.getDataDir(-1);
		// The directory is created first because FileOutputStream fails when the parent is
		// missing; an existing newbackup.zip is overwritten.
		if(!dir.exists()) dir.mkdirs();
	    File zipname = new File(dir, "newbackup.zip");
	    		    
    	FileOutputStream fos = new FileOutputStream(zipname);
    	ZipOutputStream zos = new ZipOutputStream(fos);
    	try {
    	    	
    	//***** first adding the database file
		ZipEntry database = new ZipEntry("notes.db");
    	zos.putNextEntry(database);
		int readcount = 0;
	    FileInputStream fis = new FileInputStream(NoteEverythingProvider.getDatabaseFile());
	    try {
	    while((readcount = fis.read(data, 0, 1024)) != -1) {
	    	zos.write(data, 0, readcount);
	    }
	    zos.closeEntry();
	    } finally {
	    fis.close();
	    }
    	
	    String datadir = NotesList.getDataDir(-2).getAbsolutePath();
    	zipDir(datadir, datadir, zos);

    	
    	} finally {
    	// Closing the zip stream finishes the archive and closes the file stream, also when a step
    	// fails, which leaves a partial archive.
    	zos.close();
    	}
	}

	
	public static void restore() throws Exception
	{
		File dir = NotesList.getDataDir(-1);
		String backup = dir.getAbsolutePath() + File.separator + "newbackup.zip";
		String targetDir = NotesList.getDataDir(-2).getAbsolutePath();

		int BUFFER = 2048;
		// The archive is opened before anything is deleted, so a missing zip throws
		// FileNotFoundException and the data is left untouched.
		FileInputStream fis = new FileInputStream(backup);
	    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
	    try {
		// Existing files are removed before any entry is read, and the result of the deletion is
		// ignored.
		deleteEverythingInDir(targetDir);

	    ZipEntry entry;
	    FileOutputStream fos;
	    BufferedOutputStream dest;
	    int count;
	    byte[] data;
	    String strEntry;
	    File entryDir;
	    File entryFile;
	    while((entry = zis.getNextEntry()) != null) {
	         fos = null;
	         try {
	            System.out.println("Extracting: " +entry);
	            data = new byte[BUFFER];
	            strEntry = entry.getName();
	            // The database entry is recognised by name wherever it appears in the archive.
	            if(strEntry.equals("notes.db")) {
	            	fos = new FileOutputStream(NoteEverythingProvider.getDatabaseFile());
	            } else {
	            	// Plain concatenation works because entry names written by zipDir begin with a
	            	// separator.
	            	entryFile = new File(targetDir+strEntry);
	            	// skip entries that would be written outside the target directory
	            	if(!entryFile.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) continue;
					// Parent folders are created here, since the archive carries no directory
					// entries.
					entryDir = new File(entryFile.getParent());
					if(!entryDir.exists()) entryDir.mkdirs();
	            	fos = new FileOutputStream(entryFile);
	            }
	            if(fos != null) {
		            dest = new BufferedOutputStream(fos, BUFFER);
		            // zis.read returns -1 at the end of the current entry, not of the whole
		            // archive.
		            while ((count = zis.read(data, 0, BUFFER)) != -1) {
		               dest.write(data, 0, count);
		            }
		            dest.flush();
		            dest.close();
	            }
	         }
	         catch(Exception e) {
	            e.printStackTrace();
	            // Any extraction error is printed and rethrown, ending the restore with the
	            // entries written so far.
	            throw e;
	         }
	         finally {
	            if (fos != null) fos.close();
	         }
	    }
	    } finally {
	    zis.close();		
	    }
	}
}
