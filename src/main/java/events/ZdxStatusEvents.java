package events;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Carries the ZDX status JSON (ZDXStatusObject) in the tray, from the tunnel process's broadcasts
 * and TunnelConfigManager's transitions to the service screens. Subscribers get the statuses
 * published after they subscribe.
 */
public class ZdxStatusEvents {

    private static final ZdxStatusEvents instance = new ZdxStatusEvents();

    private final Subject<String, String> subject = new SerializedSubject<>(PublishSubject.<String>create());

    public static ZdxStatusEvents getInstance() {
        return instance;
    }

    public void publish(String zdxStatusJson) {
        subject.onNext(zdxStatusJson);
    }

    public Observable<String> getObservable() {
        return subject;
    }
}
