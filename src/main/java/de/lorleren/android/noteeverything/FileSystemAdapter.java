/*
 * Lists file system entries in an adapter view, one filesystem_row per FileSystemObject, showing
 * the name with a folder or file icon. Rows are recycled: a new row gets a
 * FileSystemRowViewWrapper stored as its tag, and a reused row gets its wrapper back from that
 * tag. The list is held by reference, so the count reflects the list as it stands whenever the
 * view asks.
 */
package de.lorleren.android.noteeverything;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class FileSystemAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<FileSystemObject> mList; 
	
	public static class FileSystemObject {
		String mName;
		boolean mIsDirectory;
		String mPath;
		
		public FileSystemObject(String name, boolean isDir, String path) {	
			mName = name;
			mIsDirectory = isDir;
			mPath = path;
		}
		
		public String getName() {
			return mName;
		}
		public void setName(String name) {
			mName = name;
		}
		public boolean isDirectory() {
			return mIsDirectory;
		}
		public void setIsDirectory(boolean isDirectory) {
			mIsDirectory = isDirectory;
		}
		public String getPath() {
			return mPath;
		}
		public void setPath(String path) {
			mPath = path;
		}
	}
	
	public FileSystemAdapter(Context context, ArrayList<FileSystemObject> list) {
		mContext = context;
		mList = list;
	}
	
	public int getCount() {
		// A null list counts as empty instead of failing.
		if(mList != null) {
			return mList.size();
		}
		return 0;
	}

	public FileSystemObject getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if(mList != null && mList.size() > position) {
			return mList.get(position);
		}
		return null;		
	}

	public long getItemId(int position) {
		/* Nothing to return */
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FileSystemRowViewWrapper wrapper = null;
		
		if(convertView == null) {
			// The context must be an Activity, because its layout inflater builds the row.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.filesystem_row, null);
			wrapper = new FileSystemRowViewWrapper(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (FileSystemRowViewWrapper) convertView.getTag();
		}
		
		FileSystemObject obj = mList.get(position);
		wrapper.getTitle().setText(obj.getName());
		if(obj.isDirectory() == true) {
			wrapper.getIcon().setImageResource(R.drawable.ic_36_list_folder);
		} else {
			wrapper.getIcon().setImageResource(R.drawable.ic_36_list_file);
		}
		return convertView;
	}
}
