/*
 * Provides null-tolerant string helpers and splits a note's body into a title and the remaining
 * text.
 */
package de.lorleren.android.noteeverything.util;

public class TextUtils {
	private static final int MAX_TITLE_LENGTH = 50;

	public static String ellipsize(String source, int maxLength){
		if(source != null && source.length() > maxLength){
			return source.substring(0, maxLength - 3) + "...";
		}
		return source;
	}

	public static boolean equals(String a, String b) {
		// Two nulls are equal; one null and one non-null are unequal.
		return a == null && b == null? true : a == null? b.equals(a) : a.equals(b);
	}

	public static boolean notEquals(String a, String b) {
		return !equals(a, b);
	}

	public static String nvl(String s){
		return s == null? "" : s;
	}

	/**
	 * Uses the text before the first newline when that newline falls within 50 characters, for
	 * example "Shop\nmilk" gives "Shop". Otherwise it uses the first 50 characters with newlines
	 * removed, which covers a newline at index 0.
	 */
	public static String getTitleFromBody(String text){
		if(text == null) return "";
		int newLineIndex = text.indexOf("\n");
		if(newLineIndex > 0 && newLineIndex <= MAX_TITLE_LENGTH) {
			return text.substring(0, text.length() < newLineIndex? text.length() : newLineIndex).replace("\n", "");
		}
		return text.substring(0, text.length() < MAX_TITLE_LENGTH? text.length() : MAX_TITLE_LENGTH).replace("\n", "");
	}

	public static String getBodyWithoutTitle(String body, String title){
		// Cuts title.length() characters from the front of body, so "Shop\nmilk" with title "Shop"
		// gives "\nmilk".
		if(title.length() < body.length()) return body.substring(title.length());
		return "";
	}
}
