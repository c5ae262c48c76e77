package unnamed;

import java.util.function.Function;

/**
 * Wraps an implementation of {@link java.util.function.Function} with {@link Function}.
 *
 * @param <T> Type of input
 * @param <R> Type of result
 */
public final class FunctionAdapter<T, R> implements Function<T, R> {
  private FunctionAdapter(java.util.function.Function<T, R> delegate) {
    this.delegate = delegate;
  }

  final java.util.function.Function<T, R> delegate;

  /**
   * Returns the adapter for {@code delegate}, or null if {@code delegate} is null.
   */
  public static <T, R> Function<T, R> wrap(java.util.function.Function<T, R> delegate) {
    // Unwrapping a LegacyFunctionAdapter hands back its original object, keeping identity across
    // round trips and avoiding adapter chains.
    if (delegate == null) {
      return null;
    } else if (delegate instanceof LegacyFunctionAdapter) {
      // Unwrap.
      return ((LegacyFunctionAdapter<T, R>) delegate).delegate;
    } else {
      return new FunctionAdapter<>(delegate);
    }
  }

  @Override
  public R apply(T t) {
    return delegate.apply(t);
  }

  @Override
  public <V> Function<T, V> andThen(Function<? super R, ? extends V> after) {
    // after is converted for the delegate's andThen; the composed function is converted back.
    return FunctionAdapter.wrap(
        delegate.andThen(LegacyFunctionAdapter.wrap(after)));
  }

  @Override
  public <V> Function<V, R> compose(Function<? super V, ? extends T> before) {
    // before runs first, then the delegate; the composed function is converted back to this
    // interface.
    return FunctionAdapter.wrap(delegate.compose(LegacyFunctionAdapter.wrap(before)));
  }
}
