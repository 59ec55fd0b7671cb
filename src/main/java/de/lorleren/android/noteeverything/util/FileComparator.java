package de.lorleren.android.noteeverything.util;

import androidx.documentfile.provider.DocumentFile;

import java.util.Comparator;

/**
 * Orders backup files newest first by modification time, then by name descending.
 */
public class FileComparator implements Comparator<DocumentFile> {
	@Override
	public int compare(DocumentFile a, DocumentFile b) {
		int byTime = Long.compare(b.lastModified(), a.lastModified());
		if (byTime != 0) {
			return byTime;
		}
		String nameA = a.getName() == null ? "" : a.getName();
		String nameB = b.getName() == null ? "" : b.getName();
		return nameB.compareTo(nameA);
	}
}
