/*
 * Caches a list row's icon and title views, looking each up by id on first use so that recycled
 * rows avoid repeated findViewById calls.
 */
package de.lorleren.android.noteeverything;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FileSystemRowViewWrapper {
	View mBase;
	ImageView mIcon = null;
	TextView mTitle = null;
	
	public FileSystemRowViewWrapper(View base) {
		mBase = base;
	}
	
	public ImageView getIcon() {
		if(mIcon == null) {
			mIcon = (ImageView) mBase.findViewById(R.id.imgNotesIcon);
		}
		return mIcon;
	}
	
	public TextView getTitle() {
		if(mTitle == null) {
			mTitle = (TextView) mBase.findViewById(R.id.lblNoteTitle);
		}
		return mTitle;
	}
}
