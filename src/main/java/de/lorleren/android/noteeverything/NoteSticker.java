/*
 * Pins a note as a notification that cannot be cleared, and removes it again. stickNote stores
 * sticked = 1 on the note Uri, reads its title, body and type, picks an icon and text by type, and
 * posts the notification with an id taken from the Uri; unstickNote stores 0 and cancels the same
 * id. With onReboot set, both skip the database write and only post or cancel the notification.
 */
package de.lorleren.android.noteeverything;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.lorleren.android.noteeverything.util.IntentCreator;

public class NoteSticker {
	public static void stickNote(Context ctx, Uri uri) {
		stickNote(ctx, uri, false);
	}
	public static void stickNote(Context ctx, Uri uri, boolean onReboot) {
		if(!onReboot) {
			ContentValues cv = new ContentValues();
			cv.put("sticked", 1);
			ctx.getContentResolver().update(uri, cv, null, null);
		}
		Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
		if(c != null && c.moveToFirst()) {
	        String title = c.getString(c.getColumnIndex("title"));
	        String body = c.getString(c.getColumnIndex("body"));
	        int type = c.getInt(c.getColumnIndex("type"));
	        int icon = 0;
	        // A body longer than 50 characters keeps its first 50 plus "...", so an 80-character
	        // body shows 50 characters and the ellipsis.
	        if(body.length() > 50) {
	        	body = body.substring(0,50) + "...";
	        }
	        c.close();
			// Checklist, paint, durable checklist and gallery notes replace the body with a fixed
			// label; photo, text and voice keep the shortened body, and any other type leaves icon
			// at 0.
			switch(type) {
			case 4 : // checklist
				icon = R.drawable.ic_checklistnote;
				body = ctx.getText(R.string.checklistnote).toString();
				break;
			case 2 : // paint
				icon = R.drawable.ic_paintnote;
				body = ctx.getText(R.string.paintnote).toString();
				break;
			case 3 : // photo
				icon = R.drawable.ic_photonote;
				break;
			case 0 : // text
				icon = R.drawable.ic_textnote;
				break;
			case 1 : // voice
				icon = R.drawable.ic_voicenote;
				break;
			case 5 : // durable checklist
				icon = R.drawable.ic_durablechecklistnote;
				body = ctx.getText(R.string.durablechecklistnote).toString();
				break;
			case 6 : // gallery
				icon = R.drawable.ic_gallerynote;
				body = ctx.getText(R.string.gallerynote).toString();
				break;
			}
			NotificationManager mgr = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent pi = IntentCreator.getStickerPendingIntent(ctx, uri);
			Notification n = new Notification.Builder(ctx).setSmallIcon(icon).setContentTitle(title)
					.setContentText(body).setContentIntent(pi).build();
			// FLAG_NO_CLEAR keeps the notification out of a clear-all, so only unstickNote removes
			// it.
			n.flags = Notification.FLAG_NO_CLEAR;
			// The id is the second path segment parsed as an integer, such as 42 for a path
			// notes/42; a non-numeric segment makes parseInt throw.
			mgr.notify(Integer.parseInt(uri.getPathSegments().get(1)), n);
		} else if(c != null) {
			c.close();
		}
	}
	public static void unstickNote(Context ctx, Uri uri) {
		unstickNote(ctx, uri, false);
	}

	public static void unstickNote(Context ctx, Uri uri, boolean onReboot) {
		if(!onReboot) {
			ContentValues cv = new ContentValues();
			cv.put("sticked", 0);
			ctx.getContentResolver().update(uri, cv, null, null);
		}
		NotificationManager mgr = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id must be derived exactly as in stickNote for the cancel to hit the posted
		// notification.
		mgr.cancel(Integer.parseInt(uri.getPathSegments().get(1)));
	}
}
