/*
 * Empty final class that holds no state and defines no behavior.
 */
package de.lorleren.android.noteeverything;

final public class WhatsNew_IA { }
