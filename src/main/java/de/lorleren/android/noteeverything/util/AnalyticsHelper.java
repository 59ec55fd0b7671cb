/*
 * Sends the app's usage events, screen views, purchases and user attributes to two analytics back
 * ends at once: Firebase Analytics and a Matomo tracker. initialize must run before getInstance is
 * used. The constructor turns on collection, builds the tracker, sets user properties from build
 * data and preferences, and sends a download event. Attribute setters write both a Firebase user
 * property and a Matomo custom dimension on the shared baseTrackMe. Every tracking call passes
 * baseTrackMe as its base, so Matomo hits built after a setter ran include that value. Each log
 * method pairs one Firebase event, mostly named by the constants below, with one Matomo event or
 * order.
 */
package de.lorleren.android.noteeverything.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import de.lorleren.android.noteeverything.worker.NotesCountUpdateWorker;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.dispatcher.Packet;
import org.matomo.sdk.extra.CustomDimension;
import org.matomo.sdk.extra.EcommerceItems;
import org.matomo.sdk.extra.TrackHelper;

import unnamed.DeviceIds;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class AnalyticsHelper {
    // Stays null until initialize runs. Each initialize call replaces it, so getInstance returns
    // whichever helper was built last.
    private static AnalyticsHelper instance;

    // Firebase event names. Two of them, cancel_checkout and nepush_received, are also reused as
    // the Matomo action text.
    private static final String EVENT_EXPORT_TEXTNOTES = "export_textnotes";
    private static final String EVENT_NOTE_TOO_LONG = "note_too_long";
    private static final String EVENT_MIGRATION_HELP_REQUESTED = "migration_help_requested";
    private static final String EVENT_MIGRATION_MANUALLY_SKIPPED = "migration_manually_skipped";
    private static final String EVENT_MIGRATION = "migration";
    private static final String EVENT_MIGRATION_NO_ATTACHMENTS = "migration_no_attachments";
    private static final String EVENT_BACKUP = "backup";
    private static final String EVENT_RESTORE = "restore";
    private static final String EVENT_NOTE_CREATED = "note_created";
    private static final String EVENT_NOTE_IMPORTED = "note_imported";
    private static final String EVENT_CSV_IMPORTED = "csv_imported";
    private static final String EVENT_MASS_IMPORT_STARTED = "mass_import_started";
    private static final String EVENT_MASS_IMPORT_FINISHED = "mass_import_finished";
    private static final String EVENT_NOTE_STICKED = "note_sticked";
    private static final String EVENT_NOTE_PRIORITY = "note_priority";
    private static final String EVENT_NOTE_REMINDER = "note_reminder";
    private static final String EVENT_NOTE_SEARCH = "note_search";
    private static final String EVENT_NOTE_SHARE = "note_share";
    private static final String EVENT_PRINT = "print";
    private static final String EVENT_NOTE_CONVERT = "note_convert";
    private static final String EVENT_EXACT_ALARM_PERMISSION_DENIED = "exact_alarm_permission_denied";
    private static final String EVENT_SELECT_FOLDER = "select_folder";
    private static final String EVENT_QUICK_SELECT_FOLDER = "quick_select_folder";
    private static final String EVENT_NEPUSH_RECEIVED = "nepush_received";
    private static final String EVENT_REMINDER_FIRED = "reminder_fired";
    private static final String EVENT_REMINDER_SNOOZE_CLICKED = "reminder_snooze_clicked";
    private static final String EVENT_REMINDER_SNOOZED = "reminder_snoozed";
    private static final String EVENT_REMINDER_DISMISS_CLICKED = "reminder_dismiss_clicked";
    private static final String EVENT_REMINDER_OPEN_CLICKED = "reminder_open_clicked";
    private static final String EVENT_REMINDER_DELETE_CLICKED = "reminder_delete_clicked";
    private static final String EVENT_OFFER_ANNOUNCEMENT_CLICKED = "offer_announcement_clicked";
    private static final String EVENT_CANCEL_CHECKOUT = "cancel_checkout";

    private FirebaseAnalytics analytics;
    private Tracker tracker;
    // Shared base for every Matomo hit. Custom dimensions 1, 2, 3 and 6 are written into it by the
    // setters below.
    private TrackMe baseTrackMe = new TrackMe();

    private ArrayList<Packet> dryRunReceiver = new ArrayList<>();

    private AnalyticsHelper(Context context) {
        // Must be assigned before setUserProperties runs, because that call and everything it
        // triggers write through this field.
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.setAnalyticsCollectionEnabled(true);

        Matomo matomo = Matomo.getInstance(context);
        // The tracker has to exist before the download event is sent, since that call hands the
        // hit to it.
        tracker = TrackerBuilder.createDefault("https://tracker.example/matomo.php", 2).build(matomo);
        NotesCountUpdateWorker.Companion.enqueue(context);
        // Runs before the download event so that dimension 6, set through updateUserProperties and
        // setIsNePushActive, is already on baseTrackMe when that first hit is built.
        setUserProperties(context);
        // One download event is sent per construction, so every initialize call reports another
        // one.
        TrackHelper.track(baseTrackMe).download().with(tracker);
    }

    // Has to be called before any caller uses getInstance; until then getInstance returns null.
    public static void initialize(Context context) {
        instance = new AnalyticsHelper(context);
    }

    public static AnalyticsHelper getInstance() {
        return instance;
    }

    private void setUserProperties(Context context) {
        // Version and build are fixed literals here, not read from the installed package. The user
        // id comes from DeviceIds.uniqueDeviceId.
        analytics.setUserProperty("version", "4.14.4");
        analytics.setUserProperty("build", String.valueOf(226));
        analytics.setUserProperty("manufacturer", Build.MANUFACTURER);
        analytics.setUserProperty("language", Locale.getDefault().toLanguageTag());
        analytics.setUserId(DeviceIds.uniqueDeviceId);

        updateUserProperties(context);
    }

    // Re-reads the preference-backed attributes and sends them as Firebase user properties, so it
    // can be called again after settings change. Booleans are sent as the strings "true" or
    // "false", and a missing key counts as false.
    public void updateUserProperties(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        analytics.setUserProperty("use_subfolders", String.valueOf(sharedPreferences.getBoolean("use_subfolders", false)));
        analytics.setUserProperty("start_with_folders", String.valueOf(sharedPreferences.getBoolean("start_with_folders", false)));
        // The value of the "theme" preference is reported under the property name theme_light.
        analytics.setUserProperty("theme_light", String.valueOf(sharedPreferences.getBoolean("theme", false)));
        // A stored "0" maps to "top" and any other string maps to "bottom". A missing key defaults
        // to "0", so it also reports "top".
        analytics.setUserProperty("titlebar_position", sharedPreferences.getString("titlebar_position", "0").equals("0") ? "top" : "bottom");
        analytics.setUserProperty("open_readonly", String.valueOf(sharedPreferences.getBoolean("open_readonly", false)));

        // Also refreshes the push flag, which updates Matomo dimension 6 as well as the Firebase
        // property.
        setIsNePushActive(context);
    }

    public void setIsPro(boolean isPro) {
        analytics.setUserProperty("is_pro", String.valueOf(isPro));
        // Dimension 1 holds the pro flag as "true" or "false" for later Matomo hits.
        CustomDimension.setDimension(baseTrackMe, 1, String.valueOf(isPro));
    }

    public void setIsSubscriber(boolean isSubscriber) {
        analytics.setUserProperty("is_subscriber", String.valueOf(isSubscriber));
        // Dimension 3 holds the subscriber flag as "true" or "false".
        CustomDimension.setDimension(baseTrackMe, 3, String.valueOf(isSubscriber));
    }

    public void setIsNePushActive(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The result is "true" only when a Firebase user is signed in and nepush_active is true.
        // When no one is signed in it is "false", whatever the preference says.
        String value = String.valueOf(
                FirebaseAuth.getInstance().getCurrentUser() != null
                        && sharedPreferences.getBoolean("nepush_active", false));
        analytics.setUserProperty("ne_push_active", value);
        CustomDimension.setDimension(baseTrackMe, 6, value);
    }

    // The buckets are contiguous and do not overlap, so any non-negative count falls into exactly
    // one. The last bucket ends at Integer.MAX_VALUE.
    private static final Pair<Integer, Integer>[] COUNT_RANGES = new Pair[]{
            new Pair<>(0, 9),
            new Pair<>(10, 19),
            new Pair<>(20, 49),
            new Pair<>(50, 99),
            new Pair<>(100, 199),
            new Pair<>(200, 499),
            new Pair<>(500, 999),
            new Pair<>(1000, 1999),
            new Pair<>(2000, 2999),
            new Pair<>(3000, 3999),
            new Pair<>(4000, 4999),
            new Pair<>(5000, 5999),
            new Pair<>(6000, 6999),
            new Pair<>(7000, 7999),
            new Pair<>(8000, 8999),
            new Pair<>(9000, 9999),
            new Pair<>(10000, Integer.MAX_VALUE)};

    public void setNotesCount(int count) {
        // This default applies only when no bucket matches, which happens for negative counts;
        // they are reported as "0-9".
        Pair<Integer, Integer> bestRange = COUNT_RANGES[0];
        for (Pair<Integer, Integer> range : COUNT_RANGES) {
            if (count >= range.first && count <= range.second) {
                bestRange = range;
                break;
            }
        }
        // For example, a count of 250 matches (200, 499) and gives "200-499". A count of 12000
        // gives "10000-2147483647".
        String value = bestRange.first + "-" + bestRange.second;
        analytics.setUserProperty("notes_count", value);
        // Dimension 2 receives the same bucket label as the Firebase property.
        CustomDimension.setDimension(baseTrackMe, 2, value);
    }


    public void trackScreen(Object activity) {
        // Uses the simple class name. An anonymous class has an empty simple name, which gives the
        // path "/" and an empty title.
        String className = activity.getClass().getSimpleName();
        TrackHelper.track(baseTrackMe).screen("/" + className).title(className).with(tracker);
    }

    // Sends the given name as both the Firebase screen name and screen class. It becomes "/" +
    // name as the Matomo path.
    public void trackComposeScreen(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName);
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        TrackHelper.track(baseTrackMe).screen("/" + screenName).title(screenName).with(tracker);
    }

    // Turns a note type code into the label sent to Firebase. Any code not listed, such as 7 or a
    // negative number, becomes "other". Matomo receives the raw code instead.
    private String noteType(int type) {
        switch (type) {
            case 0:
                return "text";
            case 1:
                return "voice";
            case 2:
                return "paint";
            case 3:
                return "photo";
            case 4:
                return "checklist";
            case 5:
                return "dur_checklist";
            case 6:
                return "gallery";
            case 8:
                return "video";
            default:
                return "other";
        }
    }

    public void logExportTextnotes(int export_count) {
        Bundle bundle = new Bundle();
        bundle.putInt("exported_notes", export_count);
        analytics.logEvent(EVENT_EXPORT_TEXTNOTES, bundle);

        // The count is cast to float because Matomo event values are floats.
        TrackHelper.track(baseTrackMe).event("Features", "Export text notes").value((float) export_count).with(tracker);
    }

    public void logMigration(int count, int failed) {
        Bundle bundle = new Bundle();
        bundle.putInt("count", count);
        // The failed count goes under the key "errors", while Matomo receives only the total
        // count.
        bundle.putInt("errors", failed);
        analytics.logEvent(EVENT_MIGRATION, bundle);

        TrackHelper.track(baseTrackMe).event("Migration", "Migration with attachments").value((float) count).with(tracker);
    }

    public void logMigrationNoAttachments() {
        Bundle bundle = new Bundle();
        // Sends an empty parameter bundle, whereas the other parameterless methods pass null.
        analytics.logEvent(EVENT_MIGRATION_NO_ATTACHMENTS, bundle);

        TrackHelper.track(baseTrackMe).event("Migration", "Migration without attachments").with(tracker);
    }

    public void logMassImportStarted() {
        // null is passed when the event carries no parameters.
        analytics.logEvent(EVENT_MASS_IMPORT_STARTED, null);

        TrackHelper.track(baseTrackMe).event("Features", "Started mass import").with(tracker);
    }

    public void logMassImportFinished(int notes, int files) {
        Bundle bundle = new Bundle();
        bundle.putInt("count", notes);
        // The files argument is stored under the key "errors", and Matomo receives only the note
        // count.
        bundle.putInt("errors", files);
        analytics.logEvent(EVENT_MASS_IMPORT_FINISHED, bundle);

        TrackHelper.track(baseTrackMe).event("Features", "Finished mass import").value((float) notes).with(tracker);
    }

    public void logNoteImported() {
        analytics.logEvent(EVENT_NOTE_IMPORTED, null);

        TrackHelper.track(baseTrackMe).event("Features", "Imported note").with(tracker);
    }

    public void logCsvImported(boolean outlookDateFormat, int count) {
        Bundle bundle = new Bundle();
        bundle.putInt("count", count);
        // Records whether the Outlook date format was used, next to the row count.
        bundle.putBoolean("outlook", outlookDateFormat);
        analytics.logEvent(EVENT_CSV_IMPORTED, bundle);

        TrackHelper.track(baseTrackMe).event("Features", "Imported CSV").value((float) count).with(tracker);
    }

    public void logNoteCreated(int type) {
        Bundle bundle = new Bundle();
        // Firebase gets the type label and Matomo gets the raw code. For example,
        // logNoteCreated(3) sends content_type "photo" and a Matomo value of 3.0.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, noteType(type));
        analytics.logEvent(EVENT_NOTE_CREATED, bundle);

        TrackHelper.track(baseTrackMe).event("Actions", "Created note").value((float) type).with(tracker);
    }

    public void logSelectFolder() {
        analytics.logEvent(EVENT_SELECT_FOLDER, null);

        TrackHelper.track(baseTrackMe).event("Actions", "Selected folder").with(tracker);
    }

    public void logQuickSelectFolder() {
        analytics.logEvent(EVENT_QUICK_SELECT_FOLDER, null);

        TrackHelper.track(baseTrackMe).event("Actions", "Quick selected folder").with(tracker);
    }

    public void logSearch() {
        analytics.logEvent(FirebaseAnalytics.Event.SEARCH, null);

        TrackHelper.track(baseTrackMe).event("Actions", "Searched").with(tracker);
    }

    public void logNoteSticked() {
        analytics.logEvent(EVENT_NOTE_STICKED, null);

        TrackHelper.track(baseTrackMe).event("Actions", "Sticked note").with(tracker);
    }

    public void logNotePriority() {
        analytics.logEvent(EVENT_NOTE_PRIORITY, null);

        TrackHelper.track(baseTrackMe).event("Actions", "Set note priority").with(tracker);
    }

    public void logNoteReminder() {
        analytics.logEvent(EVENT_NOTE_REMINDER, null);

        TrackHelper.track(baseTrackMe).event("Actions", "Set note reminder").with(tracker);
    }

    public void logNoteSearch() {
        analytics.logEvent(EVENT_NOTE_SEARCH, null);

        TrackHelper.track(baseTrackMe).event("Actions", "Searched in note").with(tracker);
    }

    public void logNoteShare(int type) {
        Bundle bundle = new Bundle();
        // Same split as logNoteCreated: the label goes to Firebase and the numeric code goes to
        // Matomo.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, noteType(type));
        analytics.logEvent(EVENT_NOTE_SHARE, bundle);

        TrackHelper.track(baseTrackMe).event("Actions", "Shared note").value((float) type).with(tracker);
    }

    // how a printed note left the print preview: "PdfPrint" or "PdfShare"
    public void logPrint(String how) {
        Bundle bundle = new Bundle();
        // The how string is passed to Firebase unchanged. The Matomo event does not carry it.
        bundle.putString(FirebaseAnalytics.Param.METHOD, how);
        analytics.logEvent(EVENT_PRINT, bundle);

        TrackHelper.track(baseTrackMe).event("Actions", "Printed note").with(tracker);
    }

    public void logNoteConvert(int fromType, int toType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, noteType(fromType));
        // The source type goes in as content type and the target as destination. Matomo receives
        // only the target code, so converting 0 to 4 sends "text" to "checklist" and a value of
        // 4.0.
        bundle.putString(FirebaseAnalytics.Param.DESTINATION, noteType(toType));
        analytics.logEvent(EVENT_NOTE_CONVERT, bundle);

        TrackHelper.track(baseTrackMe).event("Actions", "Converted note").value((float) toType).with(tracker);
    }

    public void logBackup(boolean auto) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("automatic", auto);
        analytics.logEvent(EVENT_BACKUP, bundle);

        // An automatic backup is sent as value 1.0 and a manual one as 0.0.
        TrackHelper.track(baseTrackMe).event("Features", "Backup").value(auto ? 1.0F : 0.0F).with(tracker);
    }

    public void logRestore() {
        analytics.logEvent(EVENT_RESTORE, null);

        TrackHelper.track(baseTrackMe).event("Features", "Restore").with(tracker);
    }

    public void logExactAlarmPermissionDenied() {
        Bundle bundle = new Bundle();
        // The device SDK level is both the Firebase parameter and the Matomo value.
        bundle.putInt("sdk_int", Build.VERSION.SDK_INT);
        analytics.logEvent(EVENT_EXACT_ALARM_PERMISSION_DENIED, bundle);

        TrackHelper.track(baseTrackMe).event("Errors", "Exact alarm permission denied").value((float) Build.VERSION.SDK_INT).with(tracker);
    }

    public void logNoteTooLong(int length) {
        Bundle bundle = new Bundle();
        // The note length is sent under the key "quantity".
        bundle.putInt("quantity", length);
        analytics.logEvent(EVENT_NOTE_TOO_LONG, bundle);

        TrackHelper.track(baseTrackMe).event("Errors", "Note too long").value((float) length).with(tracker);
    }

    public void logMigrationHelpRequested() {
        analytics.logEvent(EVENT_MIGRATION_HELP_REQUESTED, null);

        TrackHelper.track(baseTrackMe).event("Migration", "Migration help requested").with(tracker);
    }

    public void logMigrationManuallySkipped() {
        analytics.logEvent(EVENT_MIGRATION_MANUALLY_SKIPPED, null);

        TrackHelper.track(baseTrackMe).event("Migration", "Migration manually skipped").with(tracker);
    }

    public void logReminderFired(Context context, int currentCount, int snoozeInterval) {
        Bundle bundle = new Bundle();
        // currentCount is sent under "max_repeat" and snoozeInterval under "repeat_interval".
        // Matomo receives only currentCount.
        bundle.putInt("max_repeat", currentCount);
        bundle.putInt("repeat_interval", snoozeInterval);
        analytics.logEvent(EVENT_REMINDER_FIRED, bundle);

        TrackHelper.track(baseTrackMe).event("Reminder", "Reminder fired").value((float) currentCount).with(tracker);
    }

    public void logReminderSnoozeClicked(Context context) {
        // The reminder button events carry no parameters, and their context argument is not read.
        analytics.logEvent(EVENT_REMINDER_SNOOZE_CLICKED, null);

        TrackHelper.track(baseTrackMe).event("Reminder", "Reminder snooze clicked").with(tracker);
    }

    public void logReminderSnoozed(Context context) {
        analytics.logEvent(EVENT_REMINDER_SNOOZED, null);

        TrackHelper.track(baseTrackMe).event("Reminder", "Reminder snoozed").with(tracker);
    }

    public void logReminderDismissClicked(Context context) {
        analytics.logEvent(EVENT_REMINDER_DISMISS_CLICKED, null);

        TrackHelper.track(baseTrackMe).event("Reminder", "Reminder dismiss clicked").with(tracker);
    }

    public void logReminderOpenClicked(Context context) {
        analytics.logEvent(EVENT_REMINDER_OPEN_CLICKED, null);

        TrackHelper.track(baseTrackMe).event("Reminder", "Reminder open clicked").with(tracker);
    }

    public void logReminderDeleteClicked(Context context) {
        analytics.logEvent(EVENT_REMINDER_DELETE_CLICKED, null);

        TrackHelper.track(baseTrackMe).event("Reminder", "Reminder delete clicked").with(tracker);
    }

    public void logBeginPurchase(String productId, String productTitle, String variantTitle,
                                 String currencyCode, double price) {
        // Builds a single item with quantity 1. The currency appears on both the item and the
        // event, and the event value equals the item price.
        Bundle item = new Bundle();
        item.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, productTitle);
        item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, variantTitle);
        item.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        item.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
        item.putDouble(FirebaseAnalytics.Param.PRICE, price);

        Bundle bundle = new Bundle();
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{item});
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        analytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);

        // For this hit, the product id and variant title go into Matomo dimensions 4 and 5. The
        // action text is the Firebase begin_checkout constant's string.
        TrackHelper.track(baseTrackMe).dimension(4, productId).dimension(5, variantTitle).event("Ecommerce", FirebaseAnalytics.Event.BEGIN_CHECKOUT).value((float) price).with(tracker);
    }

    public void logPurchaseCanceled() {
        analytics.logEvent(EVENT_CANCEL_CHECKOUT, null);

        // The same constant serves as both the Firebase event name and the Matomo action.
        TrackHelper.track(baseTrackMe).event("Ecommerce", EVENT_CANCEL_CHECKOUT).with(tracker);
    }

    public void logPurchaseCompleted(String productId, String productTitle, String variantTitle,
                                     String currencyCode, double price) {
        Bundle item = new Bundle();
        item.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, productTitle);
        item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, variantTitle);
        item.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        item.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
        item.putDouble(FirebaseAnalytics.Param.PRICE, price);

        Bundle bundle = new Bundle();
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{item});
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);

        // Converts the price to minor units by multiplying by 100 and truncating toward zero. For
        // example, 1.999 becomes 199.
        int pricePennies = (int) (price * 100);
        EcommerceItems items = new EcommerceItems();
        items.addItem(new EcommerceItems.Item(productId).name(productTitle).price(pricePennies).quantity(1));
        // A random UUID is generated as the order id on each call, so every call is a separate
        // Matomo order. The grand total and subtotal are both the single item's price in minor
        // units.
        TrackHelper.track(baseTrackMe).order(UUID.randomUUID().toString(), pricePennies).subTotal(pricePennies).items(items).with(tracker);
    }

    public void logOfferAnnouncementClicked(int stringRes) {
        Bundle bundle = new Bundle();
        // The resource id is sent as a decimal string to Firebase and as a float value to Matomo.
        bundle.putString("promotion_id", String.valueOf(stringRes));
        analytics.logEvent(EVENT_OFFER_ANNOUNCEMENT_CLICKED, bundle);

        TrackHelper.track(baseTrackMe).event("Offer", "Offer announcement clicked").value((float) stringRes).with(tracker);
    }

    public void logNePushReceived() {
        analytics.logEvent(EVENT_NEPUSH_RECEIVED, null);

        // The Matomo action uses the same constant string as the Firebase event name.
        TrackHelper.track(baseTrackMe).event("Actions", EVENT_NEPUSH_RECEIVED).with(tracker);
    }
}
