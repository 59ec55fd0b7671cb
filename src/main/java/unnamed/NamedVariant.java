/*
 * Named constants carrying a kind byte that also act as a ResponseParser: parse reads an error
 * message from a JSON response into the mutable text field and returns the same instance. toString
 * returns text for kinds 0 and 1 and falls back to Object's form for any other kind, which none of
 * the constants shown use.
 */
package unnamed;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class NamedVariant implements ResponseParser {

    public static final NamedVariant TINK = new NamedVariant("TINK", (byte) 0);
    public static final NamedVariant CRUNCHY = new NamedVariant("CRUNCHY", (byte) 0);
    public static final NamedVariant NO_PREFIX = new NamedVariant("NO_PREFIX", (byte) 0);
    public static final NamedVariant ASSUME_AES_GCM = new NamedVariant("ASSUME_AES_GCM", (byte) 1);
    public static final NamedVariant ASSUME_XCHACHA20POLY1305 = new NamedVariant("ASSUME_XCHACHA20POLY1305", (byte) 1);
    public static final NamedVariant ASSUME_CHACHA20POLY1305 = new NamedVariant("ASSUME_CHACHA20POLY1305", (byte) 1);
    public static final NamedVariant ASSUME_AES_CTR_HMAC = new NamedVariant("ASSUME_AES_CTR_HMAC", (byte) 1);
    public static final NamedVariant ASSUME_AES_EAX = new NamedVariant("ASSUME_AES_EAX", (byte) 1);
    public static final NamedVariant ASSUME_AES_GCM_SIV = new NamedVariant("ASSUME_AES_GCM_SIV", (byte) 1);

    public final byte kind;
    public String text;

    public NamedVariant(String s, byte b) {
        this.kind = b;
        this.text = s;
    }

    // Reads the "message" of the JSON "error" object into text.
    public final void parseError(String str) throws ResponseParseException {
        try {
            // The error value is read as text and then parsed again. Example:
            // {"error":{"code":400,"message":"Bad"}} sets text to Bad.
            JSONObject error = new JSONObject(new JSONObject(str).getString("error"));
            // The code value is discarded, but reading it makes a missing or non-numeric code
            // count as a parse failure.
            error.getInt("code");
            this.text = error.getString("message");
        } catch (JSONException | NullPointerException e) {
            Log.e("ic6", "Failed to parse error for string [" + str + "] with exception: " + e.getMessage());
            throw new ResponseParseException(CommonUtils.concat(']', "Failed to parse error for string [", str), e);
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                return this.text;
            case 1:
                return this.text;
            default:
                return super.toString();
        }
    }

    @Override 
    public final ResponseParser parse(String str) throws ResponseParseException {
        parseError(str);
        return this;
    }

    /**
     * Leaves text null until a parse succeeds.
     */
    public NamedVariant(byte b) {
        this.kind = b;
    }
}
