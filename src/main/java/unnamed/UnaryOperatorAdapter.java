package unnamed;

import java.util.function.Function;
import java.util.function.UnaryOperator;

/**
 * Wraps an implementation of {@link java.util.function.UnaryOperator} with {@link
 * UnaryOperator}.
 *
 * @param <T> type of operand and result
 */
public final class UnaryOperatorAdapter<T> implements UnaryOperator<T> {
  private UnaryOperatorAdapter(java.util.function.UnaryOperator<T> delegate) {
    this.delegate = delegate;
  }

  final java.util.function.UnaryOperator<T> delegate;

  /**
   * Returns the adapter for {@code delegate}, or null if {@code delegate} is null.
   */
  public static <T> UnaryOperator<T> wrap(java.util.function.UnaryOperator<T> delegate) {
    // No unwrapping here, so every call adds a new adapter layer.
    return (delegate == null) ? null : new UnaryOperatorAdapter<>(delegate);
  }

  @Override
  public T apply(T t) {
    return delegate.apply(t);
  }

  @Override
  public <V> Function<V, T> compose(Function<? super V, ? extends T> before) {
    // Composition can change the input or output type, so the result is a plain Function adapter,
    // not a UnaryOperator.
    return FunctionAdapter.wrap(delegate.compose(LegacyFunctionAdapter.wrap(before)));
  }

  @Override
  public <V> Function<T, V> andThen(Function<? super T, ? extends V> after) {
    return FunctionAdapter.wrap(delegate.andThen(LegacyFunctionAdapter.wrap(after)));
  }
}
