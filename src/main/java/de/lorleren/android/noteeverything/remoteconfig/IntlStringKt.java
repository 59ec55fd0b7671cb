/*
 * Chooses an entry from a map keyed by lowercase locale codes for the first locale in the
 * ResourceProvider's list, trying language_country first, then the language alone, and finally the
 * "en" entry.
 */
package de.lorleren.android.noteeverything.remoteconfig;

import java.util.Locale;
import java.util.Map;

import unnamed.LocaleItem;
import unnamed.ResourceProvider;
import unnamed.ResourceProviderHolder;

public final class IntlStringKt {
    public static final String getLocalizedString(Map<String, String> map) {
        map.getClass();
        ResourceProvider provider = ResourceProviderHolder.instance;
        String languageAndCountry = ((LocaleItem) provider.getLocales().locales.get(0)).locale.getLanguage() + "_" + ((LocaleItem) provider.getLocales().locales.get(0)).locale.getCountry();
        Locale locale = Locale.ROOT;
        // Locale.ROOT keeps the lowercasing independent of the default locale; language "de" with
        // country "AT" gives the key "de_at".
        String lowerCase = languageAndCountry.toLowerCase(locale);
        lowerCase.getClass();
        String localized = map.get(lowerCase);
        if (localized == null) {
            // Fall back to the language alone
            String languageOnly = ((LocaleItem) provider.getLocales().locales.get(0)).locale.getLanguage().toLowerCase(locale);
            languageOnly.getClass();
            localized = map.get(languageOnly);
        }
        // The result is null only when none of the three keys is present.
        return localized == null ? map.get("en") : localized;
    }
}
