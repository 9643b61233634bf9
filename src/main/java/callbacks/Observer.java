package callbacks;

/**
 * An rx Observer whose completion is implemented as onComplete.
 */
public interface Observer<T> extends rx.Observer<T> {

    @Override
    default void onCompleted() {
        onComplete();
    }

    void onComplete();
}
