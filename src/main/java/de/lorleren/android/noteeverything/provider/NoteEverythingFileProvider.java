/*
 * File provider whose shareable paths are defined by the filepaths XML resource it hands to its
 * base class.
 */
package de.lorleren.android.noteeverything.provider;

import de.lorleren.android.noteeverything.R;

import unnamed.BaseFileProvider;

public final class NoteEverythingFileProvider extends BaseFileProvider {

    public NoteEverythingFileProvider() {
        super(R.xml.filepaths);
    }
}
