package unnamed;

/** Receives either a built event record or the failure that prevented it. */
public abstract class AbstractTraceSink {

  public static final int maxDepth = 15;

  public static final StackTraceElement[] emptyStackTrace = {};

  /** Appends the string, separated by '+' from any earlier content. */
  public static final void appendWithPlus(String str, StringBuilder builder) {
    // No leading separator: appending "a" then "b" to an empty builder gives "a+b".
    if (builder.length() > 0) {
      builder.append('+');
    }
    builder.append(str);
  }

  public abstract void handleResult(EventRecordBuilder builder);

  public abstract void handleFailure(Throwable exception);
}
