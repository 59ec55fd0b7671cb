/*
 * Each withFormat call writes the "dateformat" preference and then builds a new DateFormatter, so
 * that formatter reads the value just written. A valid pattern is applied to the date, and text
 * that is not a valid pattern gives the dd.MM.yyyy fallback.
 */
package de.lorleren.android.noteeverything.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import de.lorleren.android.noteeverything.NoPlayStore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

/** The list's dates follow the "dateformat" setting; a broken pattern falls back to dd.MM.yyyy. */
@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest
{
	@Rule
	public final NoPlayStore noPlayStore = new NoPlayStore();

	private final Context context = ApplicationProvider.getApplicationContext();

	private DateFormatter withFormat(String format)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dateformat", format).commit();
		return new DateFormatter(context);
	}

	@Test
	public void customPatternAndFallback()
	{
		// GregorianCalendar months count from 0, so month 11 prints as 12 in both patterns.
		java.util.Date date = new GregorianCalendar(2026, 11, 16).getTime();
		assertEquals("2026-12-16", withFormat("yyyy-MM-dd").formatShortDate(date));
		// The unquoted letter q is not a valid date-pattern letter, so the fallback pattern is
		// used.
		assertEquals("16.12.2026", withFormat("no pattern q").formatShortDate(date));
	}
}
