package unnamed;

import java.util.logging.Logger;

/** Holds a shared logger and a thread-local value. */
public final class LoggerHolder extends HolderBase {
  public static final Logger logger = Logger.getLogger(LoggerHolder.class.getName());

  /**
   * Each thread starts with no value until it sets its own.
   */
  public static final ThreadLocal threadLocal = new ThreadLocal<>();
}
