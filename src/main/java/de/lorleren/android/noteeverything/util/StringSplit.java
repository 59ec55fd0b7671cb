/*
 * Splits a string at each occurrence of a delimiter into an array, giving an empty array for null
 * input.
 */
package de.lorleren.android.noteeverything.util;

import java.util.ArrayList;

public class StringSplit {
	public static String[] split(String source, String splitchar) {
		if (source != null) {
			StringBuilder sb = new StringBuilder(source);
			ArrayList<String> result = new ArrayList<String>();
			int found = sb.indexOf(splitchar);
			// "a,,c" gives "a", "" and "c", and "a,b," gives "a" and "b" with no trailing empty
			// piece; a source without the delimiter never enters the loop and yields an empty
			// array.
			while (found > -1) {
				result.add(sb.substring(0, found));
				sb.delete(0, found + 1);
				found = sb.indexOf(splitchar);
				if (found == -1 && sb.length() > 0) {
					result.add(sb.toString());
				}
			}
			return result.toArray(new String[0]);
		} else {
			return new String[0];
		}
	}
}
