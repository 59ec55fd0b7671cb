/*
 * Handles clicks on the entries of an About preferences screen, with the action byte fixed at
 * construction choosing the branch. The branches copy a device ID to the clipboard, open web pages
 * from two URL string resources, open the changelog screen, clear stored help-screen state, or
 * open a support email. Each branch that completes returns true, so the click counts as handled.
 * When an activity cannot be started, the user sees a toast instead of a crash.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.preference.Preference;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.preferences.AboutFragment;
import de.lorleren.android.noteeverything.ui.changelog.ChangelogActivity;
import de.lorleren.android.noteeverything.util.SupportHelper;

import kotlin.jvm.internal.Intrinsics;

public final class AboutClickListener implements Preference.OnPreferenceClickListener {
    // Selects which About entry this listener handles
    public final byte action;
    /**
     * Host fragment that supplies the context, string resources and startActivity for every
     * action; requireContext throws if the fragment is not attached.
     */
    public final AboutFragment fragment;

    public AboutClickListener(AboutFragment aboutFragment, byte b) {
        this.action = b;
        this.fragment = aboutFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        byte b = this.action;
        final AboutFragment fragment = this.fragment;
        switch (b) {
            case 0:
                // The clipboard service is looked up by its string name and cast, and the ID is
                // then placed on it as plain text.
                Object systemService = fragment.requireContext().getSystemService("clipboard");
                ClipboardManager clipboardManager = (ClipboardManager) systemService;
                String str = DeviceIds.uniqueDeviceId;
                // The device ID must already be set when the user clicks; while it is still null
                // the Kotlin runtime call throws, so the following throw null is never reached.
                if (str == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("uniqueDeviceId");
                    throw null;
                }
                clipboardManager.setPrimaryClip(ClipData.newPlainText("Note Everything Device ID", str));
                // Toast duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(fragment.requireContext(), "ID copied to clipboard", 1).show();
                return true;
            case 1:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // An ACTION_VIEW intent on the URL from the string resource, left to any app that
                // can handle it, normally a browser.
                intent.setData(Uri.parse(fragment.getText(R.string.faq_url).toString()));
                // If no app handles the intent, startActivity throws, and catching Exception turns
                // that into a toast.
                try {
                    fragment.startActivity(intent);
                    return true;
                } catch (Exception unused) {
                    Toast.makeText(fragment.requireContext(), "Can't open browser", 1).show();
                    return true;
                }
            case 2:
                ChangelogActivity.Companion companion = ChangelogActivity.Companion;
                Context requireContext = fragment.requireContext();
                // An explicit intent started from the fragment's context opens the changelog
                // screen.
                requireContext.startActivity(new Intent(requireContext, (Class<?>) ChangelogActivity.class));
                return true;
            case 3:
                // Mode 0 is MODE_PRIVATE; clear removes every key in the help_screens file, and
                // commit writes synchronously, so the data is gone before the toast appears.
                SharedPreferences.Editor edit = fragment.requireContext().getSharedPreferences("help_screens", 0).edit();
                edit.clear();
                edit.commit();
                Toast.makeText(fragment.requireContext(), R.string.help_screen_displayed_again_toast, 1).show();
                return true;
            case 4:
                Intent intent2 = new Intent();
                intent2.setAction("android.intent.action.VIEW");
                intent2.setData(Uri.parse(fragment.getText(R.string.pp_url).toString()));
                try {
                    fragment.startActivity(intent2);
                    return true;
                } catch (Exception unused2) {
                    Toast.makeText(fragment.requireContext(), "Can't open browser", 1).show();
                    return true;
                }
            // Any action value other than 0 to 4 opens the support email.
            default:
                Context requireContext2 = fragment.requireContext();
                Intent emailIntent = SupportHelper.Companion.getSupportMailIntent(requireContext2, "");
                // If no email app can take the intent, the user sees a toast and nothing
                // propagates.
                try {
                    fragment.startActivity(emailIntent);
                    return true;
                } catch (Exception unused3) {
                    Toast.makeText(fragment.requireContext(), "Can't open email", 1).show();
                    return true;
                }
        }
    }
}
