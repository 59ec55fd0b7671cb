/*
 * Empty final class in the view package, with no fields or methods.
 */
package de.lorleren.android.noteeverything.view;

final public class ExtSlidingDrawer_IA { }
