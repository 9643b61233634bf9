package events;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Carries the notification event codes (NotificationType values) recorded in the tray to the
 * screens that react to them. Subscribers get the events published after they subscribe.
 */
public class NotificationEvents {

    private static final NotificationEvents instance = new NotificationEvents();

    private final Subject<Short, Short> subject = new SerializedSubject<>(PublishSubject.<Short>create());

    public static NotificationEvents getInstance() {
        return instance;
    }

    public void publish(short event) {
        subject.onNext(event);
    }

    public Observable<Short> observe() {
        return subject;
    }
}
