package unnamed;

import java.util.function.Function;

/**
 * Wraps an implementation of {@link Function} with {@link java.util.function.Function}.
 *
 * @param <T> Type of input
 * @param <R> Type of result
 */
public final class LegacyFunctionAdapter<T, R> implements java.util.function.Function<T, R> {
  private LegacyFunctionAdapter(Function<T, R> delegate) {
    this.delegate = delegate;
  }

  final Function<T, R> delegate;

  /**
   * Returns the adapter for {@code delegate}, or null if {@code delegate} is null.
   */
  public static <T, R> java.util.function.Function<T, R> wrap(Function<T, R> delegate) {
    // Unwrapping a FunctionAdapter hands back its original object, keeping identity across round
    // trips and avoiding adapter chains.
    if (delegate == null) {
      return null;
    } else if (delegate instanceof FunctionAdapter) {
      // Unwrap.
      return ((FunctionAdapter<T, R>) delegate).delegate;
    } else {
      return new LegacyFunctionAdapter<T, R>(delegate);
    }
  }

  @Override
  public R apply(T t) {
    return delegate.apply(t);
  }

  @Override
  public <V> java.util.function.Function<T, V> andThen(java.util.function.Function<? super R, ? extends V> after) {
    // after is converted to the delegate's type for the delegate; the composed result returns as a
    // java.util.function.Function.
    return LegacyFunctionAdapter.wrap(
        delegate.andThen(FunctionAdapter.wrap(after)));
  }

  @Override
  public <V> java.util.function.Function<V, R> compose(java.util.function.Function<? super V, ? extends T> before) {
    // before runs first, then the delegate; both directions go through the matching adapter.
    return LegacyFunctionAdapter.wrap(delegate.compose(FunctionAdapter.wrap(before)));
  }
}
