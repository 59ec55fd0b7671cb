/*
 * Turns exported note text into rows of the notes provider. importNoteFromFile reads a document
 * through readFile, takes the title from the file name or the first line, caps the body length and
 * inserts one text note. The two parse methods split a CSV-like buffer into parallel lists of
 * first field and body: one expects both fields quoted, the other a header line and an unquoted
 * first field.
 */
package de.lorleren.android.noteeverything.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.Notes;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class Importer {
    public static final int MAX_BYTES = 350000;

    /**
     * Character-at-a-time state machine: a quoted first field goes to fileFolders, the next quoted
     * field goes to fileNoteTexts, and text outside quotes is skipped. For example "Work","Buy
     * ""milk"""\n"Home","x" gives folders [Work, Home] and texts [Buy "milk", x]. If the buffer
     * ends inside a field, that field is not added.
     */
    public static void parseWithQuotes(String buffer, ArrayList<String> fileFolders, ArrayList<String> fileNoteTexts) {
    	final int lookForFolderStart = 0;
    	final int lookForFolderEnd = 1;
    	final int lookForTextStart = 2;
    	final int lookForTextEnd = 3;
    	final int skipTilEndOfLine = 4;

    	StringBuilder sb = new StringBuilder();
        int state = lookForFolderStart;
        int i = 0;
        while (i < buffer.length()) {
        	int nextIndex = i+1;
        	String c = buffer.substring(i, nextIndex);
            boolean isQuote = "\"".equals(c);
            switch (state) {
            	case lookForFolderStart:
            		if (isQuote)
            			state = lookForFolderEnd;
            		break;
            	case lookForFolderEnd:
            		if (isQuote) {
            			// A look-ahead quote means an escaped quote, so one is appended and i
            			// steps past the pair; otherwise the field ends.
            			if (nextIndex < buffer.length() && "\"".equals(buffer.substring(nextIndex, nextIndex+1))) {
                    		sb.append(c);
                			i = nextIndex;
            			}
            			else {
                			fileFolders.add(sb.toString());
                			sb = new StringBuilder();
                			state = lookForTextStart;
                		}
            		}
            		else sb.append(c);
            		break;
            	case lookForTextStart:
            		if (isQuote)
            			state = lookForTextEnd;
            		break;
            	case lookForTextEnd:
            		if (isQuote) {
            			if (nextIndex < buffer.length() && "\"".equals(buffer.substring(nextIndex, nextIndex+1))) {
                    		sb.append(c);
                			i = nextIndex;
            			}
            			else {
                			// \r\r\n is replaced before \r\n because the other order would turn
                			// \r\r\n into \r\n and leave a stray carriage return.
                			fileNoteTexts.add(sb.toString().replace("\r\r\n", "\n").replace("\r\n", "\n"));
                			sb = new StringBuilder();
                			state = skipTilEndOfLine;
                		}
            		}
            		else sb.append(c);
            		break;
            	case skipTilEndOfLine:
            		// After a body, the next quote opens a first field directly and bypasses
            		// lookForFolderStart.
            		if (isQuote)
            			state = lookForFolderEnd;
            		break;
            }
            i = i+1;
    	}
    }

    /**
     * Index 0 of both lists gets placeholders, so real records start at index 1. The first line is
     * dropped as a header; with no newline, indexOf gives -1 and the whole buffer is kept. Each
     * record is an unquoted first field up to the first comma, with quotes and newlines removed,
     * followed by a quoted body that uses doubled quotes; the rest of the line is ignored. For
     * example, Shop,"eggs ""big""" adds Shop and eggs "big".
     */
    public static void parseWithOutQuotes(String buffer, ArrayList<String> fileTitles, ArrayList<String> fileNoteTexts) {

    	final int lookForFolderEnd = 1;
    	final int lookForTextStart = 2;
    	final int lookForTextEnd = 3;
    	final int skipTilEndOfLine = 4;

    	StringBuilder sb = new StringBuilder();
        int state = lookForFolderEnd;

        fileTitles.add("Dummy-Folder");
        fileNoteTexts.add("Dummy-Content");

        //Skip first line
    	buffer = buffer.substring(buffer.indexOf("\n") + 1);
        int i = 0;
        while (i < buffer.length()) {
        	int nextIndex = i+1;
        	String c = buffer.substring(i, nextIndex);
            boolean isQuote = "\"".equals(c);
            boolean isComma = ",".equals(c);
            boolean isNewLine = "\n".equals(c);
            switch (state) {
            	case lookForFolderEnd:
            		if (isComma) {
            			fileTitles.add(sb.toString());
            			sb = new StringBuilder();
            			state = lookForTextStart;
            		}
            		else if (!isQuote && !isNewLine) sb.append(c);
            		break;
            	case lookForTextStart:
            		if (isQuote)
            			state = lookForTextEnd;
            		break;
            	case lookForTextEnd:
            		if (isQuote) {
            			if (nextIndex < buffer.length() && "\"".equals(buffer.substring(nextIndex, nextIndex+1))) {
                    		sb.append(c);
                			i = nextIndex;
            			}
            			else {
                			// Unlike parseWithQuotes, line endings in the body are kept as read.
                			fileNoteTexts.add(sb.toString());
                			sb = new StringBuilder();
                			state = skipTilEndOfLine;
                		}
            		}
            		else sb.append(c);
            		break;
            	case skipTilEndOfLine:
            		if (isNewLine) {
            			state = lookForFolderEnd;
            		}
            		break;
            }
            i = i+1;
    	}
    }

	/**
	 * Returns the URI that the provider insert gives for one note of type 0 in folder; the .txt
	 * suffix below is matched case-insensitively.
	 */
	public static Uri importNoteFromFile(Context context, String encoding, DocumentFile inputFile, String folder) throws FileNotFoundException, IOException {
		String title = inputFile.getName();
		// Trim off the .txt at the end.
		if (title.toLowerCase().endsWith(".txt")) {
			title = title.substring(0, title.length() - 4);
		}

		// Read string.
		StringBuffer fileContentsSb = readFile(context.getContentResolver(), inputFile, encoding);

		// Trim size if necessary.
		if (fileContentsSb.length() > 100000) {
			// The original length is logged, the body is cut to exactly 100000 characters, and the
			// user sees a toast.
			AnalyticsHelper.getInstance().logNoteTooLong(fileContentsSb.length());
			fileContentsSb.setLength(100000);
			Toast.makeText(context, R.string.note_too_large_truncated, Toast.LENGTH_LONG).show();
		}

		String content = fileContentsSb.toString();
		// For files named text*.txt, the first line is the title.
		if (inputFile.getName().startsWith("text") && inputFile.getName().endsWith(".txt")) {
			// The text prefix and .txt suffix check is case-sensitive, unlike the trim above. An
			// empty first line (index 0) or no newline (-1) keeps the file-name title and the full
			// content.
			int nameLength = content.indexOf("\n");
			if (nameLength > 0) {
				title = content.substring(0, nameLength);
				content = content.substring(nameLength + 1);
			}
		}

		ContentValues values = new ContentValues();
		values.put("type", 0);
		values.put("folder", folder);
		values.put("title", title);
		values.put("body", content);

		ContentResolver resolver = context.getContentResolver();
		return resolver.insert(Notes.CONTENT_URI, values);
	}

    /**
     * Reads the whole document into memory one char at a time, defaulting to UTF-8 when no
     * encoding is given; the finally block closes the reader chain outermost first, then the
     * descriptor.
     */
    public static StringBuffer readFile(ContentResolver resolver, DocumentFile inputFile, String encoding) throws FileNotFoundException, IOException {
		StringBuffer sb = new StringBuffer();
		ParcelFileDescriptor inPFD = resolver.openFileDescriptor(inputFile.getUri(), "r");
        FileInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(inPFD);
		if (encoding == null || encoding.length() == 0) {
			encoding = "UTF-8";
		}
        UnicodeReader ur = null;
        BufferedReader fReader = null;
        try {
        ur = new UnicodeReader(fis, encoding);
        fReader = new BufferedReader(ur);
        int rawChar = -1;
        while ((rawChar = fReader.read()) != -1) {
          sb.append((char) rawChar);
        }
        } finally {
        if (fReader != null) fReader.close();
        if (ur != null) ur.close();
        fis.close();
        inPFD.close();
        }
        return sb;
	}
}
