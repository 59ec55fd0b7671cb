/*
 * Refreshes quick note widgets through QuickNoteHelper.updateWidget on periodic updates and on
 * option changes such as resizing; the options callback wraps its single widget id in an array so
 * both paths share one helper call.
 */
package de.lorleren.android.noteeverything.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

/**
 * Receiver component for the quick note widget.
 */
public class QuickNoteWidget extends AppWidgetProvider {
	
	@Override
	public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, Bundle newOptions) {
		
		QuickNoteHelper.updateWidget(context, appWidgetManager, new int[] { appWidgetId });
	}
	
	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		QuickNoteHelper.updateWidget(context, appWidgetManager, appWidgetIds);
	}
}
