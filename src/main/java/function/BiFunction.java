package function;

/**
 * A functional interface that takes two values and returns another value.
 *
 * @param <T1> the first value type
 * @param <T2> the second value type
 * @param <R> the result value type
 */
public interface BiFunction<T1, T2, R> {

    /**
     * Calculate a value based on the input values.
     * @param t1 the first value
     * @param t2 the second value
     * @return the result value
     * @throws Exception on error
     */
    R apply(T1 t1, T2 t2) throws Exception;
}
