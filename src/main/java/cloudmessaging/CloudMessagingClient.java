/*
 * Binds to the Play services cloud messaging service and turns the returned binder into the
 * CloudMessagingServiceProxy that CloudMessagingApi calls through. GmsClient drives the connection
 * using the start action, service descriptor, minimum version and feature set returned by the
 * overrides here.
 */
package cloudmessaging;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

import com.google.android.gms.common.internal.GmsClient;

import featuresets.ApiFeatureSets;

import com.google.android.gms.common.Feature;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

/**
 * Client that binds to the cloud messaging service of Google Play services.
 */
public final class CloudMessagingClient extends GmsClient {
    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder yields no service interface rather than a proxy wrapped around null.
        if (iBinder == null) {
            return null;
        }
        // Within the same process queryLocalInterface returns the object registered under the
        // descriptor, which is used directly when it is already a CloudMessagingServiceProxy;
        // otherwise the remote binder is wrapped in a new proxy.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
        return queryLocalInterface instanceof CloudMessagingServiceProxy ? queryLocalInterface : new CloudMessagingServiceProxy(iBinder);
    }

    @Override
    public final Feature[] getApiFeatures() {
        return ApiFeatureSets.DEFAULT;
    }

    @Override
    public final int getMinApkVersion() {
        return 261200000;
    }

    /**
     * Must stay equal to the descriptor queried in createServiceInterface, since both name the
     * same service interface.
     */
    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.cloudmessaging.internal.ICloudMessagingService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.cloudmessaging.service.START";
    }

    public CloudMessagingClient(Context context, Looper looper, int apiCode, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, apiCode, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
