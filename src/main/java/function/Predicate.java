package function;

/**
 * A functional interface (callback) that returns a boolean value for the given input value.
 *
 * @param <T> the first value type
 */
public interface Predicate<T> {

    /**
     * Test the given input value and return a boolean.
     * @param t the value
     * @return the boolean result
     * @throws Exception if the implementation wishes to throw any type of exception
     */
    boolean test(T t) throws Exception;
}
