package function;

/**
 * A functional interface (callback) that performs some action.
 */
public interface Action {

    /**
     * May throw checked exceptions; callers must handle Exception.
     */
    void run() throws Exception;
}
