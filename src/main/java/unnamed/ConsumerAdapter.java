package unnamed;

import java.util.function.Consumer;

/**
 * Wraps an implementation of {@link java.util.function.Consumer} with {@link Consumer}.
 *
 */
public final class ConsumerAdapter<T> implements Consumer<T> {
  private ConsumerAdapter(java.util.function.Consumer<T> delegate) {
    this.delegate = delegate;
  }

  final java.util.function.Consumer<T> delegate;

  /**
   * Returns the adapter for {@code delegate}, or null if {@code delegate} is null.
   */
  public static <T> Consumer<T> wrap(java.util.function.Consumer<T> delegate) {
    // Unwrapping a LegacyConsumerAdapter returns the object it holds, so converting back and forth
    // yields the original instance instead of nested adapters.
    if (delegate == null) {
      return null;
    } else if (delegate instanceof LegacyConsumerAdapter) {
      // Unwrap.
      return ((LegacyConsumerAdapter<T>) delegate).delegate;
    } else {
      return new ConsumerAdapter<>(delegate);
    }
  }

  @Override
  public void accept(T t) {
    delegate.accept(t);
  }

  @Override
  public Consumer<T> andThen(Consumer<? super T> after) {
    // after is converted for the delegate, and the combined consumer converted back to this
    // interface.
    return ConsumerAdapter.wrap(delegate.andThen(LegacyConsumerAdapter.wrap(after)));
  }
}
