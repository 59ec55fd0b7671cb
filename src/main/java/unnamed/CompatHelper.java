/*
 * Static helpers that call Android platform APIs directly, each taking its receiver object as the
 * first argument. The process helpers build ProcessInfo records: getSameUidProcesses asks the
 * activity manager for running processes and keeps those of this app's uid, and
 * getCurrentProcessInfo searches that list by pid before falling back to reading the process name
 * itself. The back-navigation helpers register and unregister callbacks with an
 * OnBackInvokedDispatcher at the same fixed priority, so a callback registered here must be
 * unregistered through the same dispatcher. The remaining helpers forward single calls for text
 * layout, accessibility, package, bundle, locale and shortcut APIs.
 */
package unnamed;

import android.app.LocaleManager;
import android.content.pm.ShortcutInfo;
import android.graphics.text.LineBreakConfig;
import android.os.LocaleList;
import android.view.accessibility.AccessibilityNodeInfo;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public abstract class CompatHelper
{
  /**
   * Returns one ProcessInfo per running process whose uid equals this app's uid; the list is empty
   * when the activity manager or its process list is unavailable.
   */
  public static ArrayList getSameUidProcesses(android.content.Context context) {
    // Throws NullPointerException at once for a null context, before any service lookup.
    context.getClass();
    int uid = context.getApplicationInfo().uid;
    // The application's default process name, later compared with each process name to flag the
    // main process.
    String packageName = context.getApplicationInfo().processName;
    Object systemService = context.getSystemService("activity");
    android.app.ActivityManager activityManager = null;
    if (systemService instanceof android.app.ActivityManager) {
      activityManager = (android.app.ActivityManager) systemService;
    }
    List runningAppProcesses;
    // A missing activity manager or a null process list both fall back to EmptyList.EMPTY, so the
    // loops below run zero times.
    if (activityManager == null || (runningAppProcesses = activityManager.getRunningAppProcesses()) == null) {
      runningAppProcesses = EmptyList.EMPTY;
    }
    ArrayList arrayList = ListCopier.copy(runningAppProcesses);
    ArrayList arrayList2 = new ArrayList();
    Iterator<Object> it = arrayList.iterator();
    while (it.hasNext()) {
      Object next = it.next();
      // Other apps' processes sharing the device are dropped; only entries with this app's uid are
      // kept, in the order the manager listed them.
      if (((android.app.ActivityManager.RunningAppProcessInfo) next).uid == uid) {
        arrayList2.add(next);
      }
    }
    ArrayList<ProcessInfo> arrayList3 = new ArrayList<ProcessInfo>(CollectionUtils.capacityFor(arrayList2, 10));
    Iterator iterator2 = arrayList2.iterator();
    while (iterator2.hasNext()) {
      android.app.ActivityManager.RunningAppProcessInfo runningAppProcessInfo = (android.app.ActivityManager.RunningAppProcessInfo) iterator2.next();
      // requireNonNull throws if a listed process has no name; the last flag is true only for the
      // default process, so "com.example" is flagged while "com.example:remote" is not.
      arrayList3.add(new ProcessInfo(Objects.requireNonNull(runningAppProcessInfo.processName), runningAppProcessInfo.pid, runningAppProcessInfo.importance, StringUtils.areEqual(runningAppProcessInfo.processName, packageName)));
    }
    return arrayList3;
  }

  /**
   * Finds the calling process among getSameUidProcesses by pid, taking the first match; if none
   * matches, it builds a record from the process name alone.
   */
  public static ProcessInfo getCurrentProcessInfo(android.content.Context context) {
    Object obj;
    String processName;
    context.getClass();
    int myPid = android.os.Process.myPid();
    ArrayList sameUidProcesses = getSameUidProcesses(context);
    Iterator iterator2 = sameUidProcesses.iterator();
    while (true) {
      if (iterator2.hasNext()) {
        obj = iterator2.next();
        if (((ProcessInfo) obj).pid == myPid) {
          break;
        }
      } else {
        obj = null;
        break;
      }
    }
    ProcessInfo processInfo = (ProcessInfo) obj;
    if (processInfo == null) {
      // Not listed by the activity manager: resolve the name of this process directly
      int i = android.os.Build.VERSION.SDK_INT;
      // SDK 34 and up read the name from Process; 28 to 33 use Application.getProcessName; older
      // levels, or a null result, go to ProcessNameUtils and finally to the empty string.
      if (i > 33) {
        processName = android.os.Process.myProcessName();
        processName.getClass();
      } else {
        processName = null;
        if (i >= 28) {
          processName = android.app.Application.getProcessName();
        }
        if (processName == null) {
          processName = ProcessNameUtils.getProcessName();
          if (processName == null) {
            processName = "";
          }
        }
      }
      // A fallback record always has importance 0 and is never flagged as the default process,
      // even when the name matches it.
      return new ProcessInfo(processName, myPid, 0, false);
    }
    return processInfo;
  }

  public static final boolean isBoringLayoutFallbackEnabled(android.text.BoringLayout $this$isFallbackEnabledCompat) {
    return $this$isFallbackEnabledCompat.isFallbackLineSpacingEnabled();
  }

  public static final boolean isStaticLayoutFallbackEnabled(android.text.StaticLayout $this$isFallbackEnabledCompat) {
    return $this$isFallbackEnabledCompat.isFallbackLineSpacingEnabled();
  }

  public static final android.text.BoringLayout.Metrics getBoringMetrics(CharSequence text, android.text.TextPaint textPaint, android.text.TextDirectionHeuristic textDir) {
    // With includePad true and no metrics to reuse, isBoring returns fresh metrics for single-line
    // text and null otherwise.
    return android.text.BoringLayout.isBoring(text, textPaint, textDir, true, null);
  }

  public static boolean isSelectedChildViewEnabled(SelectableGroup selectableGroup) {
    return selectableGroup.isSelectedChildViewEnabled();
  }

  public static void setSelectedChildViewEnabled(SelectableGroup selectableGroup, boolean enabled) {
    selectableGroup.setSelectedChildViewEnabled(enabled);
  }

  /**
   * Both ints go straight into LineBreakConfig.Builder as the line-break style and the word style.
   */
  public static final void setLineBreakConfig(android.text.StaticLayout.Builder $this$setLineBreakConfigCompat, int lineBreak, int wordBreak) {
    LineBreakConfig build = new LineBreakConfig.Builder().setLineBreakStyle(lineBreak).setLineBreakWordStyle(wordBreak).build();
    $this$setLineBreakConfigCompat.setLineBreakConfig(build);
  }

  public static boolean isTextSelectable(AccessibilityNodeInfo accessibilityNodeInfo) {
    return accessibilityNodeInfo.isTextSelectable();
  }

  public static String getUniqueId(AccessibilityNodeInfo accessibilityNodeInfo) {
    return accessibilityNodeInfo.getUniqueId();
  }

  public static OnBackInvokedDispatcher getBackDispatcher(Toolbar $this$backDispatcher) {
    return $this$backDispatcher.findOnBackInvokedDispatcher();
  }

  public static OnBackInvokedDispatcher getActivityBackDispatcher(android.app.Activity $this$backDispatcher) {
    return $this$backDispatcher.getOnBackInvokedDispatcher();
  }

  public static void registerBackCallbackWrapper(Object dispatcher, BackCallbackWrapper callback) {
    OnBackInvokedDispatcher onBackInvokedDispatcher = (OnBackInvokedDispatcher) dispatcher;
    // 1000000 is the platform's PRIORITY_OVERLAY value, so this callback takes precedence over
    // callbacks at default priority.
    onBackInvokedDispatcher.registerOnBackInvokedCallback(1000000, callback);
  }

  public static void unregisterBackCallbackWrapper(Object dispatcher, BackCallbackWrapper callback) {
    OnBackInvokedDispatcher onBackInvokedDispatcher = (OnBackInvokedDispatcher) dispatcher;
    onBackInvokedDispatcher.unregisterOnBackInvokedCallback(callback);
  }

  /**
   * Does nothing for a null callback or when the owner finds no dispatcher, so callers need no
   * null checks of their own.
   */
  public static final void registerBackCallback(BackDispatchOwner $this$registerCallback, BackCallbackListener callback) {
    if (callback != null) {
      OnBackInvokedDispatcher findOnBackInvokedDispatcher = $this$registerCallback.findOnBackInvokedDispatcher();
      if (findOnBackInvokedDispatcher != null) {
        findOnBackInvokedDispatcher.registerOnBackInvokedCallback(1000000, callback);
      }
    }
  }

  public static final void unregisterBackCallback(BackDispatchOwner $this$unregisterCallback, BackCallbackListener callback) {
    if (callback != null) {
      OnBackInvokedDispatcher findOnBackInvokedDispatcher = $this$unregisterCallback.findOnBackInvokedDispatcher();
      if (findOnBackInvokedDispatcher != null) {
        findOnBackInvokedDispatcher.unregisterOnBackInvokedCallback(callback);
      }
    }
  }

  public static android.content.pm.PackageInfo getPackageInfo(android.content.pm.PackageManager packageManager, android.content.Context context) throws android.content.pm.PackageManager.NameNotFoundException {
    // A flags value of 0 requests basic package information only; an unknown package name throws
    // NameNotFoundException.
    return packageManager.getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.PackageInfoFlags.of(0L));
  }

  public static Object getPendingIntent(android.os.Bundle bundle) {
    // The typed lookup returns null when the "pendingIntent" key is missing or holds a value of
    // another class.
    return bundle.getParcelable("pendingIntent", android.app.PendingIntent.class);
  }

  public static Object[] getParcelableArray(android.os.Bundle bundle, String key) {
    return bundle.getParcelableArray(key, android.os.Parcelable.class);
  }

  public static LocaleList getApplicationLocales2(Object localeManager) {
    return ((LocaleManager) localeManager).getApplicationLocales();
  }

  public static void setApplicationLocales2(Object localeManager, LocaleList localeList) {
    ((LocaleManager) localeManager).setApplicationLocales(localeList);
  }

  public static void excludeFromSurfaces(ShortcutInfo.Builder builder) {
    // A surface mask of 0 excludes the shortcut from no surface.
    builder.setExcludedFromSurfaces(0);
  }

  /**
   * Has the same effect as unregisterBackCallbackWrapper; a dispatcher that is not an
   * OnBackInvokedDispatcher throws ClassCastException.
   */
  public static void unregisterWrapperCallback(Object dispatcher, BackCallbackWrapper callback) {
    ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback(callback);
  }

  /**
   * Wraps the factory, registers the wrapper at overlay priority and returns it; callers must keep
   * that wrapper to unregister it later.
   */
  public static BackCallbackWrapper createBackCallbackWrapper(Object dispatcher, BackCallbackFactory callback) {
    OnBackInvokedDispatcher onBackInvokedDispatcher = (OnBackInvokedDispatcher) dispatcher;
    BackCallbackWrapper backCallbackWrapper = new BackCallbackWrapper(callback, (byte) 0);
    onBackInvokedDispatcher.registerOnBackInvokedCallback(1000000, backCallbackWrapper);
    return backCallbackWrapper;
  }
}
