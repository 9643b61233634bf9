/*
 * Client-side proxy that turns each AdIdService call into a blocking Binder transaction on the
 * given binder: it writes the interface token, sends a numeric call code and reads the typed
 * result from the reply.
 */
package advertising;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.core.os.ParcelCompat;

public final class AdIdServiceProxy extends BinderProxyBase implements AdIdService {
    AdIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override // advertising.AdIdService
    public final boolean isLimitAdTrackingEnabled(boolean flag) throws RemoteException {
        Parcel request = createParcelWithToken();
        ParcelCompat.writeBoolean(request, flag);
        // Code 2 selects this call. transactAndRead has already recycled the request, so only the
        // reply is released here.
        Parcel reply = transactAndRead(2, request);
        boolean result = ParcelCompat.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override // advertising.AdIdService
    public final String getId() throws RemoteException {
        // Code 1 sends only the interface token, and the reply carries the ID string.
        Parcel reply = transactAndRead(1, createParcelWithToken());
        String string = reply.readString();
        reply.recycle();
        return string;
    }
}
