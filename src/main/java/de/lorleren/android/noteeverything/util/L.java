/*
 * Logging shorthands tagged NoteEverything: both d overloads do nothing, while i and e forward to
 * android.util.Log.
 */
package de.lorleren.android.noteeverything.util;

import android.util.Log;

public class L {
    public static void d(String message) {
    }
    
    public static void d(String message, Object obj) {
    }
    
    public static void i(String message) {
        Log.i("NoteEverything", message);
    }
    
    public static void i(String message, Object obj) {
    	// The object's text, or the word null, is appended with no separator.
    	Log.i("NoteEverything", message + (obj != null ? obj.toString() : "null"));
    }
  
    public static void e(String message) {
        Log.e("NoteEverything", message);
    }
    
    public static void e(String message, Throwable e) {
    	Log.e("NoteEverything", message, e);
    }    
}
