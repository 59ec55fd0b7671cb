/*
 * Exposes the inherited checklist-item column names and URI helpers; the private constructor
 * blocks instances.
 */
package de.lorleren.android.noteeverything.provider;

public final class ChecklistItem extends DBChecklistItem
{
	private ChecklistItem() {
		// Non instantiable class
	}

}
