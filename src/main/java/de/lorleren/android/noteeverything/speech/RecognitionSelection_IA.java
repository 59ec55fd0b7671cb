/*
 * Declares an empty final class in the speech package, holding no state.
 */
package de.lorleren.android.noteeverything.speech;

final public class RecognitionSelection_IA { }
