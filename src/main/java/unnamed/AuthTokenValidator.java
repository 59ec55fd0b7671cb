package unnamed;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Decides whether a cached auth token needs a refresh.
 */
public final class AuthTokenValidator {
    /**
     * Matches the whole input: 'A' followed by exactly 38 word characters or hyphens, 39
     * characters in total.
     */
    public static final Pattern validIdPattern = Pattern.compile("\\AA[\\w-]{38}\\z");

    public static AuthTokenValidator instance;

    public final TaggedHandler clock;

    public AuthTokenValidator(TaggedHandler clock) {
        this.clock = clock;
    }

    /**
     * A null or empty token always needs a refresh. Times are in seconds. For example, created at
     * 1000 with 7200 validity expires at 8200; at now=5000 the bound is 8600, so it refreshes.
     */
    public final boolean needsRefresh(TokenEntry token) {
        if (!TextUtils.isEmpty(token.authToken)) {
            long expirationTime = token.creationTimestamp + token.expiresInSeconds;
            // Double check that the token has at least an hour of validity remaining.
            long oneHourFromNow = System.currentTimeMillis() / 1000 + 3600;
            if (expirationTime >= oneHourFromNow) {
                return false;
            }
        }

        return true;
    }
}
