/*
 * Declares an empty final class: no fields, no methods, no state.
 */
package de.lorleren.android.noteeverything;

final public class DatabaseMaintainer_IA { }
