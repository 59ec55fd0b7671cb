/*
 * Declares an empty public class that has no fields, methods or behavior.
 */
package de.lorleren.android.noteeverything.migration;

public class Migration {
}
