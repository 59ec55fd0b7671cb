/*
 * Empty final class; it has only Java's implicit public no-argument constructor.
 */
package de.lorleren.android.noteeverything;

final public class HelpScreen_IA { }
