package events;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Carries the tunnel status JSON (TunnelStatusObject) in the tray: the statuses the tunnel process
 * broadcasts and the transitions TunnelConfigManager sets, to the service screens. Subscribers get
 * the statuses published after they subscribe.
 */
public class StatusPublisher {

    private static final StatusPublisher instance = new StatusPublisher();

    private final Subject<String, String> subject = new SerializedSubject<>(PublishSubject.<String>create());

    public static StatusPublisher getInstance() {
        return instance;
    }

    public void publish(String tunnelStatusJson) {
        subject.onNext(tunnelStatusJson);
    }

    public Observable<String> getObservable() {
        return subject;
    }
}
