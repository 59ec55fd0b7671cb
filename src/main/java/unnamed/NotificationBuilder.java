/*
 * Collects notification fields in public fields and in a platform Notification. build hands this
 * builder to an EventRecordBuilder, lets any style add to it, and builds the platform
 * notification. When a style is set, build also stores the style's template class in the
 * notification extras. The text setters cut input to 5120 characters, setLargeIcon shrinks large
 * bitmaps on older API levels, and setFlag sets or clears notification flag bits. setStyle links
 * the style and builder to each other.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;

public final class NotificationBuilder {
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public IconCompat largeIcon;
    public int number;
    public NotificationStyle style;
    public int importance;
    public int badgeCount;
    public boolean ongoing;
    public String groupKey;
    public boolean localOnly;
    public Bundle extras;
    public final ArrayList actions = new ArrayList<>();
    public final ArrayList remoteInputs = new ArrayList<>();
    public final ArrayList people = new ArrayList<>();
    public boolean showWhen = true;
    public boolean isColorized = false;
    public int notificationColor = 0;
    public int visibility = 0;
    /**
     * Holds the fields this builder writes directly: when, audioStreamType and flags.
     */
    public final Notification notification = new Notification();
    public final Context context;
    public String channelId;
    public int groupAlertBehavior;
    public final ArrayList extraActions;
    public final boolean hasWhen;

    public NotificationBuilder(Context context, String str) {
        Notification notification = this.notification;
        this.context = context;
        this.channelId = str;
        // The timestamp is taken when the builder is created, not when build runs.
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        this.groupAlertBehavior = 0;
        this.extraActions = new ArrayList<>();
        this.hasWhen = true;
    }

    public static CharSequence truncateText(CharSequence charSequence) {
        // A 6000-character title keeps its first 5120 characters; null and shorter text pass
        // through unchanged.
        return (charSequence == null || charSequence.length() <= 5120) ? charSequence : charSequence.subSequence(0, 5120);
    }

    public final Notification build() {
        EventRecordBuilder builderImpl = new EventRecordBuilder(this);
        // The style is read back through the record builder's compat builder, which is this
        // builder.
        NotificationBuilder owner = (NotificationBuilder) builderImpl.compatBuilder;
        NotificationStyle style = owner.style;
        if (style != null) {
            // The style is applied before the platform build, so its changes are part of the built
            // notification.
            style.apply(builderImpl);
        }
        int i = Build.VERSION.SDK_INT;
        Notification.Builder builder = (Notification.Builder) builderImpl.platformBuilder;
        Notification build = i >= 26 ? builder.build() : builder.build();
        if (style != null) {
            Bundle bundle = build.extras;
            if (bundle != null) {
                // The template class name is recorded only when a style is set and the built
                // notification has extras.
                bundle.putString("androidx.core.app.extra.COMPAT_TEMPLATE", style.getTemplateClass());
            }
        }
        return build;
    }

    public final void setContentText(CharSequence charSequence) {
        this.contentText = truncateText(charSequence);
    }

    public final void setContentTitle(CharSequence charSequence) {
        this.contentTitle = truncateText(charSequence);
    }

    public final void setFlag(int i, boolean z) {
        if (z) {
            // OR sets the given bits; i ^ -1 equals ~i, so the AND clears exactly those bits:
            // flags 0b110 with i 0b010 and false gives 0b100.
            this.notification.flags = i | this.notification.flags;
            return;
        }
        this.notification.flags = (i ^ -1) & this.notification.flags;
    }

    public final void setLargeIcon(Bitmap bitmap) {
        IconCompat icon = null;
        if (bitmap != null) {
            Context context = this.context;
            // Below API 27 a bitmap larger than the resource limits is scaled by the smaller
            // ratio, keeping its shape. With limits of 100 by 100, a 400 by 200 bitmap is scaled
            // by min(0.25, 0.5) to 100 by 50. Math.max(1, ...) avoids dividing by zero.
            if (Build.VERSION.SDK_INT < 27) {
                Resources resources = context.getResources();
                int dimensionPixelSize2 = resources.getDimensionPixelSize(2131165278);
                int dimensionPixelSize3 = resources.getDimensionPixelSize(2131165277);
                if (bitmap.getWidth() > dimensionPixelSize2 || bitmap.getHeight() > dimensionPixelSize3) {
                    double min = Math.min(((double) dimensionPixelSize2) / ((double) Math.max(1, bitmap.getWidth())), ((double) dimensionPixelSize3) / ((double) Math.max(1, bitmap.getHeight())));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(((double) bitmap.getWidth()) * min), (int) Math.ceil(((double) bitmap.getHeight()) * min), true);
                }
            }
            PorterDuff.Mode mode = IconCompat.k;
            bitmap.getClass();
            // The bitmap is wrapped in an IconCompat; a null bitmap clears the large icon.
            icon = new IconCompat(1);
            icon.b = bitmap;
        }
        this.largeIcon = icon;
    }

    public final void setStyle(NotificationStyle style) {
        if (this.style != style) {
            this.style = style;
            // The style is pointed back at this builder; the nested call returns at once because
            // this.style already equals style.
            if (style.builder != this) {
                style.builder = this;
                setStyle(style);
            }
        }
    }
}
