package de.lorleren.android.noteeverything.provider;

import android.provider.BaseColumns;

/**
 * The columns every table of the notes database shares with Android's BaseColumns (_id, _count).
 * Implemented by the DB* contract classes.
 */
public interface SxpBaseColumns extends BaseColumns {
}
