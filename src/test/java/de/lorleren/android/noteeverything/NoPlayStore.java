package de.lorleren.android.noteeverything;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.rules.ExternalResource;

/**
 * A device without the Play Store, for every test class (a @Rule, so it is in place before the
 * billing client first connects, half a second after the app starts). Robolectric would otherwise
 * let the client bind to a store that isn't there, and report a disconnect for each unbind; each
 * disconnect makes BillingService connect again on its own threads, more and more of them, which
 * outlive the test and starve the main looper.
 */
public final class NoPlayStore extends ExternalResource
{
	@Override
	protected void before()
	{
		// As on a device: binding to a missing store fails, and unbinding what was never bound
		// throws instead of reporting a disconnect.
		shadowOf((Application) ApplicationProvider.getApplicationContext())
				.declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		shadowOf((Application) ApplicationProvider.getApplicationContext())
				.setUnbindServiceShouldThrowIllegalArgument(true);
	}
}
