package unnamed;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Wraps an implementation of {@link java.util.function.BiFunction} with {@link
 * BiFunction}.
 *
 */
public final class BiFunctionAdapter<T, U, R> implements BiFunction<T, U, R> {
  private BiFunctionAdapter(java.util.function.BiFunction<T, U, R> delegate) {
    this.delegate = delegate;
  }

  final java.util.function.BiFunction<T, U, R> delegate;

  /**
   * Returns the adapter for {@code delegate}, or null if {@code delegate} is null.
   */
  public static <T, U, R> BiFunction<T, U, R> wrap(java.util.function.BiFunction<T, U, R> delegate) {
    // Null maps to null; any other argument gets a new adapter, with no unwrapping.
    return (delegate == null) ? null : new BiFunctionAdapter<>(delegate);
  }

  @Override
  public R apply(T t, U u) {
    return delegate.apply(t, u);
  }

  @Override
  public <V> BiFunction<T, U, V> andThen(Function<? super R, ? extends V> after) {
    // after is converted to the java.util.function type for the delegate and the result wrapped
    // back. A null after reaches the delegate as null, which the standard default andThen rejects.
    return BiFunctionAdapter.wrap(
        delegate.andThen(LegacyFunctionAdapter.wrap(after)));
  }
}
