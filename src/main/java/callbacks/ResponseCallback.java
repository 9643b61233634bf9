package callbacks;

import rx.Subscriber;

/**
 * The callback a request delivers to: an rx Subscriber whose result and completion are passed on
 * under each name its subclasses implement (onResponse, onResult or onSuccess for the result;
 * onComplete or onFinished for completion). onError and rx's own onNext, onCompleted and
 * onStart can be overridden directly.
 */
public abstract class ResponseCallback<T> extends Subscriber<T> {

    @Override
    public void onNext(T result) {
        onResponse(result);
        onResult(result);
        onSuccess(result);
    }

    @Override
    public void onCompleted() {
        onComplete();
        onFinished();
    }

    public void onResponse(T result) {
    }

    public void onResult(T result) {
    }

    public void onSuccess(T result) {
    }

    public void onComplete() {
    }

    public void onFinished() {
    }
}
