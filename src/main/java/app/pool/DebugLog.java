package app.pool;

/**
 * Tracing hooks; every method here is a no-op.
 */
public final class DebugLog {

  /**
   * Empty bodies mean call sites cost only the call and building the arguments.
   */
  public static void logStart() {}

  public static void logWithValue(String msg, Object value) {}

  public static void logWithValues(String msg, Object value1, Object value2, Object value3) {}

  public static void logMessage(String msg) {}
}
