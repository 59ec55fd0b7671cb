/*
 * Serves as the base for the settings fragments. onCreate builds the preference tree through the
 * library's onCreatePreferences, then creates packageChecker, then calls the onCreated hook, so
 * subclasses can look up preferences and check pro state there. Three helpers gate entries on pro
 * state or a subscription, either disabling them with an explanatory summary or hiding them behind
 * the gotoprosubscription entry. Other helpers give a tinted running spinner and run callbacks
 * only while a context is attached, and every resume reports the screen to analytics.
 */
package de.lorleren.android.noteeverything.preferences

import android.content.Context
import android.os.Bundle
import androidx.core.content.res.ResourcesCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import de.lorleren.android.noteeverything.ProHintDialog
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.util.AnalyticsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.PreferencesHelper

abstract class NEPreferenceFragment : PreferenceFragmentCompat()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // This must be assigned before onCreated runs, because subclasses read it there and a
        // lateinit property throws if read unset.
        packageChecker = PreferencesHelper(requireContext())

        onCreated()
    }

    override fun onResume()
    {
        super.onResume()

        AnalyticsHelper.getInstance().trackScreen(this)
    }

    open fun onCreated() { }

    protected open fun disableProFeatures(keys: List<String>)
    {
        if (!packageChecker.isPro)
        {
            for (key in keys)
                findPreference<Preference>(key)?.run {
                    // The provider is cleared because the library rejects setSummary while a
                    // summary provider is set, and clearing the listener stops the entry's change
                    // handler from running.
                    onPreferenceChangeListener = null
                    summaryProvider = null
                    setSummary(R.string.preferences_only_pro)

                    // A checkbox shows summaryOn or summaryOff depending on its state, so both are
                    // replaced too, or the checked-state text would hide the pro message.
                    if (this is CheckBoxPreference)
                    {
                        setSummaryOff(R.string.preferences_only_pro)
                        setSummaryOn(R.string.preferences_only_pro)
                    }

                    isEnabled = false
                }
        }
    }

    protected open fun disableProSubscriptionFeatures(keys: List<String>)
    {
        if (!PreferencesHelper.hasSubscription(packageChecker.preferences))
        {
            for (key in keys)
                findPreference<Preference>(key)?.run {
                    onPreferenceChangeListener = null
                    summaryProvider = null
                    setSummary(R.string.pro_subscription_missing_message)

                    if (this is CheckBoxPreference)
                    {
                        setSummaryOff(R.string.pro_subscription_missing_message)
                        setSummaryOn(R.string.pro_subscription_missing_message)
                        // Turning off persistence before unchecking keeps isChecked = false from
                        // overwriting the stored value.
                        isPersistent = false
                        isChecked = false
                    }

                    setOnPreferenceClickListener {
                        ProHintDialog.showProHintDialog(requireContext())

                        true
                    }

                    isEnabled = false
                }
        }
    }

    protected open fun replaceProSubscriptionFeatures(keys: List<String>)
    {
        val gotoProSubscription = findPreference<Preference>("gotoprosubscription")

        // Without a subscription, the listed entries are hidden and the gotoprosubscription entry
        // is shown in their place; with a subscription, only that entry is hidden.
        if (!PreferencesHelper.hasSubscription(packageChecker.preferences))
        {
            for (key in keys)
                findPreference<Preference>(key)?.run {
                    isVisible = false
                }

            findPreference<Preference>("gotoprosubscription")?.let {
                it.isVisible = true

                it.setOnPreferenceClickListener {
                    ProHintDialog.showProHintDialog(requireContext())

                    true
                }
            }
        }
        else
            gotoProSubscription?.isVisible = false
    }

    protected fun getAnimatedProgressIcon(): AnimatedVectorDrawableCompat?
    {
        // create returns null if the drawable cannot be loaded, and then no tint or animation is
        // applied and null is returned.
        return AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.animated_spinner)?.apply {
            setTint(ResourcesCompat.getColor(resources, R.color.colorOnSurface, null))
            start()
        }
    }

    protected fun runIfAttached(operation: (context: Context) -> Unit)
    {
        // Both checks guard requireContext, which throws when no context is attached; while
        // detached, the operation is skipped.
        if (isAdded && context != null)
            operation(requireContext())
    }

    protected suspend fun runOnMainIfAttached(operation: (context: Context) -> Unit)
    {
        // The attachment check runs on the caller's dispatcher, before switching to Main.
        if (isAdded && context != null)
            withContext(Dispatchers.Main) {
                operation(requireContext())
            }
    }

    protected lateinit var packageChecker: PreferencesHelper
}
