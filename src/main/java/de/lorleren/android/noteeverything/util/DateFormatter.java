/*
 * Builds date and time formatters once, in the constructor, from the "dateformat" preference and
 * the device settings. It then formats Date values as short or long dates, times, weekday names
 * and combined strings. The fields are set only in the constructor shown here, so a changed
 * preference takes effect only in a new instance. The formatting methods just read the fields.
 */
package de.lorleren.android.noteeverything.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter
{
	protected boolean isSystem = false;
	protected DateFormat dateFormatter;
	protected DateFormat longDateFormatter;
	protected DateFormat dayFormatter;
	protected DateFormat shortDayFormatter;
	protected DateFormat timeFormatter;

	public DateFormatter(Context ctx)
	{
		try
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
			String format = preferences.getString("dateformat", "system");

			// The value "system", which is also the default when the key is missing, uses the
			// device's own short and long date formats and sets isSystem.
			if("system".equals(format))
			{
				this.dateFormatter = android.text.format.DateFormat.getDateFormat(ctx);
				this.longDateFormatter = android.text.format.DateFormat.getLongDateFormat(ctx);
				this.isSystem = true;
			}
			else
			{
				// A custom value is used as a SimpleDateFormat pattern as-is. The long form
				// prefixes the abbreviated weekday, so "dd/MM/yyyy" becomes "EEE, dd/MM/yyyy".
				this.dateFormatter = new SimpleDateFormat(format);
				this.longDateFormatter = new SimpleDateFormat("EEE, " + format);
			}
		}
		catch (Exception ex)
		{
			// Reached if reading preferences fails or the stored pattern is rejected. Both date
			// formatters are reset together and isSystem stays false.
			this.dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
			this.longDateFormatter = new SimpleDateFormat("EEE, dd.MM.yyyy");
		}

		// The weekday formatters always use fixed patterns in the default locale, whatever the
		// preference says.
		this.dayFormatter = new SimpleDateFormat("EEEE");
		this.shortDayFormatter = new SimpleDateFormat("EEE");

		try
		{
			// The system time format follows the device clock setting. The fallback below is
			// 24-hour "HH:mm".
			this.timeFormatter = android.text.format.DateFormat.getTimeFormat(ctx);
		}
		catch (Exception ex)
		{
			this.timeFormatter = new SimpleDateFormat("HH:mm");
		}
	}

	/**
	 * Format with the configured short date format
	 * @param dateToFormat date to format
	 * @return date as a string
	 */
	public String formatShortDate(Date dateToFormat)
	{
		return this.dateFormatter.format(dateToFormat);
	}

	/**
	 * Format with the configured long date format
	 * @param dateToFormat date to format
	 * @return date as a string
	 */
	public String formatLongDate(Date dateToFormat)
	{
		return this.longDateFormatter.format(dateToFormat);
	}

	public String formatShortDateTime(Date dateToFormat)
	{
		// Only this method checks for null, returning "-". The other methods pass the date
		// straight to DateFormat.format.
		if(dateToFormat == null)
			return "-";

		return this.dateFormatter.format(dateToFormat) + " " + this.timeFormatter.format(dateToFormat);
	}

	public String formatLongDateTime(Date dateToFormat)
	{
		return this.longDateFormatter.format(dateToFormat) + " " + this.timeFormatter.format(dateToFormat);
	}

	public String formatTime(Date dateToFormat)
	{
		return this.timeFormatter.format(dateToFormat);
	}

	public String formatDay(Date dateToFormat)
	{
		return this.dayFormatter.format(dateToFormat);
	}

	public String formatLongDateTimeForPicker(Date dateToFormat)
	{
		// Produces the abbreviated weekday, a comma, the short date, a space and the time.
		return this.shortDayFormatter.format(dateToFormat) + ", " + this.dateFormatter.format(dateToFormat) + " " + this.timeFormatter.format(dateToFormat);
	}
}
