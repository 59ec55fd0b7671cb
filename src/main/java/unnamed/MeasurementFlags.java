/*
 * Holds a single boolean flag, default false, registered under a measurement.sdk collection key.
 */
package unnamed;

public final class MeasurementFlags {

    public static final BooleanPreference lastDeepLinkReferrerCampaignFlag = MeasurementFlagBuilder.INSTANCE.booleanFlag("measurement.sdk.collection.last_deep_link_referrer_campaign2", false);
}
