package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.math.BigDecimal;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CoreUtils {
  public static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

  /**
   * Guards against parsing extremely long numbers by throwing a NumberFormatException.
   */
  public static void checkNumberLength(String s) {
    // The substring cannot fail here because the length already exceeds 10000.
    if (s.length() > 10000) throw new NumberFormatException(
        "Number string too large: " + s.substring(0, 30) + "...");
  }

  /** Initializes human and unique device IDs. */
  public static void initDeviceIds(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("device_id", Context.MODE_PRIVATE);
    {
      String s = prefs.getString("human_device_id", null);
      // Generate only on first run; later calls reuse the stored value.
      if (s == null) {
        // Keep only the allowed characters of the model name, then turn spaces into underscores.
        Matcher matcher = Pattern.compile("[a-zA-Z0-9 _-]").matcher(Build.MODEL);
        StringBuilder kept = new StringBuilder();
        while (matcher.find()) {
          kept.append(matcher.group());
        }
        s = kept.toString().replace(" ", "_");
        String uuid = UUID.randomUUID().toString();
        // Append the last four characters of a random UUID, so a model name "AB 1" becomes
        // something like "AB_1-" plus four hex digits.
        s += "-" + uuid.substring(Math.max(uuid.length() - 4, 0));
        prefs.edit().putString("human_device_id", s).apply();
      }

      DeviceIds.humanDeviceId = s;
    }

    {
      String s = prefs.getString("unique_device_id", null);
      if (s == null) {
        s = UUID.randomUUID().toString();
        prefs.edit().putString("unique_device_id", s).apply();
      }

      DeviceIds.uniqueDeviceId = s;
    }
  }

  public static BigDecimal parseDecimal(String s) {
    checkNumberLength(s);
    BigDecimal n = new BigDecimal(s);

    // Reject numbers whose scale is too large in magnitude.
    if (Math.abs((long) n.scale()) >= 10000L) throw new NumberFormatException(
        "Number has unsupported scale: " + s);

    return n;
  }
}
