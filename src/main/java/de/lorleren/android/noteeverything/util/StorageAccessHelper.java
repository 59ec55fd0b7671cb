/*
 * Wraps the Storage Access Framework for the app's "noteeverything" folder on primary storage. The
 * request methods start directory or document pickers whose results come back to the calling
 * activity's onActivityResult under the given request code. hasGrant checks whether a persisted
 * grant exists for a tree URI. The createFile, getDirectoryFile and deleteAttachments methods work
 * inside the fixed tree URI, finding or creating one subfolder per numeric file type.
 * convertPathUriToDocumentUri maps old file-path attachment URIs into document URIs under a
 * granted tree.
 */
package de.lorleren.android.noteeverything.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import java.util.List;

import de.lorleren.android.noteeverything.R;

public class StorageAccessHelper {
	/**
	 * Default request code used by requestMigrationDirGrant and by the two-argument
	 * requestDirectoryGrant.
	 */
	public static final int REQUEST_CODE_STORAGE_GRANT = 52334;
	public static final Uri noteEverythingInitialDirUri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Anoteeverything");

	private static final String noteEverythingDirBaseUri = "content://com.android.externalstorage.documents/tree/primary%3Anoteeverything/document/primary%3Anoteeverything%2F";
	private static final Uri noteEverythingDirTreeUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3Anoteeverything");

	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	public static void requestMigrationDirGrant(Activity activity){
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		// These extras are passed by raw key name and only tune how the picker displays storage.
		intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
		intent.putExtra("android.content.extra.FANCY", true);
		intent.putExtra("android.content.extra.SHOW_FILESIZE", true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// EXTRA_INITIAL_URI exists only from API 26, so older versions open the picker at its
			// default location.
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, noteEverythingInitialDirUri);
		}
		// Only read access is requested here, unlike requestDirectoryGrantIntent, which also asks
		// for write and persistable access.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		activity.startActivityForResult(intent, REQUEST_CODE_STORAGE_GRANT);
	}

	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	public static void requestDirectoryGrant(Activity activity, Uri initialUri){
		requestDirectoryGrant(activity, initialUri, REQUEST_CODE_STORAGE_GRANT);
	}

	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	public static void requestDirectoryGrant(Activity activity, Uri initialUri, int requestCode){
		Intent intent = requestDirectoryGrantIntent(initialUri);
		activity.startActivityForResult(intent, requestCode);
	}

	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	public static Intent requestDirectoryGrantIntent(Uri initialUri){
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		if(initialUri != null) intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
		// The persistable flag lets the caller keep the returned tree grant across restarts;
		// hasGrant looks for such persisted grants.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		return intent;
	}

	public static void openDocument(Activity activity, int requestCode, String mimeType){
		Intent intent;
		intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(mimeType);
		try {
			activity.startActivityForResult(intent, requestCode);
		}catch(ActivityNotFoundException e){
			// When no app handles ACTION_OPEN_DOCUMENT, the same intent is retried as
			// ACTION_GET_CONTENT; if that also fails, the error is logged and the user sees a
			// toast.
			intent.setAction(Intent.ACTION_GET_CONTENT);
			try {
				activity.startActivityForResult(intent, requestCode);
			} catch (Exception ex) {
				CrashlyticsHelper.getInstance().logNonFatal(ex);
				Toast.makeText(activity, R.string.error_no_file_manager, Toast.LENGTH_LONG).show();
			}
		}
	}

	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean hasGrant(Context context, Uri directory){
		List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
		for(UriPermission p: permissions){
			// Matching uses exact URI equality, so directory must be the same tree URI that was
			// granted.
			if(p.getUri().equals(directory)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Example: "/storage/emulated/0/noteeverything/photos/a.jpg" with type "photos" and the app's
	 * tree URI gives f = "a.jpg". The decoded last segment "primary:noteeverything" then yields
	 * the document URI
	 * ".../tree/primary%3Anoteeverything/document/primary%3Anoteeverything%2Fphotos%2Fa.jpg".
	 * Returns null when the path lacks "/noteeverything/<type>/".
	 */
	private static Uri convertPathUriToDocumentUriString(String uri, String type, Uri targetTreeUri){
		String path = "/noteeverything/" + type + "/";
		int index = uri.indexOf(path);
		if(index == -1) return null;

		String f = uri.substring(index + path.length());
		String fileUri = targetTreeUri.getLastPathSegment() + "/" + type + "/" + f;
		// The whole document id is encoded as one segment, so its slashes become %2F, as document
		// ids require.
		fileUri = Uri.encode(fileUri);
		return targetTreeUri.buildUpon().appendPath("document").appendEncodedPath(fileUri).build();
	}

	public static Uri convertPathUriToDocumentUri(String uri, Uri targetTreeUri){
		// Values that are already content URIs are parsed and returned unchanged.
		if(uri.startsWith("content://")) return Uri.parse(uri);

		// The four media folders are tried in turn, and the first match wins; the result is null
		// when none matches.
		Uri docUri = convertPathUriToDocumentUriString(uri, "paintings", targetTreeUri);
		if(docUri != null) return docUri;

		docUri = convertPathUriToDocumentUriString(uri, "voices", targetTreeUri);
		if(docUri != null) return docUri;

		docUri = convertPathUriToDocumentUriString(uri, "photos", targetTreeUri);
		if(docUri != null) return docUri;

		return convertPathUriToDocumentUriString(uri, "videos", targetTreeUri);
	}

	/**
	 * Maps a file-type code to its subfolder name, using the same codes as mimeType; unknown codes
	 * give null.
	 */
	private static String folderName(int type){
		switch(type){
			case -1:
				return "backup";
			case 0:
				return "text";
			case 1:
				return "voices";
			case 2:
				return "paintings";
			case 3:
				return "photos";
			case 8:
				return "videos";
		}
		return null;
	}

	private static String mimeType(int type){
		switch(type){
			case -1:
				return "application/zip";
			case 0:
				return "text/plain";
			case 1:
				return "audio/3gpp";
			case 2:
				return "image/png";
			case 3:
				return "image/jpg";
			case 8:
				return "video/mp4";
		}
		return null;
	}

	public static DocumentFile createFile(DocumentFile baseDir, int fileType, String fileName){
		return baseDir.createFile(mimeType(fileType), fileName);
	}

	public static DocumentFile createFile(Context context, int fileType, String fileName){
		DocumentFile tree = DocumentFile.fromTreeUri(context, noteEverythingDirTreeUri);
		String folderName = folderName(fileType);
		// An existing subfolder is reused; otherwise it is created, so repeated calls write into
		// the same folder.
		DocumentFile base = tree.findFile(folderName(fileType));
		if(base == null){
			base = tree.createDirectory(folderName);
		}
		return base.createFile(mimeType(fileType), fileName);
	}

	public static DocumentFile createFile(Context context, String folderName, String mimeType, String fileName){
		DocumentFile tree = DocumentFile.fromTreeUri(context, noteEverythingDirTreeUri);
		DocumentFile base = tree.findFile(folderName);
		if(base == null){
			base = tree.createDirectory(folderName);
		}
		return base.createFile(mimeType, fileName);
	}

	public static DocumentFile getDirectoryFile(Context context, int fileType){
		DocumentFile tree = DocumentFile.fromTreeUri(context, noteEverythingDirTreeUri);
		String folderName = folderName(fileType);
		DocumentFile base = tree.findFile(folderName(fileType));
		if(base == null){
			base = tree.createDirectory(folderName);
		}
		return base;
	}

	/**
	 * Removes only the four attachment folders; the text and backup folders are left in place.
	 */
	public static void deleteAttachments(Context context){
		DocumentFile tree = DocumentFile.fromTreeUri(context, noteEverythingDirTreeUri);
		{
			DocumentFile dir = tree.findFile("paintings");
			if (dir != null) dir.delete();
		}
		{
			DocumentFile dir = tree.findFile("voices");
			if (dir != null) dir.delete();
		}
		{
			DocumentFile dir = tree.findFile("photos");
			if (dir != null) dir.delete();
		}
		{
			DocumentFile dir = tree.findFile("videos");
			if (dir != null) dir.delete();
		}
	}
}
