/*
 * Adds nothing to JSONObject and exists only as a separate final subtype.
 */
package unnamed;

import org.json.JSONObject;

public final class ExtendedJsonObject extends JSONObject {}
