/*
 * Declares a final, memberless class; instances carry no data at all.
 */
package de.lorleren.android.noteeverything.view;

final public class MenuOverflowPopupWindow_IA { }
