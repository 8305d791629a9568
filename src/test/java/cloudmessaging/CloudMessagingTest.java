/*
 * Checks the cloud messaging register exchange without Play services. The client built through
 * CloudMessagingApi.API wraps a CloudMessagingServiceStandIn binder in a
 * CloudMessagingServiceProxy. A RegisterCallback then turns the service's reply into the outcome
 * of a TaskCompletionSource's task. Tasks are read right after register returns, so the exchange
 * completes within that call. The service's status field decides between a token and an
 * ApiException.
 */
package cloudmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playservices.CloudMessagingServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudMessagingTest {
    /**
     * Descriptor under which a local binder holds its proxy. attachInterface uses it so that
     * createServiceInterface finds the proxy on that binder.
     */
    private static final String SERVICE = "com.google.android.gms.cloudmessaging.internal.ICloudMessagingService";
    private final Application app = RuntimeEnvironment.getApplication();
    private final CloudMessagingApi api = new CloudMessagingApi(app, CloudMessagingApi.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    private final CloudMessagingClient client = client(app);

    /** The client as Play services' GoogleApi builds it, through CloudMessagingApi.API's builder. */
    public static CloudMessagingClient client(Context context) {
        // Both connection callbacks and the failure listener do nothing, since the tests call
        // createServiceInterface directly. The method is static so Example can build the same
        // client.
        ConnectionCallbacks connected = new ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle hint) {
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        };
        return (CloudMessagingClient) CloudMessagingApi.API.zaa().buildClient(context, Looper.getMainLooper(),
                ClientSettings.createDefault(context), Api.ApiOptions.NO_OPTIONS, connected, (OnConnectionFailedListener) result -> { });
    }
    /**
     * One service per test instance. Its status field decides every reply sent after it is set.
     */
    private final CloudMessagingServiceStandIn service = new CloudMessagingServiceStandIn();

    /**
     * Each call makes a new source and callback, so every task is independent. The request carries
     * only the sender.
     */
    private Task register(String sender) throws Exception {
        Bundle request = new Bundle();
        request.putString("sender", sender);
        TaskCompletionSource source = new TaskCompletionSource();
        ((CloudMessagingServiceProxy) client.createServiceInterface(service)).register(request, new RegisterCallback(api, source));
        return source.getTask();
    }

    @Test
    public void registerReplyCompletesTheTaskWithTheToken() throws Exception {
        Task task = register("1234");
        assertTrue(task.isSuccessful());
        // A successful reply gives a 36-character token, equal across repeated registers of the
        // same sender.
        assertEquals(36, ((String) task.getResult()).length());
        assertEquals(task.getResult(), register("1234").getResult());
        assertNotSame(task.getResult(), register("5678").getResult());
    }

    @Test
    public void failingStatusesBecomeApiExceptions() throws Exception {
        // A failing status without a resolution gives a plain ApiException carrying its code.
        service.status = new Status(10);
        Exception failed = register("1234").getException();
        assertEquals(10, ((ApiException) failed).getStatusCode());
        assertFalse(failed instanceof ResolvableApiException);
        PendingIntent resolution = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // A status holding a PendingIntent yields a ResolvableApiException whose resolution is
        // that same PendingIntent.
        service.status = new Status(6, "resolve", resolution);
        assertSame(resolution, ((ResolvableApiException) register("1234").getException()).getResolution());
    }

    @Test
    public void replyWithLeftoverBytesIsRefused() {
        // Builds a reply by hand: interface token, a 1, the success status and the token string,
        // then trailing ints. The test expects the callback to treat bytes beyond what it reads as
        // an error.
        Parcel reply = Parcel.obtain();
        reply.writeInterfaceToken("com.google.android.gms.cloudmessaging.internal.IRegisterCallback");
        reply.writeInt(1);
        Status.RESULT_SUCCESS.writeToParcel(reply, 0);
        reply.writeString("token");
        reply.writeInt(0);
        reply.writeInt(7);
        TaskCompletionSource source = new TaskCompletionSource();
        // Rewinds so reading starts at the interface token; the writes left the position at the
        // end.
        reply.setDataPosition(0);
        // Called directly: Robolectric's Binder.transact would swallow the exception.
        assertThrows(BadParcelableException.class, () -> new RegisterCallback(api, source).onTransact(1, reply, null, 0));
        // The refused reply must not complete the task, not even with a failure.
        assertFalse(source.getTask().isComplete());
    }

    @Test
    public void aLocalProxyIsReusedAndAnyOtherBinderWrapped() {
        // A binder with a proxy attached under SERVICE gets that same proxy back. Any other binder
        // is wrapped in a new proxy whose asBinder returns it.
        Binder local = new Binder();
        CloudMessagingServiceProxy proxy = new CloudMessagingServiceProxy(local);
        local.attachInterface(proxy, SERVICE);
        assertSame(proxy, client.createServiceInterface(local));
        assertSame(service, client.createServiceInterface(service).asBinder());
    }
}
