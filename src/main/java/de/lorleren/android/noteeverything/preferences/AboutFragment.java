/*
 * Sets up the about screen. It sets the activity title, passes the version strings and the unique
 * device id to their preferences, and gives each of six keyed preferences an AboutClickListener
 * with its own byte tag from 0 to 5. A preference missing from the screen is skipped rather than
 * failing.
 */
package de.lorleren.android.noteeverything.preferences;

import android.app.Activity;

import androidx.preference.Preference;

import unnamed.AboutClickListener;
import unnamed.DeviceIds;

public final class AboutFragment extends NEPreferenceFragment {
    @Override
    public final void j(String key) {
        k(2131951629, key);
    }

    @Override
    public final void p() {
        Activity activity = getActivity();
        // getActivity returns null while the fragment is detached, so the title is set only when
        // it is attached.
        if (activity != null) {
            activity.setTitle(2131755866);
        }
        Preference psVersionInfo = i("versioninfo");
        if (psVersionInfo != null) {
            // getVersionInfo is called once for each of its two values, and both values are cast
            // to String.
            psVersionInfo.x((String) getVersionInfo().d);
            psVersionInfo.w((String) getVersionInfo().e);
        }
        Preference psUniqueDeviceId = i("unique_device_id");
        if (psUniqueDeviceId != null) {
            psUniqueDeviceId.x(getString(2131755641));
            psUniqueDeviceId.w(DeviceIds.uniqueDeviceId);
            // Tags 0 to 5 follow the order device id, faq, release notes, reset help screens, web,
            // email; each listener also receives this fragment.
            psUniqueDeviceId.f = new AboutClickListener(this, (byte) 0);

        }
        Preference psFaq = i("faq");
        if (psFaq != null) {
            psFaq.f = new AboutClickListener(this, (byte) 1);
        }
        Preference psReleasenotes = i("releasenotes");
        if (psReleasenotes != null) {
            psReleasenotes.f = new AboutClickListener(this, (byte) 2);
        }
        Preference psResetHelpScreens = i("reset_help_screens");
        if (psResetHelpScreens != null) {
            psResetHelpScreens.f = new AboutClickListener(this, (byte) 3);
        }
        Preference psWeb = i("web");
        if (psWeb != null) {
            psWeb.f = new AboutClickListener(this, (byte) 4);
        }
        Preference psEmail = i("email");
        if (psEmail != null) {
            psEmail.f = new AboutClickListener(this, (byte) 5);
        }
    }
}
