package function;

/**
 * A functional interface that takes a value and returns another value, and may throw an exception.
 *
 * @param <T> the input value type
 * @param <R> the return value type
 */
public interface Function<T, R> {
    /**
     * Apply some calculation to the input value and return some other value.
     * @param t the input value
     * @return the output value
     * @throws Exception on error
     */
    R apply(T t) throws Exception;
}
