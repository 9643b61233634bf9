package bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Carries network events from NetworkUpdater to the tunnel service: a network handle, or -5 for a
 * fresh network registration. Subscribers get the events recorded after they subscribe.
 */
public class RxBus {

    private static final RxBus instance = new RxBus();

    private final Subject<Long, Long> bus = new SerializedSubject<>(PublishSubject.<Long>create());

    public static RxBus getInstance() {
        return instance;
    }

    public void record(long event) {
        bus.onNext(event);
    }

    public Observable<Long> toObservable() {
        return bus;
    }
}
