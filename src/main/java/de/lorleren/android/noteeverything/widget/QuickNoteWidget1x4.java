/*
 * Hands every update straight to QuickNoteHelper.updateWidget with the ids unchanged, the same
 * update path as the 1x2 provider.
 */
package de.lorleren.android.noteeverything.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class QuickNoteWidget1x4 extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		QuickNoteHelper.updateWidget(context, appWidgetManager, appWidgetIds);
	}
}
