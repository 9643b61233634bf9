/*
 * Callback that receives a result string together with a notification sink.
 */
package app.callback;

import notification.NotificationSink;

public interface ResultListener {
    void onResult(
            String data,
            final NotificationSink sink
    );
}
