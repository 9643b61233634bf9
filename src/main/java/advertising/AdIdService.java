/*
 * Binder interface for reading an advertising ID and a limit-ad-tracking flag from a remote
 * service.
 */
package advertising;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled(boolean flag) throws RemoteException;
}
