package disposable;

/**
 * Runs the wrapped Runnable once, when this Disposable is disposed.
 */
public final class RunnableDisposable extends ReferenceDisposable<Runnable> {

    public static final long serialVersionUID = -8219729196779211169L;

    public RunnableDisposable(Runnable value) {
        super(value);
    }

    @Override
    public void onDisposed(Runnable value) {
        value.run();
    }

    @Override
    public String toString() {
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
    }
}
