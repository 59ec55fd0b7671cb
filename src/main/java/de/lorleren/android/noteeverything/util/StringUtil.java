/*
 * Splits strings on a delimiter and counts non-whitespace characters and words in a text.
 */
package de.lorleren.android.noteeverything.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {
	/**
	 * Example: "a,b," with "," first gives "a"; the remainder "b," gives "b"; the empty tail is
	 * not added, so the result is [a, b].
	 */
	public static String[] split(String str, String delimeter){
		if(str == null) return new String[0];
		StringBuilder sb = new StringBuilder(str);
		List<String> words = new ArrayList<String>();
		int delPos = sb.indexOf(delimeter);
		while(delPos > -1){
			words.add(sb.substring(0, delPos));
			// Drops the word and one following character, so the delimiter is expected to be a
			// single character.
			sb.delete(0, delPos + 1);
			delPos = sb.indexOf(delimeter);
			if(delPos == -1 && sb.length() > 0) words.add(sb.toString());
		}
		return words.toArray(new String[0]);
	}

	/**
	 * Returns {chars, words}. Example: " ab c" yields {3, 2}, because words are counted at each
	 * switch from whitespace to non-whitespace.
	 */
	public static int[] textStats(String text){
		if(text == null) return new int[]{0, 0};
		
		int currentUnder = 0;
		int words = 0;
		int chars = 0;
		boolean wasSpace = true;
		
		while(currentUnder < text.length()){
			boolean isSpace = Character.isWhitespace(text.charAt(currentUnder++));
			
			if(!isSpace) chars++;
			
			if(wasSpace && !isSpace) words++;
			
			wasSpace = isSpace;
		}
		return new int[] { chars, words };
	}
}
