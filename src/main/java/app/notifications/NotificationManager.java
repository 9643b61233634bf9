package app.notifications;

import events.NotificationEvents;

/**
 * Records the notification events the tray handles, so that an open screen can react to them
 * through NotificationEvents.
 */
public class NotificationManager {

    private static final NotificationManager instance = new NotificationManager();

    public static NotificationManager getInstance() {
        return instance;
    }

    public void recordEvent(short event) {
        NotificationEvents.getInstance().publish(event);
    }
}
