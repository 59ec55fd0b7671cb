/*
 * Bundles many small platform services in one class: display and screen rectangles, timeout text
 * encoding and parsing, stack-trace trimming, density, an open-file check, an image size test,
 * component registration and experiment flag reads. Each static instance carries a type byte fixed
 * at construction. trimStackTrace, registerComponents and resolveFlag switch on that byte, while
 * the other methods ignore it. hasFewFiles and registerComponents use static state in FdLimitState
 * and SharedCache under locks. formatTimeout and parseTimeout share one format: up to eight digits
 * followed by a one-letter unit.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;

import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlatformHelper implements WindowBoundsSource, InstanceFactory, TimeoutCodec, StackTraceTrimmer, DensitySource, FileLimitCheck, SizeFilter, ComponentCreator, DomainSource, FlagSource, ScreenBoundsSource, ValueSource, DefaultValueSource, LazyFlag {
   public static final PlatformHelper DISPLAY_RECT = new PlatformHelper((byte)1);
   public static final PlatformHelper TIMEOUT_PARSER = new PlatformHelper((byte)2);
   public static final FloatBounds NAN_BOUNDS = new FloatBounds(Float.NaN, Float.NaN, Float.NaN, Float.NaN);
   public static final PlatformHelper STACK_TRIMMER = new PlatformHelper((byte)4);
   public static final PlatformHelper DENSITY_PROVIDER = new PlatformHelper((byte)5);
   public static final PlatformHelper MICROS_PROVIDER = new PlatformHelper((byte)6);
   public static final PlatformHelper ANALYTICS_FLAGS = new PlatformHelper((byte)7);
   public static final PlatformHelper TYPE_CAMPAIGN_BOOL = new PlatformHelper((byte)25);
   public static final PlatformHelper TYPE_MEASUREMENT_BOOL = new PlatformHelper((byte)26);
   public static final PlatformHelper TYPE_STRING_FLAG = new PlatformHelper((byte)27);
   public static final PlatformHelper TYPE_STRING_FLAG_ALT = new PlatformHelper((byte)28);
   public static PlatformHelper lastInstance;
   public final byte type;

   public PlatformHelper(byte type) {
      this.type = type;
   }

   /**
    * getRectSize gives the app area without system decorations. Outside multi-window mode, the
    * navigation bar height is read from the system dimen resource, or taken as 0 when that
    * resource is absent, so the rect can be grown over the bar. In multi-window mode the rect is
    * returned as is.
    */
   @Override
   public final Rect getUsableDisplayRect(Activity activity) {
      Rect rect = new Rect();
      Display display = activity.getWindowManager().getDefaultDisplay();
      display.getRectSize(rect);
      if (!activity.isInMultiWindowMode()) {
         Point realSize = new Point();
         display.getRealSize(realSize);
         Resources resources = activity.getResources();
         int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
         int navigationBarHeight;
         if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
         } else {
            navigationBarHeight = 0;
         }

         // Extend the rect over the navigation bar when that reaches the real screen edge
         int bottom = rect.bottom;
         // The bottom edge is tried first and the right edge only if that fails. Example: rect
         // bottom 2274, bar height 126 and real height 2400 give bottom 2400. If neither sum
         // matches the real size, the rect is left unchanged.
         if (bottom + navigationBarHeight == realSize.y) {
            rect.bottom = bottom + navigationBarHeight;
         } else {
            int right = rect.right;
            if (right + navigationBarHeight == realSize.x) {
               rect.right = right + navigationBarHeight;
            }
         }
      }

      return rect;
   }

   @Override
   public final Object wrapFuture(ComponentInput input) {
      return ComponentBuilder.build((DefaultComponentInput)input);
   }

   /**
    * Picks the smallest unit whose scaled value stays below 100,000,000, so the result is at most
    * eight digits plus one letter, which parseTimeout accepts. Values below 1 are clamped to 1 and
    * division truncates. Example: 1,500,000,999 ns becomes 1500000 with unit u.
    */
   @Override
   public final String formatTimeout(Object value) {
      long nanos = Math.max(1L, ((Long)value).longValue());
      StringBuilder builder;
      if (nanos < 100000000L) {
         builder = new StringBuilder();
         builder.append(nanos);
         builder.append("n");
         return builder.toString();
      } else if (nanos < 100000000000L) {
         builder = new StringBuilder();
         return TextUtil.appendWithSuffix(nanos / 1000L, "u", builder);
      } else if (nanos < 100000000000000L) {
         builder = new StringBuilder();
         return TextUtil.appendWithSuffix(nanos / 1000000L, "m", builder);
      } else if (nanos < 100000000000000000L) {
         builder = new StringBuilder();
         return TextUtil.appendWithSuffix(nanos / 1000000000L, "S", builder);
      } else if (nanos < 6000000000000000000L) {
         builder = new StringBuilder();
         return TextUtil.appendWithSuffix(nanos / 60000000000L, "M", builder);
      } else {
         builder = new StringBuilder();
         return TextUtil.appendWithSuffix(nanos / 3600000000000L, "H", builder);
      }
   }

   /**
    * Type 17 caps traces deeper than 1024 frames. Every other type removes repeating frame cycles
    * and returns the input array itself when nothing was dropped.
    */
   @Override
   public final StackTraceElement[] trimStackTrace(StackTraceElement[] elements) {
      switch(this.type) {
         case 17:
            // Keep only the first and last 512 frames of very deep traces
            if (elements.length > 1024) {
               StackTraceElement[] trimmed = new StackTraceElement[1024];
               System.arraycopy(elements, 0, trimmed, 0, 512);
               System.arraycopy(elements, elements.length - 512, trimmed, 512, 512);
               return trimmed;
            }

            return elements;
         default:
            // Collapse repeated frame sequences, keeping only a limited number of repeats
            HashMap lastIndices = new HashMap();
            StackTraceElement[] kept = new StackTraceElement[elements.length];
            int count = 0;
            int repeats = 1;
            int next;
            for (int index = 0; index < elements.length; index = next + 1) {
               StackTraceElement element = elements[index];
               Integer previous = (Integer)lastIndices.get(element);
               repeated: {
                  notRepeated: {
                     // A frame seen before at start suggests a cycle of length index - start. It
                     // counts as a repeat only if the next length frames fit in the array and
                     // match the earlier occurrence frame by frame. Otherwise the frame is kept on
                     // its own and repeats resets to 1.
                     if (previous != null) {
                        int start = previous;
                        int length = index - start;
                        if (index + length <= elements.length) {
                           for (int offset = 0; offset < length; offset++) {
                              if (!elements[start + offset].equals(elements[index + offset])) {
                                 break notRepeated;
                              }
                           }

                           int span = index - previous.intValue();
                           // Only the first nine repeats are copied, so a cycle appears at most
                           // ten times in the result and later repeats are skipped. Example: A B
                           // repeated 20 times, 40 frames in all, keeps 20 frames.
                           if (repeats < 10) {
                              System.arraycopy(elements, index, kept, count, span);
                              count += span;
                              repeats++;
                           }

                           // next lands on the last frame of the cycle, so the loop step index =
                           // next + 1 moves to the frame just after it.
                           span--;
                           next = span + index;
                           break repeated;
                        }
                     }
                  }

                  kept[count] = elements[index];
                  count++;
                  repeats = 1;
                  next = index;
               }

               // Recorded after the check, so the next occurrence of this frame is compared
               // against the most recent one.
               lastIndices.put(element, index);
            }

            StackTraceElement[] result = new StackTraceElement[count];
            System.arraycopy(kept, 0, result, 0, count);
            return count < elements.length ? result : elements;
      }
   }

   @Override
   public final float getDensity(Context context) {
      return context.getResources().getDisplayMetrics().density;
   }

   /**
    * The checks require 1 to 9 characters: a decimal amount followed by one unit letter, n, u, m,
    * S, M or H. Units are case-sensitive, so m means milliseconds and M means minutes. Example:
    * 250m gives 250,000,000 ns.
    */
   @Override
   public final Object parseTimeout(String text) {
      boolean valid;
      if (text.length() > 0) {
         valid = true;
      } else {
         valid = false;
      }

      Checks.checkArgument(valid, "empty timeout");
      if (text.length() <= 9) {
         valid = true;
      } else {
         valid = false;
      }

      Checks.checkArgument(valid, "bad timeout format");
      // A single-character input leaves an empty amount, which Long.parseLong rejects with
      // NumberFormatException, as it does any non-numeric amount.
      long amount = Long.parseLong(text.substring(0, text.length() - 1));
      char unit = text.charAt(text.length() - 1);
      if (unit != 'H') {
         if (unit != 'M') {
            if (unit != 'S') {
               if (unit != 'u') {
                  if (unit != 'm') {
                     if (unit == 'n') {
                        return amount;
                     } else {
                        Failures.invalidArgument(unit, "Invalid timeout unit: ");
                        return null;
                     }
                  } else {
                     // TimeUnit.toNanos saturates instead of overflowing, so 99999999H yields
                     // Long.MAX_VALUE.
                     return TimeUnit.MILLISECONDS.toNanos(amount);
                  }
               } else {
                  return TimeUnit.MICROSECONDS.toNanos(amount);
               }
            } else {
               return TimeUnit.SECONDS.toNanos(amount);
            }
         } else {
            return TimeUnit.MINUTES.toNanos(amount);
         }
      } else {
         return TimeUnit.HOURS.toNanos(amount);
      }
   }

   /**
    * Unlike getUsableDisplayRect, this covers the full physical screen from the origin, system
    * bars included.
    */
   @Override
   public final Rect getScreenRect(Activity activity) {
      Object service = activity.getSystemService("window");
      Display display = ((WindowManager)service).getDefaultDisplay();
      Point realSize = new Point();
      display.getRealSize(realSize);
      return new Rect(0, 0, realSize.x, realSize.y);
   }

   @Override
   public final Object get() {
      return DefaultValues.INSTANCE;
   }

   @Override
   public final boolean hasFewFiles() {
      boolean belowLimit;
      synchronized (FdLimitState.lock) {
         // Recount the directory entries at most every 30 calls or every 30 seconds
         if (FdLimitState.checkCount++ >= 30 || SystemClock.uptimeMillis() > FdLimitState.lastCheckTime + 30000L) {
            // Because checkCount++ compares the old value, this branch runs on the 31st call after
            // a reset, or once more than 30,000 ms of uptime have passed. Both counters then
            // restart.
            FdLimitState.checkCount = 0;
            FdLimitState.lastCheckTime = SystemClock.uptimeMillis();
            String[] entries = FdLimitState.fdDirectory.list();
            // A null listing counts as no entries and reports below the limit; 800 or more entries
            // report false.
            FdLimitState.belowLimit = (entries == null ? new String[0] : entries).length < 800;
         }

         belowLimit = FdLimitState.belowLimit;
      }

      return belowLimit;
   }

   /**
    * Returns true only when both width and height exceed 100 px. A non-pixel dimension counts as
    * Integer.MAX_VALUE and so passes. Example: 200x50 gives false, while an undefined width with
    * height 150 gives true.
    */
   @Override
   public final boolean isHighPriorityPair(ImageSize size) {
      SizeDimension width = size.width;
      int fallback = Integer.MAX_VALUE;
      int widthPx;
      if (width instanceof PixelDimension) {
         widthPx = ((PixelDimension)width).px;
      } else {
         widthPx = Integer.MAX_VALUE;
      }

      if (widthPx > 100) {
         SizeDimension height = size.height;
         int heightPx = fallback;
         if (height instanceof PixelDimension) {
            heightPx = ((PixelDimension)height).px;
         }

         if (heightPx > 100) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final Object registerComponents(Processor container) {
      // Type 7 creates SharedCache.holder on first use under the class lock, so all callers share
      // one holder, and then returns a new ComponentInstance. Every other type delegates to the
      // analytics connector registrar.
      switch(this.type) {
         case 7:
            ComponentDependency dependency = (ComponentDependency)container.get(ComponentDependency.class);
            synchronized(SharedCache.class) {
               CacheRequest request = new CacheRequest();
               if (SharedCache.holder == null) {
                  SharedCache.holder = new CacheHolder((byte)1);
               }

               CacheResult result = (CacheResult)SharedCache.holder.lookup(request);
            }

            return new ComponentInstance((byte)0);
         default:
            return AnalyticsConnectorRegistrar.zza(container);
      }
   }

   public String getDomain() {
      return "domain";
   }

   /**
    * Types 26 and 27 read boolean experiment flags with defaults false and true. Every other type,
    * including 25 and 28, reads a string flag whose default is a comma-separated list of three
    * parameter names.
    */
   @Override
   public final Object resolveFlag() {
      boolean enabled;
      switch(this.type) {
         case 26:
            ExperimentFlagsHolder.SUPPLIER.get();
            enabled = ((Boolean)ExperimentFlags.FACTORY.createBoolean(3, "45817994", false).get()).booleanValue();
            return new Boolean(enabled);
         case 27:
            ExperimentFlagsHolder.SUPPLIER.get();
            enabled = ((Boolean)ExperimentFlags.FACTORY.createBoolean(12, "45770443", true).get()).booleanValue();
            return new Boolean(enabled);
         default:
            List defaults = MeasurementDefaults.LIST;
            MeasurementFlagsHolder.SUPPLIER.get();
            return (String)MeasurementFlags.FACTORY.createString(4, "measurement.gbraid_campaign.campaign_params_triggering_info_update", "gclid,gbraid,gad_campaignid").get();
      }
   }
}
