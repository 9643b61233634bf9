package notification;

/**
 * Where a ResultListener's notifications for a result go.
 */
public interface NotificationSink {
}
