/*
 * Converts JSON text into nested maps and lists, and reads the claims of a dot-separated token by
 * Base64-decoding its second segment and parsing that as a JSON object. jsonObjectToMap and
 * jsonArrayToList call each other, so nested objects become maps and nested arrays become lists at
 * any depth.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {
    public static final Logger2 logger;

    /**
     * Returns an empty map, not null, when the token has fewer than two segments or its payload
     * decodes to empty text; malformed JSON in the payload still throws JsonParseException.
     */
    public static Map parseIdTokenClaims(String idToken) {
        Checks.checkNotEmpty(idToken);
        CharSeparator separator = new CharSeparator('.');
        List parts = new SplitIterable(new ResultDispatcher(separator)).splitToList(idToken);
        if (parts.size() < 2) {
            Object[] args = new Object[0];
            logger.log("Invalid idToken", args);
            return new HashMap();
        } else {
            // The claims are the URL-safe Base64 encoded second part of the token.
            String payload = (String) parts.get(1);
            // Flag 11 combines Base64.URL_SAFE, NO_WRAP and NO_PADDING (8 + 2 + 1).
            Map claims = parseJsonToMap(
                    new String(payload == null ? null : Base64.decode(payload, 11), StandardCharsets.UTF_8));
            return claims == null ? new HashMap() : claims;
        }
    }

    /**
     * Gives null for null or empty text; any exception from parsing or conversion is logged and
     * rethrown as JsonParseException, so bad JSON never comes back as null.
     */
    public static JsonMap parseJsonToMap(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (object != JSONObject.NULL) {
                    return jsonObjectToMap(object);
                }
            } catch (Exception e) {
                Log.d("JSONParser", "Failed to parse JSONObject into Map.");
                throw new JsonParseException(e);
            }
        }

        return null;
    }

    public static ArrayList jsonArrayToList(JSONArray array) throws JSONException {
        ArrayList list = new ArrayList();

        for (int i = 0; i < array.length(); ++i) {
            Object value = array.get(i);
            // Nested arrays and objects are converted recursively; strings, numbers, booleans and
            // JSONObject.NULL are kept as get returns them.
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }

            list.add(value);
        }

        return list;
    }

    public static JsonMap jsonObjectToMap(JSONObject object) throws JSONException {
        JsonMap map = new JsonMap(0);
        Iterator<String> keys = object.keys();

        // Key order follows JSONObject.keys(); a JSON null is stored as JSONObject.NULL, not as
        // Java null.
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }

            map.put(key, value);
        }

        return map;
    }

    static {
        String[] noArgs = new String[0];
        logger = new Logger2("JSONParser", noArgs);
    }
}
