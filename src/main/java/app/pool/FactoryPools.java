package app.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides factory methods for creating some common {@link Pool} implementations.
 */
public final class FactoryPools {

  /**
   * Supplies a fresh instance whenever the wrapped pool has nothing to hand out on acquire.
   */
  public interface Factory<T> {
    T create();
  }

  /**
   * Objects carrying a ReleaseGuard get their released flag cleared on acquire and set on release.
   */
  public interface Poolable {
    ReleaseGuard getGuard();
  }

  /**
   * Called on every release before the object goes back to the pool, so pooled objects hold no
   * state from earlier use.
   */
  public interface Resetter<T> {
    void reset(T object);
  }

  public static <T extends Poolable> Pool<T> wrap(Pool<T> pool, Factory<T> factory) {
    return wrapWithResetter(pool, factory, FactoryPools.<T>getNoopResetter());
  }

  public static <T> Pool<T> wrapWithResetter(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new ResettingPool<>(pool, factory, resetter);
  }

  public static <T> Resetter<T> getNoopResetter() {
    // Unchecked cast; the shared resetter ignores its argument, so one instance can serve every
    // type.
    return (Resetter<T>) noopResetter;
  }

  public static final Resetter<Object> noopResetter = new Resetter<Object>() {
    @Override
    public void reset(Object object) {
      // Do nothing.
    }
  };

  /**
   * Wraps a plain pool: acquire falls back to the factory, and release runs the resetter before
   * storing.
   */
  public static final class ResettingPool<T> implements Pool<T> {
    public final Pool<T> pool;
    public final Factory<T> factory;
    public final Resetter<T> resetter;

    public ResettingPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      T result = pool.acquire();
      // An empty pool returns null, so the factory has to supply a new instance here.
      if (result == null) {
        result = factory.create();
        // The class name is built only when verbose logging is on, which keeps the string work off
        // the common path.
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "Created new " + result.getClass());
        }
      }
      // The flag is cleared on every acquire, both reused and newly created, so a guard left set
      // by the last release never reaches the new holder.
      if (result instanceof Poolable) {
        ((Poolable) result).getGuard().setReleased(false);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      // The flag is set before the reset and the hand-back, so the guard reports the object as
      // released even when the pool is full and drops it.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getGuard().setReleased(true);
      }
      resetter.reset(instance);
      // Returns false when the underlying pool is full; the object has already been reset and
      // flagged by then, and the pool does not keep it.
      return pool.release(instance);
    }
  }

  public static <T extends Poolable> Pool<T> createPool(int size, Factory<T> factory) {
    // SynchronizedPool locks each acquire and release, so the result can be shared between
    // threads.
    return wrap(new SynchronizedPool<T>(size), factory);
  }

  private static final String TAG = "FactoryPools";

  /**
   * Like {@link #createListPool}, but with a default pool size of 20.
   */
  public static <T> Pool<List<T>> createDefaultListPool() {
    return createListPool(20);
  }

  /**
   * Creates and returns a new pool containing objects of the parameterized type.
   *
   * <p> Note - Unlike with poolable objects, there is no guard enforcing that lists in this pool
   * must be released. This may be used like any normal Pool instance.
   *
   * @param size Number of elements the pool should be able to hold
   * @param <T> Element type to the contained list
   * @return A newly instantiated {@code Pool<List<T>>} whose lists are cleared on release
   */
  public static <T> Pool<List<T>> createListPool(int size) {
    // Lists have no guard, so the resetter's clear is the only cleanup; a released list comes back
    // empty on the next acquire.
    return wrapWithResetter(
        new SynchronizedPool<List<T>>(size),
        new Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(List<T> data) {
            data.clear();
          }
        });
  }
}
