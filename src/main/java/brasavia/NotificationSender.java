/*
 * Serializes a notification object to JSON and broadcasts it under the "notifyObject" extra with a
 * fixed tray-notification action, limited to a single receiving package.
 */
package brasavia;

import android.content.Intent;

import app.core.AppContext;
import app.util.JsonManager;
import com.landeto.common.modelobjects.NotificationInfoObject;

public class NotificationSender {
    public static void sendNotification(NotificationInfoObject object) {
        Intent intent= new Intent("landeto.tray.notification").setPackage("landeto.com.landeto");
        intent.putExtra("notifyObject", JsonManager.toJson(object));
        AppContext.getContext().sendBroadcast(intent);
    }
}
