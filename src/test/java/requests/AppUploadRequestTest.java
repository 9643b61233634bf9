package requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.codes.ApiErrorCode;
import callbacks.ResponseCallback;

import com.landeto.tray.managers.AppPreferences;
import com.landeto.tray.modelobjects.ServerResponseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A request run through the request runner and CloudManager against the native stand-in, its
 * result delivered to the caller's callback on the main looper: once accepted, once refused with
 * the cloud's error code reaching the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUploadRequestTest {

    /** What a callback received, and on which thread. */
    private static class Delivery {
        ServerResponseObject response;
        Throwable error;
        Thread thread;
        boolean completed;
    }

    @Test
    public void cloudLookupIsDeliveredOnTheMainLooper() throws InterruptedException {
        Delivery delivery = new Delivery();
        new AppUploadRequest(new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onResponse(ServerResponseObject response) {
                delivery.response = response;
                delivery.thread = Thread.currentThread();
            }

            @Override
            public void onComplete() {
                delivery.completed = true;
            }

            @Override
            public void onError(Throwable e) {
                delivery.error = e;
            }
        }).getCloud("ann@example.com");
        // The request runs off the main thread; nothing arrives before the main looper runs.
        assertFalse(delivery.completed);
        assertNull(delivery.response);

        await(delivery);
        assertNull(delivery.error);
        assertSame(Looper.getMainLooper().getThread(), delivery.thread);
        assertTrue(delivery.response.isSuccess());
        assertEquals(ApiErrorCode.NO_ERROR.getCode(), delivery.response.getErrorCode());
        List<?> maHosts = (List<?>) delivery.response.getResponseObject();
        assertEquals(AppPreferences.getInstance().getUserObject().getDefaultMaHostName(), maHosts.get(0));
    }

    @Test
    public void refusedLookupDeliversTheCloudErrorCode() throws InterruptedException {
        Delivery delivery = new Delivery();
        new AppUploadRequest(new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onNext(ServerResponseObject response) {
                delivery.response = response;
                delivery.thread = Thread.currentThread();
            }

            @Override
            public void onCompleted() {
                delivery.completed = true;
            }

            @Override
            public void onError(Throwable e) {
                delivery.error = e;
            }
        }).getCloud("");

        await(delivery);
        assertNull(delivery.error);
        assertSame(Looper.getMainLooper().getThread(), delivery.thread);
        assertFalse(delivery.response.isSuccess());
        assertEquals(ApiErrorCode.LOGIN_INVALID_USER.getCode(), delivery.response.getErrorCode());
    }

    /** Runs the main looper until the callback has completed, for at most ten seconds. */
    private static void await(Delivery delivery) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!delivery.completed && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(delivery.completed);
    }
}
