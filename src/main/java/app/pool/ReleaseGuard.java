package app.pool;

/**
 * Verifies that instances are not double-released.
 */
public abstract class ReleaseGuard {

  /**
   * The default guard is the volatile-flag version below.
   */
  public static ReleaseGuard create() {
    return new DefaultReleaseGuard();
  }

  public ReleaseGuard() {}

  /**
   * Sets whether the object this guard is attached to is currently released.
   *
   * @param isReleased Whether the guarded object is currently considered released
   */
  public abstract void setReleased(boolean isReleased);

  /**
   * Throws an {@link IllegalStateException} if the instance that this guard is attached to has been
   * released.
   */
  public abstract void checkNotReleased();

  /**
   * Default implementation of {@link ReleaseGuard}, backed by a volatile flag.
   */
  public static class DefaultReleaseGuard extends ReleaseGuard {
    /**
     * Volatile so that a release on one thread is seen by checkNotReleased on another.
     */
    public volatile boolean isReleased;

    public DefaultReleaseGuard() {}

    @Override
    public void setReleased(boolean isReleased) {
      this.isReleased = isReleased;
    }

    @Override
    public void checkNotReleased() {
      // Only reports a released state; it does not stop the pool from handing the object out
      // again.
      if (isReleased) {
        throw new IllegalStateException("Already released");
      }
    }
  }
}
