package unnamed;

import java.util.function.Consumer;

/**
 * Wraps an implementation of {@link Consumer} with {@link java.util.function.Consumer}.
 *
 */
public final class LegacyConsumerAdapter<T> implements java.util.function.Consumer<T> {
  private LegacyConsumerAdapter(Consumer<T> delegate) {
    this.delegate = delegate;
  }

  final Consumer<T> delegate;

  /**
   * Returns the adapter for {@code delegate}, or null if {@code delegate} is null.
   */
  public static <T> java.util.function.Consumer<T> wrap(Consumer<T> delegate) {
    // Unwrapping a ConsumerAdapter returns the object it holds, so a round trip yields the
    // original instance rather than nested adapters.
    if (delegate == null) {
      return null;
    } else if (delegate instanceof ConsumerAdapter) {
      // Unwrap.
      return ((ConsumerAdapter<T>) delegate).delegate;
    } else {
      return new LegacyConsumerAdapter<T>(delegate);
    }
  }

  @Override
  public void accept(T t) {
    delegate.accept(t);
  }

  @Override
  public java.util.function.Consumer<T> andThen(java.util.function.Consumer<? super T> after) {
    // Mirror of ConsumerAdapter.andThen: after goes to the delegate's type, the combined consumer back to
    // java.util.function.
    return LegacyConsumerAdapter.wrap(delegate.andThen(ConsumerAdapter.wrap(after)));
  }
}
